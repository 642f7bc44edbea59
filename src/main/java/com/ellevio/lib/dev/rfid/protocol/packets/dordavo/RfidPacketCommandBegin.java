/*
 * Parses an eight-byte command-begin packet body into a flag, a MacCommand and a 32-bit value. The
 * flag comes from the low bit of the separate type byte, the command from the 32-bit field at
 * offset 0, and the value from the field at offset 4. A buffer of any other length is logged and
 * rejected before any field is set. A conversion failure is logged and rethrown, so no half-built
 * packet escapes.
 */
package com.ellevio.lib.dev.rfid.protocol.packets.dordavo;

import com.ellevio.lib.dev.rfid.protocol.type.MacCommand;
import com.ellevio.lib.diagnostics.ATLog;
import com.ellevio.lib.util.BitConvert;
import com.ellevio.lib.util.HexUtil;

import java.util.Locale;

public class RfidPacketCommandBegin {

    private static final String TAG = "RfidPacketCommandBegin";

    private boolean flag;
    private MacCommand command;
    private int value;

    public RfidPacketCommandBegin(byte type, byte[] buffer) {

        if (buffer.length != 8) {
            ATLog.error(TAG, "ERROR. $RfidPacketCommandBegin() - Failed to invalid data length [%s]", HexUtil.toHexString(buffer));
            throw new IndexOutOfBoundsException();
        }

        // Only bit 0 of the type is tested: a type of 0x03 gives true and 0x02 gives false.
        boolean isFlag = ((type & 1) == 1);

        try {
            this.flag = isFlag;
            this.command = MacCommand.fromValue(BitConvert.toInt32(buffer, 0));
            this.value = BitConvert.toInt32(buffer, 4);
        }
        catch (Exception ex) {
            ATLog.exception(TAG, ex, "ERROR. $RfidPacketCommandBegin() - Failed to convert data [%s]", HexUtil.toHexString(buffer));
            throw ex;
        }
    }

    public MacCommand getCommand() {
        return this.command;
    }

    @Override
    public String toString() {
        return String.format(Locale.US, "%s, %d",
                this.command,
                this.value);
    }
}
