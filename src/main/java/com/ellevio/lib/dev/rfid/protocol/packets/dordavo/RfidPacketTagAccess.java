package com.ellevio.lib.dev.rfid.protocol.packets.dordavo;

import com.ellevio.lib.dev.rfid.protocol.type.AccessCommand;
import com.ellevio.lib.diagnostics.ATLog;
import com.ellevio.lib.util.BitConvert;
import com.ellevio.lib.util.HexUtil;

import java.util.Locale;

/**
 * Packet with the result of a tag access. Needs at least 8 bytes: 16-bit command code (the
 * AccessCommand ordinal), result, tag error code and access error code, then the data read.
 */
public class RfidPacketTagAccess {

    private static final String TAG = "RfidPacketTagAccess";

    private final AccessCommand command;
    private final int result;
    private final int tagErrorCode;
    private final int accessErrorCode;
    private final String data;

    public RfidPacketTagAccess(byte[] buffer) {

        // The four 16-bit fields need 8 bytes. A shorter buffer is logged and rejected before any
        // field is read.
        if (buffer.length < 8) {
            ATLog.error(TAG, "ERROR. $RfidPacketTagAccess() - Failed to invalid data length [%s]", HexUtil.toHexString(buffer));
            throw new IndexOutOfBoundsException();
        }

        // The code is read unsigned. 0x0002 gives Read, and a code of 6 or more throws
        // ArrayIndexOutOfBoundsException.
        this.command = AccessCommand.values()[BitConvert.toInt16(buffer, 0) & 0xFFFF];
        // Kept signed, so 0xFFFF reads as -1 and falls under the zero-or-less failure rule.
        this.result = BitConvert.toInt16(buffer, 2);
        // Masked to unsigned, so 0xFFFF reads as 65535, not -1.
        this.tagErrorCode = BitConvert.toInt16(buffer, 4) & 0xFFFF;
        this.accessErrorCode = BitConvert.toInt16(buffer, 6) & 0xFFFF;
        // The rest of the buffer as hex. Exactly 8 bytes gives an empty string.
        this.data = HexUtil.toHexRange(buffer, 8, buffer.length - 8);
    }

    public AccessCommand getCommand() {
        return this.command;
    }

    /** Zero or less: the access failed. */
    public int getResult() {
        return this.result;
    }

    public int getTagErrorCode() {
        return this.tagErrorCode;
    }

    /** 65535: the operation failed. */
    public int getAccessErrorCode() {
        return this.accessErrorCode;
    }

    /** Data read from the tag, as hex. */
    public String getData() {
        return this.data;
    }

    @Override
    public String toString() {
        return String.format(Locale.US, "%s, %d, %d, %d, [%s]",
                this.command,
                this.result,
                this.tagErrorCode,
                this.accessErrorCode,
                this.data);
    }
}
