// Stand-in for the BRMicro tools class of the Handheld UHF reader SDK, which no package registry serves:
// only the member this project calls.
package com.BRMicro;

public class Tools {
    // first size bytes as upper-case hex, two digits a byte
    public static String Bytes2HexString(byte[] b, int size) {
        StringBuilder sb = new StringBuilder(size * 2);
        for (int i = 0; i < size; i++)
            sb.append(String.format("%02X", b[i] & 0xFF));
        return sb.toString();
    }
}
