package com.ellevio.lib.dev.rfid.protocol.packets.dordavo;

import com.ellevio.lib.util.HexUtil;

/** Packet that ends a MAC command. Its data is only shown, as hex. */
public class RfidPacketCommandEnd {

    private final String data;

    public RfidPacketCommandEnd(byte[] buffer) {
        // Converted to hex at once, and the raw bytes are not kept.
        this.data = HexUtil.toHexString(buffer);
    }

    @Override
    public String toString() {
        return this.data;
    }
}
