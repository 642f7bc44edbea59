package com.garrobex.scanners;

import com.garrobex.loggerlib.Logger;
import com.garrobex.loggerlib.LoggerSinglton;

/**
 * One scanner's byte stream. attach() adds the bytes the device sent; parse() cuts the next scan
 * out of them. A scan is a line of text ending in CR, LF or CR LF; empty lines are skipped.
 * The isDeviceXxx tests tell a scanner's kind from its Bluetooth name.
 */
public class ScannerHandler {
    public static Logger gLogger = LoggerSinglton.getInstance();

    private final String address;
    /**
     * Bytes received and not yet cut into lines.
     */
    private ByteArrayBuffer stream = new ByteArrayBuffer(256);
    /**
     * The last line cut out; empty until parse() first returns true.
     */
    private ByteArrayBuffer dataArray = new ByteArrayBuffer(0);

    public ScannerHandler(String address) {
        this.address = address;
    }

    private static boolean starts(String name, String prefix) {
        return name != null && name.startsWith(prefix);
    }

    private static boolean has(String name, String part) {
        return name != null && name.contains(part);
    }

    public static boolean isDeviceSNF(String name) {
        return starts(name, "SNF");
    }

    public static boolean isDeviceSUH(String name) {
        return starts(name, "SUH");
    }

    public static boolean isDeviceRS3(String name) {
        return starts(name, "idChamp") && has(name, "RS3");
    }

    public static boolean isDeviceRS4(String name) {
        return starts(name, "idChamp") && has(name, "RS4");
    }

    public static boolean isDeviceDX1(String name) {
        return starts(name, "idChamp") && has(name, "DX1");
    }

    public static boolean isDeviceDB9(String name) {
        return starts(name, "DB9");
    }

    public static boolean isDeviceEUA(String name) {
        return starts(name, "EUA");
    }

    public static boolean isDeviceScanfobUHF(String name) {
        return starts(name, "Scanfob") && has(name, "UHF");
    }

    public static boolean isDeviceScanfob2Di(String name) {
        return starts(name, "Scanfob") && has(name, "2Di");
    }

    public static boolean isDeviceScanfobHF(String name) {
        // "UHF" contains "HF", so UHF names are excluded here.
        return starts(name, "Scanfob") && has(name, "HF") && !has(name, "UHF");
    }

    /**
     * True for every Scanfob, so the specific kinds must be tested first.
     */
    public static boolean isDeviceScanfob(String name) {
        return starts(name, "Scanfob");
    }

    public static boolean isDeviceRestock(String name) {
        return starts(name, "Restock");
    }

    public static boolean isDeviceU1862(String name) {
        // Matches U1862 anywhere in the name, not only at the start.
        return has(name, "U1862");
    }

    public synchronized void attach(ByteArrayBuffer data) {
        stream.append(data.toByteArray(), 0, data.length());
    }

    /**
     * BLE data led by its characteristic's UUID (issue of the BLE scanners): the UUID's text is
     * cut off and the rest is attached as a Bluetooth scanner's bytes are.
     */
    public synchronized void attach_with_characteristic(ByteArrayBuffer data) {
        // Data of 36 bytes or less is dropped whole; 40 bytes leave the last 4.
        int uuidLength = 36; // a UUID as text, "0000ffe1-0000-1000-8000-00805f9b34fb"
        if (data.length() > uuidLength)
            stream.append(data.toByteArray(), uuidLength, data.length() - uuidLength);
    }

    /** True when a whole line was cut out; getDataArray() then gives it without its CR/LF. */
    public synchronized boolean parse() {
        byte[] bytes = stream.toByteArray();
        int start = 0;
        // Leading CR/LF are skipped. A CR LF pair therefore ends only one line, and blank lines
        // give nothing.
        while (start < bytes.length && (bytes[start] == '\r' || bytes[start] == '\n'))
            start++;
        for (int i = start; i < bytes.length; i++) {
            if (bytes[i] == '\r' || bytes[i] == '\n') {
                // E.g. "\r\nAB\r\n": start 2, i 4, line "AB". The stream keeps "\n", which the
                // next parse skips.
                dataArray = new ByteArrayBuffer(i - start);
                dataArray.append(bytes, start, i - start);
                stream = new ByteArrayBuffer(256);
                stream.append(bytes, i + 1, bytes.length - i - 1);
                return true;
            }
        }
        // No full line yet: the partial line is kept, minus the line ends already skipped.
        if (start > 0) {
            stream = new ByteArrayBuffer(256);
            stream.append(bytes, start, bytes.length - start);
        }
        return false;
    }

    public synchronized ByteArrayBuffer getDataArray() {
        return dataArray;
    }

    public String getDeviceAddr() {
        return address;
    }
}
