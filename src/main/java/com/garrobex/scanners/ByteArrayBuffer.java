// Skeleton: members as the first commit calls them; bodies are filled by later issues.
package com.garrobex.scanners;

public class ByteArrayBuffer {
    public ByteArrayBuffer(int capacity) {
    }

    public void append(byte[] b, int off, int len) {
        throw new UnsupportedOperationException("scaffold");
    }

    public int length() {
        throw new UnsupportedOperationException("scaffold");
    }

    public byte[] toByteArray() {
        throw new UnsupportedOperationException("scaffold");
    }
}
