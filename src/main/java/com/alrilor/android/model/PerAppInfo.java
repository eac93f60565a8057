/*
 * Gson turns these fields, by their names, into one entry of a per-apps reply; there are no
 * getters, so only serialization reads them.
 */
package com.alrilor.android.model;

/**
 * One installed app as the web view lists it: package, label, Base64 PNG icon and whether it is
 * selected.
 */
public class PerAppInfo {

    private String packageName;
    private String name;
    private String icon;
    private boolean enabled;

    public PerAppInfo(String packageName, String name, String icon, boolean enabled) {
        this.packageName = packageName;
        this.name = name;
        this.icon = icon;
        this.enabled = enabled;
    }
}
