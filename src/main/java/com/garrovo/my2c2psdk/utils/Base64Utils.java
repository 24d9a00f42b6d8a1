/*
 * Decodes standard Base64 text into bytes. A static initializer fills a 64-entry alphabet table
 * and a 128-entry reverse table once. decode then strips whitespace, checks the length, drops
 * trailing '=' padding, and turns each group of four characters into up to three bytes using the
 * reverse table.
 */
package com.garrovo.my2c2psdk.utils;

public class Base64Utils {
    static private final char[] encodeTable;
    static private final byte[] decodeTable;

    static {
        String LINE_SEP =
                System.getProperty("line.separator");
        encodeTable = new char[64];
        char ch = 'A';
        int i = 0;
        while (ch <= 'Z') {
            encodeTable[i++] = ch++;
        }
        ch = 'a';
        while (ch <= 'z') {
            encodeTable[i++] = ch++;
        }
        ch = '0';
        while (ch <= '9') {
            encodeTable[i++] = ch++;
        }
        encodeTable[i++] = '+';
        encodeTable[i++] = '/';
        // Covers every 7-bit char. Entries left at -1 mark characters outside the alphabet,
        // including '='.
        decodeTable = new byte[128];
        for (int j = 0; j < decodeTable.length; j++) {
            decodeTable[j] = -1;
        }
        for (int j = 0; j < 64; j++) {
            decodeTable[encodeTable[j]] = (byte) j;
        }
    }

    public static byte[] decode(String s) {
        // Strip whitespace before decoding
        char[] digits = new char[s.length()];
        int len = 0;
        for (int i = 0; i < s.length(); i++) {
            char ch = s.charAt(i);
            if (ch != ' ' && ch != '\r' && ch != '\n' && ch != '\t') {
                digits[len++] = ch;
            }
        }
        // Checked on the whitespace-free count before padding is removed, so padded input like
        // "TWE=" passes with len 4.
        if ((len % 4) != 0) {
            throw new IllegalArgumentException("Length of Base64 encoded input string is not a multiple of 4.");
        }
        while (len > 0 && digits[0 + len - 1] == '=') {
            len--;
        }
        // Padding shortens the output: "TWE=" leaves len 3, so dLen = 9 / 4 = 2 bytes.
        int dLen = (len * 3) / 4;
        byte[] data = new byte[dLen];
        int s0 = 0;
        int d0 = 0;
        while (s0 < len) {
            int i0 = digits[s0++];
            int i1 = digits[s0++];
            // A missing third or fourth digit is read as 'A' (value 0). The extra output byte it
            // would produce is dropped by the data.length checks below.
            int i2 = s0 < len ? digits[s0++] : 'A';
            int i3 = s0 < len ? digits[s0++] : 'A';
            // Rejects chars at 128 or above before they are used as an index into the 128-entry
            // table.
            if ((i0 | i1 | i2 | i3) >= 128) {
                throw new IllegalArgumentException("Illegal character in Base64 encoded data.");
            }
            int b0 = decodeTable[i0];
            int b1 = decodeTable[i1];
            int b2 = decodeTable[i2];
            int b3 = decodeTable[i3];
            if ((b0 | b1 | b2 | b3) < 0) {
                throw new IllegalArgumentException("Illegal character in Base64 encoded data.");
            }
            int o0 = (b0 << 2) | (b1 >>> 4);
            int o1 = ((b1 & 0xf) << 4) | (b2 >>> 2);
            int o2 = ((b2 & 3) << 6) | b3;
            data[d0++] = (byte) o0;
            if (d0 < data.length) {
                data[d0++] = (byte) o1;
            }
            if (d0 < data.length) {
                data[d0++] = (byte) o2;
            }
        }
        return data;
    }
}
