/*
 * Parses an inventory packet body of at least 12 bytes into a 32-bit index, two decibel readings,
 * two 16-bit offsets, a status byte, a flags byte and a hex payload from offset 12 onward. The two
 * decibel readings are decoded from packed exponent/mantissa bytes by the private decoders. Unlike
 * the command-begin packet, a conversion failure is only logged here. In that case the remaining
 * fields keep their defaults and the object is still returned.
 */
package com.ellevio.lib.dev.rfid.protocol.packets.dordavo;

import com.ellevio.lib.diagnostics.ATLog;
import com.ellevio.lib.util.BitConvert;
import com.ellevio.lib.util.HexUtil;

import java.util.Locale;

public class RfidPacketInventory {

    private static final String TAG = "RfidPacketInventory";

    private int index;
    private double power;
    private double noise;
    private short offsetA;
    private short offsetB;
    private byte status;
    private byte flags;
    private String payload;

    public RfidPacketInventory(byte type, byte[] buffer) {

        // Bytes 0 to 11 hold the fixed header fields, so shorter buffers cannot be parsed.
        if (buffer.length < 12) {
            ATLog.error(TAG, "ERROR. $RfidPacketInventory() - Failed to invalid data length [%s]", HexUtil.toHexString(buffer));
            throw new IndexOutOfBoundsException();
        }

        try {
            this.index = BitConvert.toInt32(buffer, 0);
            this.power = decodeHighDb(buffer[4]);
            this.noise = decodeLowDb(buffer[5]);
            this.offsetA = BitConvert.toInt16(buffer, 6);
            this.offsetB = BitConvert.toInt16(buffer, 8);
            this.status = buffer[10];
            this.flags = buffer[11];
            this.payload = HexUtil.toHexRange(buffer, 12, buffer.length - 14);
        }
        catch (Exception ex) {
            ATLog.exception(TAG, ex, "ERROR. $RfidPacketInventory() - Failed to convert data [%s]", HexUtil.toHexString(buffer));
        }
    }

    public String getPayload() {
        return this.payload;
    }

    public byte getStatus() {
        return this.status;
    }

    public short getOffsetB() {
        return this.offsetB;
    }

    @Override
    public String toString() {
        return String.format(Locale.US, "%d, %.2f, %.2f, %d, %d, %d, %d, [%s]",
                this.index,
                this.power,
                this.noise,
                this.offsetA,
                this.offsetB,
                this.status,
                this.flags,
                this.payload);
    }

    /**
     * The top five bits are an exponent and the low three a mantissa, giving
     * 20*log10(2^e*(m+1)/8). For example, 0x48 gives e=9 and m=0, so 512/8=64 and the result is
     * about 36.12.
     */
    private double decodeHighDb(byte value) {
        byte exponent = (byte)((value >> 3) & 0x1f);
        byte mantissa = (byte)(value & 0x07);
        double base = 2.0;

        return Math.log10(Math.pow(base, exponent) * ((mantissa + 1.0) / Math.pow(base, 3))) * 20;
    }

    /**
     * This packs a four-bit exponent and a four-bit mantissa but still divides by 8. For example,
     * 0x23 gives e=2 and m=3, so 4*4/8=2 and the result is about 6.02; 0x00 gives 1/8, about
     * -18.06.
     */
    private double decodeLowDb(byte value) {
        byte exponent = (byte)((value >> 4) & 0x0f);
        byte mantissa = (byte)(value & 0x0f);
        double base = 2.0;

        return Math.log10(Math.pow(base, exponent) * ((mantissa + 1.0) / Math.pow(base, 3))) * 20;
    }
}
