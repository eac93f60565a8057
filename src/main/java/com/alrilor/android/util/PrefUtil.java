/*
 * Wraps the package-named private preferences file with one long-lived editor, so several puts can
 * be grouped and then written together by commit.
 */
package com.alrilor.android.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's shared preferences. Changes are held in one editor until commit; reads see only what
 * has been committed.
 */
public class PrefUtil {

    private final SharedPreferences preferences;
    private final SharedPreferences.Editor editor;

    public PrefUtil(Context context) {
        preferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        // One editor for the object's whole lifetime: every put and remove from any caller
        // collects here until the next commit.
        editor = preferences.edit();
    }

    public boolean getBoolean(String key, boolean defValue) {
        return preferences.getBoolean(key, defValue);
    }

    public String getString(String key, String defValue) {
        return preferences.getString(key, defValue);
    }

    public void putBoolean(String key, boolean value) {
        editor.putBoolean(key, value);
    }

    public void putString(String key, String value) {
        editor.putString(key, value);
    }

    public void remove(String key) {
        editor.remove(key);
    }

    /**
     * Writes synchronously on the calling thread and returns whether the write succeeded.
     */
    public boolean commit() {
        return editor.commit();
    }
}
