package com.garrobex.serialdevicemanager.devicemanager;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A vending machine behind a DB9 serial adapter answering a DEX audit: it answers the ENQ as
 * master (DLE), takes the app's identification frame, sends its own, then one data block and EOT.
 * Reads what the app writes from the socket and writes its answers into the socket.
 */
class DexPeer extends Thread {
    private static final int ENQ = 5, DLE = 16, SOH = 1, STX = 2, ETX = 3, EOT = 4;
    private final InputStream fromApp;
    private final OutputStream toApp;
    private final byte[] audit;
    private final ByteArrayOutputStream seen = new ByteArrayOutputStream();
    /**
     * Index in seen just past the last match; bytes before it are never matched again.
     */
    private int mark;

    DexPeer(InputStream fromApp, OutputStream toApp, byte[] audit) {
        this.fromApp = fromApp;
        this.toApp = toApp;
        this.audit = audit;
        // A daemon, so a peer left sleeping never keeps the JVM alive.
        setDaemon(true);
    }

    /** Frame: DLE, start, payload, DLE ETX, CRC-16 (0xA001 reflected, over payload and ETX) low byte first. */
    static byte[] frame(int start, byte[] payload) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(DLE);
        out.write(start);
        out.write(payload, 0, payload.length);
        out.write(DLE);
        out.write(ETX);
        // Starts at 0; the leading DLE, the start byte and the DLE before ETX are not covered.
        int crc = 0;
        byte[] covered = new byte[payload.length + 1];
        System.arraycopy(payload, 0, covered, 0, payload.length);
        covered[payload.length] = ETX;
        for (byte b : covered) {
            crc ^= b & 0xFF;
            for (int i = 0; i < 8; i++) crc = (crc & 1) != 0 ? (crc >>> 1) ^ 0xA001 : crc >>> 1;
        }
        out.write(crc & 0xFF);
        // crc stays within 16 bits, so >> 8 is the high byte; write keeps only the low 8 bits of
        // each.
        out.write(crc >> 8);
        return out.toByteArray();
    }

    /** Reads until the bytes given (and extra more) came after the last mark. */
    private void await(int extra, int... bytes) throws Exception {
        while (true) {
            byte[] all = seen.toByteArray();
            // A match counts only once the extra bytes have also arrived, e.g. the two CRC bytes
            // after the app's DLE ETX.
            for (int i = mark; i + bytes.length + extra <= all.length; i++) {
                boolean match = true;
                for (int k = 0; k < bytes.length; k++) match &= all[i + k] == (byte) bytes[k];
                if (match) {
                    // The next await starts after the pattern and its extra bytes.
                    mark = i + bytes.length + extra;
                    return;
                }
            }
            int b = fromApp.read();
            // End of stream before a match: run() catches this and the peer stops answering.
            if (b < 0) throw new IllegalStateException("app closed");
            seen.write(b);
        }
    }

    private void send(byte[] bytes) throws Exception {
        toApp.write(bytes);
        toApp.flush();
    }

    @Override
    public void run() {
        try {
            await(0, ENQ);
            send(new byte[]{DLE});                              // the machine is master
            await(2, DLE, ETX);                                 // the app's identification frame
            // Acknowledges the app's frame with DLE '0'; the app's acknowledgements below
            // alternate '1', '0', '1'.
            send(new byte[]{DLE, '0'});
            await(0, EOT);
            send(frame(SOH, "5551234567RR01L01".getBytes()));  // the machine's identification
            await(0, DLE, '1');
            send(new byte[]{EOT, ENQ});                         // then it starts the data
            await(0, DLE, '0');
            send(frame(STX, audit));
            await(0, DLE, '1');
            send(new byte[]{EOT});
            Thread.sleep(Long.MAX_VALUE);                      // stays, as the writing end of the socket
        } catch (Exception ignored) {
        }
    }
}
