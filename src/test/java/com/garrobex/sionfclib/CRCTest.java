/*
 * Tests CRC.compute against the standard check values of three parameter sets, and checks that
 * NTAGCommands.buildCrcCommand(4) stores the CRC16_ALT2 value of two zero bytes in its last two
 * bytes.
 */
package com.garrobex.sionfclib;

import static org.junit.Assert.assertEquals;

import java.nio.charset.StandardCharsets;
import org.junit.Test;

public class CRCTest {
    /**
     * The ASCII string "123456789" is the usual input for a CRC algorithm's published check value.
     */
    private static final byte[] CHECK = "123456789".getBytes(StandardCharsets.US_ASCII);

    @Test
    public void computesTheStandardCheckValues() {
        // straight (MSB first) and reflected (LSB first, with a final xor) register paths
        assertEquals(0x29B1L, CRC.compute(CRC.Parameters.CCITT_FALSE, CHECK));
        assertEquals(0xCBF43926L, CRC.compute(CRC.Parameters.CRC32, CHECK));
        assertEquals(0x2189L, CRC.compute(CRC.Parameters.KERMIT, CHECK));
    }

    @Test
    public void buildsACommandOfTheGivenLengthWithItsCrc() {
        byte[] cmd = NTAGCommands.buildCrcCommand(4);
        long crc = CRC.compute(CRC.Parameters.CRC16_ALT2, new byte[2]);
        assertEquals(4, cmd.length);
        // The byte casts keep the low eight bits, so the CRC must be stored low byte first.
        assertEquals((byte) crc, cmd[2]);
        assertEquals((byte) (crc >> 8), cmd[3]);
    }
}
