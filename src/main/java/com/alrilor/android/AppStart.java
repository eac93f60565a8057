/*
 * Kinds of start that AlriLorApplication works out by comparing the stored version name with the
 * running one.
 */
package com.alrilor.android;

/**
 * How the app was started: the very first time, the first time after a version change, or as
 * usual.
 */
public enum AppStart {
    FIRST_TIME,
    FIRST_TIME_VERSION,
    NORMAL
}
