/*
 * Reads the running app's own package info with no extra flags, since only versionName is needed;
 * that field may itself be null when the manifest sets no version.
 */
package com.alrilor.android.util;

import android.content.Context;
import android.content.pm.PackageManager;

public class AppInfoUtility {

    /**
     * The version name from the manifest, or null when the package cannot be read.
     */
    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
