/*
 * Replays a file of page events through one PageHost. Each line is echoed before it is sent, so
 * the app's log output on stdout follows the event that caused it.
 */
package com.zenreren.android.std.activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * The README's start: runs the app under Robolectric with its log on stdout and plays the page
 * from the JSON-lines file named by -Dpage, one event a line.
 */
@RunWith(RobolectricTestRunner.class)
public class RunApp {

    @Test
    public void run() throws IOException {
        ShadowLog.stream = System.out;
        PageHost host = new PageHost();
        // Without -Dpage it reads stubs/page.jsonl relative to the working directory. Blank lines
        // are skipped.
        for (String line : Files.readAllLines(Paths.get(System.getProperty("page", "stubs/page.jsonl")))) {
            if (!line.isBlank()) {
                System.out.println("page> " + line);
                host.send(line);
            }
        }
    }
}
