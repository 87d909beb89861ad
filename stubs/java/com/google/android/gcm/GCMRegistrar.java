/*
 * Stand-in for the GCM helper library's GCMRegistrar (not served by any registry): a plain, local
 * push registration. It keeps a locally made registration id in the app's SharedPreferences and
 * uses no network.
 */
package com.google.android.gcm;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import java.util.UUID;

public final class GCMRegistrar {
    private static final String PREFS = "com.google.android.gcm";
    private static final String REG_ID = "regId";

    private GCMRegistrar() {
    }

    /** Throws when the device is too old for push (API 8, as GCM needed). */
    public static void checkDevice(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
            throw new UnsupportedOperationException("Device must be at least API Level 8 (instead of " + Build.VERSION.SDK_INT + ")");
        }
    }

    /** Warns (without throwing) when the manifest does not declare <package>.permission.C2D_MESSAGE. */
    public static void checkManifest(Context context) {
        String permission = context.getPackageName() + ".permission.C2D_MESSAGE";
        try {
            context.getPackageManager().getPermissionInfo(permission, 0);
        } catch (PackageManager.NameNotFoundException e) {
            Log.w("GCMRegistrar", "Application does not define permission " + permission);
        }
    }

    /** The stored registration id, or "" when the app is not registered. */
    public static String getRegistrationId(Context context) {
        return prefs(context).getString(REG_ID, "");
    }

    /** Makes a new local registration id; the sender ids are not needed without a push server. */
    public static void register(Context context, String... senderIds) {
        prefs(context).edit().putString(REG_ID, UUID.randomUUID().toString()).commit();
    }

    public static void unregister(Context context) {
        prefs(context).edit().remove(REG_ID).commit();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
