/*
 * A thin wrapper over android.util.Log that fixes the tag once per class; only the debug level is
 * offered.
 */
package com.alrilor.android.util;

import android.util.Log;

/**
 * Writes to android.util.Log under the simple name of the class it was made for.
 */
public class Logger {

    private final String tag;

    private Logger(String tag) {
        this.tag = tag;
    }

    public static Logger getLogger(Class<?> cls) {
        return new Logger(cls.getSimpleName());
    }

    public void d(String message) {
        Log.d(tag, message);
    }
}
