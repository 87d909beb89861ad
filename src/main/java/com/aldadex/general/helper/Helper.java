/*
 * Static helpers that turn color text into packed color ints, map NameHolder ids to the
 * NameObjects held by the global app state, and pick an app package name from a file extension.
 */
package com.aldadex.general.helper;

import android.graphics.Color;

import com.aldadex.general.global.Global;
import com.aldadex.general.objects.NameHolder;
import com.aldadex.general.objects.NameObject;

import java.util.ArrayList;

public class Helper {

    /**
     * Accepts three or six hex digits, with or without '#': "fff" becomes "#fff", then "#ffffff".
     * Null or any other length returns 0. A seven-character string with non-hex digits makes
     * Color.parseColor throw IllegalArgumentException.
     */
    public static int parseColor(String colorString) {

        int color = 0;

        System.out.println("Color in: " + colorString);

        if (colorString != null) {
            if (!colorString.startsWith("#"))
                colorString = "#" + colorString;

            if (colorString.length() >= 4) {

                // Each of three digits is doubled: "#abc" becomes "#aabbcc".
                if (colorString.length() == 4)
                    colorString = "#" + colorString.substring(1).replaceAll("(.)", "$1$1");

                if (colorString.length() == 7) {
                    System.out.println("Color out: " + colorString);

                    color = Color.parseColor(colorString);
                }
            }
        }

        return color;
    }

    public static NameObject getNameObjectWithId(int id) {

        Global appState = Global.getAppState();
        return appState.getNameObject(id);
    }

    /**
     * Null gives an empty list. Holders whose id has no NameObject are dropped, and the rest keep
     * their order.
     */
    public static ArrayList<NameObject> convertHolderToNameObjectsArray(ArrayList<NameHolder> array) {

        ArrayList<NameObject> ret = null;
        NameObject no = null;

        if (array == null)
            return new ArrayList<NameObject>();
        else {
            ret = new ArrayList<NameObject>();

            for (NameHolder nh : array) {
                no = getNameObjectWithId(nh.getId());

                if (no != null)
                    ret.add(no);
            }
        }

        return ret;
    }

    public static String getPackageNameFromFilename(String filename) {

        // Lowercased so "Report.DOCX" matches ".docx". Any unlisted extension gives an empty
        // string, and a null name throws.
        String fname = filename.toLowerCase();

        if (fname.endsWith(".pdf")) {
            return "com.google.android.apps.pdfviewer";
        } else if (fname.endsWith(".doc") || fname.endsWith(".docx")) {
            return "com.google.android.apps.docs.editors.docs";
        } else if (fname.endsWith(".xls") || fname.endsWith(".xlsx")) {
            return "com.google.android.apps.docs.editors.sheets";
        } else if (fname.endsWith(".ppt") || fname.endsWith(".pptx")) {
            return "com.google.android.apps.pdfviewer";
        }

        return "";
    }

}
