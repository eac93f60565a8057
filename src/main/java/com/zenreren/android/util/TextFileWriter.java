/*
 * Small file helpers that report failure by returning false instead of throwing.
 */
package com.zenreren.android.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

public class TextFileWriter {

    /**
     * Replaces the file's content with data as UTF-8, making the missing folders first when
     * makeDirs is set. Returns false when the file cannot be written.
     */
    public static boolean writeToFileOutputStream(File file, String data, boolean makeDirs) {
        File parent = file.getParentFile();
        if (makeDirs && parent != null) {
            // The result is not checked; if the folders are still missing, opening the file throws
            // and false is returned.
            parent.mkdirs();
        }
        try (FileOutputStream out = new FileOutputStream(file, false)) {
            out.write(data.getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * The digits of mode are the octal mode as chmod takes it, so 666 gives rw-rw-rw-.
     */
    public static boolean chmod(File file, int mode) {
        try {
            // mode is passed as its decimal text: 600 becomes "600", which chmod reads as octal
            // rw-------, while a Java octal literal 0600 would go out as "384".
            return Runtime.getRuntime().exec(new String[]{"chmod", String.valueOf(mode), file.getAbsolutePath()}).waitFor() == 0;
        } catch (IOException e) {
            return false;
        } catch (InterruptedException e) {
            // Restores the interrupt flag so callers can still see the interruption.
            Thread.currentThread().interrupt();
            return false;
        }
    }
}
