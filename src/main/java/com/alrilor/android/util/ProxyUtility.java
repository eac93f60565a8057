/*
 * Static helpers with no mutable state: conversions between hex text, bytes and UTF-16BE strings,
 * two-byte port encoding and decoding, checks that a local port can be bound, a random search for
 * a bindable UDP port, and a hex dump of a byte array for logs. The port checks open their sockets
 * and close them at once, so a true result only means the port was free at that moment.
 */
package com.alrilor.android.util;

import java.io.IOException;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.net.DatagramSocket;
import java.net.ServerSocket;

public class ProxyUtility {

    public static final int	IPV4_BYTE_COUNT	= 4;
    private static final int IPV6_BYTE_COUNT = 16;

    public static final byte IPv4 = 0x01;
    public static final byte DOMAIN   = 0x03;
    public static final byte IPv6 = 0x04;

    public static final int MIN_PORT_NUMBER = 0;
    public static final int MAX_PORT_NUMBER = 65536;

    /**
     * Lookup table for bytesToHex, indexed by a nibble value from 0 to 15, so the output is
     * lowercase.
     */
    final protected static char[] hexArray = "0123456789abcdef".toCharArray();

    /**
     * Converts a hexadecimal string into bytes, two characters per byte.
     * A trailing odd character is ignored.
     */
    public static byte[] hexStringToByteArray(String s) {
        int len = s.length();
        byte[] data = new byte[len / 2];
        // For "0a1", len is 3, data holds one byte and i takes only the value 0, giving (0 << 4) +
        // 10 = 0x0a. Character.digit accepts upper and lower case.
        for (int i = 0; i < len - 1; i += 2) {
            data[i / 2] = (byte) ((Character.digit(s.charAt(i), 16) << 4) + Character.digit(
                    s.charAt(i+1), 16));
        }
        return data;
    }

    // Low byte first, then high byte
    public static byte[] createPortByteArray(int portNumber){
        // 8080 = 0x1F90 gives {0x90, 0x1F}; bits above the low 16 are dropped.
        return new byte[]{(byte) (portNumber & 0xFF), (byte) ((portNumber >> 8) & 0xFF)};
    }

    /**
     * Writes up to four hex digits right-aligned into the bytes at offset and offset + 1, high
     * byte first: "1f90" gives 0x1F, 0x90 and "abc" gives 0x0A, 0xBC. Digits past the fourth are
     * not read. An empty string throws StringIndexOutOfBoundsException at the last charAt.
     */
    private static void convertToBytes(String hexBytes, byte[] dst, int offset){
        int hexDigitCount = hexBytes.length();
        int i = 0;

        // We force to zero all Two-bytes chunks so we don't need to reset them between each method call :
        dst[0 + offset] = 0x0;
        dst[1 + offset] = 0x0;

        if(hexDigitCount > 3){
            dst[0 + offset] |= (ProxyUtility.getIntValue(hexBytes.charAt(i)) << 4);
            i++;
        }
        if(hexDigitCount > 2){
            dst[0 + offset] |= ProxyUtility.getIntValue(hexBytes.charAt(i));
            i++;
        }
        if(hexDigitCount > 1){
            dst[1 + offset] |= (ProxyUtility.getIntValue(hexBytes.charAt(i)) << 4);
            i++;
        }
        dst[1 + offset] |= (ProxyUtility.getIntValue(hexBytes.charAt(i)) & 0x0F);
    }

    /**
     * Any character that is not a hex digit maps to 0, so bad input goes unreported.
     */
    private static int getIntValue(char c) {
        switch(c){
            case '0' : return 0x00;
            case '1' : return 0x01;
            case '2' : return 0x02;
            case '3' : return 0x03;
            case '4' : return 0x04;
            case '5' : return 0x05;
            case '6' : return 0x06;
            case '7' : return 0x07;
            case '8' : return 0x08;
            case '9' : return 0x09;
        }

        switch(Character.toLowerCase(c)){
            case 'a' : return 0x0A;
            case 'b' : return 0x0B;
            case 'c' : return 0x0C;
            case 'd' : return 0x0D;
            case 'e' : return 0x0E;
            case 'f' : return 0x0F;
        }

        return 0x0;
    }

    public static int unsignedIntFromByteArray(int offset, byte[] input){
        byte[] buffer = new byte[2];

        // offset + 1 must lie inside input, or ArrayIndexOutOfBoundsException is thrown.
        buffer[1] = input[offset + 1];
        buffer[0] = input[offset];

        return unsignedIntFromByteArray(buffer);
    }

    public static int unsignedIntFromByteArray(byte[] input){
        // input[0] is read as the high byte. The masks undo sign extension, so {0x1F, (byte) 0x90}
        // gives 0x1F00 | 0x90 = 8080, and the result always falls in 0 to 65535.
        return (((input[0] << 8) & 0x0000FF00) | (input[1] & 0x000000FF));
    }

    public static String hexStringToString(String hexString) {
        if (hexString == null) {
            return hexString;
        }
        byte[] chars = ProxyUtility.hexStringToByteArray(hexString);
        try {
            // Four hex digits make one UTF-16 char, so "0041" becomes "A". A standard Java runtime
            // must support UTF-16BE, so the null return is not reached there.
            return new String(chars, "UTF-16BE");
        } catch (UnsupportedEncodingException e) {
            return null;
        }
    }

    public static String bytesToHex(byte[] bytes) {
        char[] hexChars = new char[bytes.length * 2];
        for (int j = 0; j < bytes.length; j++) {
            // Masking with 0xFF turns a negative byte into 0 to 255 so the shift and mask index
            // hexArray correctly; byte -1 gives "ff".
            int v = bytes[j] & 0xFF;
            hexChars[j * 2] = hexArray[v >>> 4];
            hexChars[j * 2 + 1] = hexArray[v & 0x0F];
        }
        return new String(hexChars);
    }

    public static String stringToHex(String value) {
        if (value == null) {
            return value;
        }

        byte[] chars = null;
        try {
            // Reverses hexStringToString: "A" becomes "0041".
            chars = value.getBytes("UTF-16BE");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return null;
        }

        return ProxyUtility.bytesToHex(chars);
    }

    public static boolean portAvailable(int port) {
        if (port < MIN_PORT_NUMBER || port > MAX_PORT_NUMBER) {
            throw new IllegalArgumentException("Invalid start port: " + port);
        }

        ServerSocket ss = null;
        DatagramSocket ds = null;
        try {
            // Returns true only if both a TCP server socket and a UDP socket bind to the port. The
            // finally block closes both before the method returns, on the true path as well.
            ss = new ServerSocket(port);
            ss.setReuseAddress(true);
            ds = new DatagramSocket(port);
            ds.setReuseAddress(true);
            return true;
        } catch (IOException e) {
        } finally {
            if (ds != null) {
                ds.close();
            }

            if (ss != null) {
                try {
                    ss.close();
                } catch (IOException e) {
                    /* should not be thrown */
                }
            }
        }

        return false;
    }

    public static boolean availableUDP(int port) {
        if (port < MIN_PORT_NUMBER || port > MAX_PORT_NUMBER) {
            throw new IllegalArgumentException("Invalid start port: " + port);
        }

        DatagramSocket ds = null;
        try {
            ds = new DatagramSocket(port);
            ds.setReuseAddress(true);
            return true;
        } catch (IOException e) {
        } finally {
            if (ds != null) {
                ds.close();
            }
        }

        return false;
    }

    public static int getAvailableUDP1(){
        // getAvailableUDP1 to getAvailableUDP5 each search a separate band of 10000 ports, so
        // calls to different ones never return the same port.
        return getAvailableUDP(10000,19999);
    }

    public static int getAvailableUDP2(){
        return getAvailableUDP(20000,29999);
    }
    
    public static int getAvailableUDP3(){
        return getAvailableUDP(30000,39999);
    }

    public static int getAvailableUDP4(){
        return getAvailableUDP(40000,49999);
    }

    public static int getAvailableUDP5(){
        return getAvailableUDP(50000,59999);
    }

    // Picks random ports in [lowerPort, upperPort] until one can be bound for UDP
    public static int getAvailableUDP(int lowerPort, int upperPort){
        if (lowerPort < 1024 && upperPort > 65536) {
            throw new RuntimeException("illegal port number");
        }
        int available = -1;
        while(true){
            // Math.random lies in [0, 1), so for 10000 to 19999 the width is 10000 and a draw of
            // 0.42 gives 4200 + 10000 = 14200; both ends of the range can be returned.
            int port = (int) (Math.random() * (upperPort - lowerPort + 1)) + lowerPort;
            if (port < 1024 && port > 65536) {
                continue;
            }
            // There is no limit on tries: the loop ends only when a bind succeeds, so it keeps
            // running while no port in the range can be bound.
            if(availableUDP(port)){
                available = port;
                break;
            }
        }
        return available;
    }

    public static String printByteArrayToString(byte[] packet, String tag) {
        Writer writer = new StringWriter();
        try {
            writer.write("----------"+tag+"-----------\n");
            StringBuffer stringBuffer=new StringBuffer();
            for(int i=0;i<packet.length; i++){
                // %02x on a byte prints two lowercase digits and treats a negative value as
                // unsigned, so -1 prints "ff ".
                String hex = String.format("%02x ", packet[i]);
                stringBuffer.append(hex);
            }
            writer.write(stringBuffer.toString());
            writer.write("\n");
        } catch (IOException e) {
            e.printStackTrace();
        }
        return writer.toString();
    }
}
