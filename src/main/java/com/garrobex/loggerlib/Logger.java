// Skeleton: members as the first commit calls them; bodies are filled by later issues.
package com.garrobex.loggerlib;

public class Logger {
    public void putt(String format, Object... args) {
        throw new UnsupportedOperationException("scaffold");
    }

    public void put(String text) {
        throw new UnsupportedOperationException("scaffold");
    }

    public void putHex(byte[] data) {
        throw new UnsupportedOperationException("scaffold");
    }

    public boolean open(String path, boolean append) {
        throw new UnsupportedOperationException("scaffold");
    }

    public void close() {
        throw new UnsupportedOperationException("scaffold");
    }

    public boolean isOpened() {
        throw new UnsupportedOperationException("scaffold");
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
