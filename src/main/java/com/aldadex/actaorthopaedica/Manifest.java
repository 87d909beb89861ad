/*
 * Holds the app's custom C2D_MESSAGE permission name as a constant.
 */
package com.aldadex.actaorthopaedica;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.aldadex.actaorthopaedica.permission.C2D_MESSAGE";
    }
}
