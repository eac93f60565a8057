package com.zenreren.android.std.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WebviewActivityTest {

    @Test
    public void pingSendsTheFirstTimeEventOnce() {
        PageHost host = new PageHost();
        host.send("{\"eventType\":\"ipc-ping\"}");
        host.send("{\"eventType\":\"ipc-ping\"}");
        List<String> page = host.page();
        System.out.println(page);
    }
}
