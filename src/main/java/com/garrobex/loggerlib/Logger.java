// Partly a skeleton: open/close/isOpened/putt/put/putHex have minimal real bodies (sionfclib logs
// through them on every path); the other members are filled by the loggerlib issue.
package com.garrobex.loggerlib;

import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;

public class Logger {
    /** The file given to open(); null while not opened, and then every put is a no-op. */
    private Writer out;

    public void putt(String format, Object... args) {
        if (out != null) {
            put(String.format(format, args));
        }
    }

    public synchronized void put(String text) {
        if (out == null) {
            return;
        }
        try {
            out.write(text);
            out.flush();
        } catch (IOException e) {
            close();
        }
    }

    public void putHex(byte[] data) {
        if (out == null || data == null) {
            return;
        }
        StringBuilder sb = new StringBuilder();
        for (byte b : data) {
            sb.append(String.format("%02X ", b));
        }
        put(sb.append('\n').toString());
    }

    public synchronized boolean open(String path, boolean append) {
        close();
        try {
            out = new FileWriter(path, append);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public synchronized void close() {
        if (out != null) {
            try {
                out.close();
            } catch (IOException ignored) {
            }
            out = null;
        }
    }

    public boolean isOpened() {
        return out != null;
    }

    public void setFileLengthLimit(long limit) {
        throw new UnsupportedOperationException("scaffold");
    }

    public void clear() {
        throw new UnsupportedOperationException("scaffold");
    }

    public String getFilename() {
        throw new UnsupportedOperationException("scaffold");
    }
}
