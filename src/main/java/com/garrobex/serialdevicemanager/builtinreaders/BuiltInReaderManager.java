// Skeleton: members as the first commit calls them; bodies are filled by later issues.
package com.garrobex.serialdevicemanager.builtinreaders;

public class BuiltInReaderManager {
    public int getPower(int readerIndex) {
        throw new UnsupportedOperationException("scaffold");
    }

    public void startTriggerScan(int readerIndex) {
        throw new UnsupportedOperationException("scaffold");
    }

    public void writeTagData(int readerIndex, byte[] password, byte[] data) {
        throw new UnsupportedOperationException("scaffold");
    }
}
