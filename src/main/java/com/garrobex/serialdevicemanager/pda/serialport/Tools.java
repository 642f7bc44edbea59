/*
 * Turns a byte array into a String with one char per byte, masking each byte with 0xFF so values
 * stay 0 to 255; num limits the count, and -1 means the whole array.
 */
package com.garrobex.serialdevicemanager.pda.serialport;

// 處理byte[]與 String的轉換
public class Tools {
    /**
     * 預留byte轉char. int num:需要轉換的數目,-1為所有的buffer
     */
    public static String bytesToString(byte[] bytes, int num) {
        String stringRet = new String("");
        int iMax = bytes.length;
        if (num != -1)
            iMax = num;
        for (int i = 0; i < iMax; i++) {
            stringRet = stringRet + String.format("%c", (char) (bytes[i] & 0xFF));
        }
        return stringRet;
    }
}
