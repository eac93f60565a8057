/*
 * Checks ProxyUtility's hex, byte and port helpers against fixed values. It also checks that the
 * free UDP port it picks falls in its band and can be bound.
 */
package com.alrilor.android.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ProxyUtilityTest {

    @Test
    public void hexAndStringsConvertBothWays() {
        // Each char becomes four hex digits, so é is 00e9.
        assertEquals("0041002d00e9", ProxyUtility.stringToHex("A-é"));
        assertEquals("A-é", ProxyUtility.hexStringToString("0041002d00e9"));
        assertNull(ProxyUtility.stringToHex(null));
        // The odd trailing digit a is dropped.
        assertArrayEquals(new byte[]{0x1F, (byte) 0x90}, ProxyUtility.hexStringToByteArray("1f90a"));
        assertEquals("ab00ff", ProxyUtility.bytesToHex(new byte[]{(byte) 0xAB, 0, -1}));
        assertEquals("----------in-----------\n01 ff \n", ProxyUtility.printByteArrayToString(new byte[]{1, -1}, "in"));
    }

    @Test
    public void portBytesAreLowByteFirstAndReadHighByteFirst() {
        // 8080 is 0x1F90, stored low byte first.
        assertArrayEquals(new byte[]{(byte) 0x90, 0x1F}, ProxyUtility.createPortByteArray(8080));
        assertEquals(8080, ProxyUtility.unsignedIntFromByteArray(new byte[]{0x1F, (byte) 0x90}));
        // Offset 1 reads the two bytes after the leading zero as unsigned, so -1, -1 gives 65535
        // rather than a negative number.
        assertEquals(0xFFFF, ProxyUtility.unsignedIntFromByteArray(1, new byte[]{0, -1, -1}));
    }

    @Test
    public void freePortsLieInTheirBandAndCanBeBound() {
        int port = ProxyUtility.getAvailableUDP2();
        assertTrue(port >= 20000 && port <= 29999);
        assertTrue(ProxyUtility.availableUDP(port));
        assertThrows(IllegalArgumentException.class, () -> ProxyUtility.portAvailable(-1));
    }
}
