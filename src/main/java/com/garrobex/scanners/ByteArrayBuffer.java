/*
 * Collects appended byte runs in one array that doubles, or grows just enough, when full;
 * toByteArray copies out only the bytes in use.
 */
package com.garrobex.scanners;

import java.util.Arrays;

/** A growable byte array: bytes are appended at its end. */
public class ByteArrayBuffer {
    private byte[] buffer;
    private int len;

    public ByteArrayBuffer(int capacity) {
        buffer = new byte[Math.max(capacity, 16)];
    }

    public void append(byte[] b, int off, int len) {
        // Example: with 16 bytes held in a 16-byte array, appending 20 needs 36, which is more
        // than 32, so the capacity becomes 36.
        if (this.len + len > buffer.length)
            buffer = Arrays.copyOf(buffer, Math.max(buffer.length * 2, this.len + len));
        System.arraycopy(b, off, buffer, this.len, len);
        this.len += len;
    }

    public int length() {
        return len;
    }

    public byte[] toByteArray() {
        return Arrays.copyOf(buffer, len);
    }
}
