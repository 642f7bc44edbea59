package com.garrobex.sionfclib;

import static org.junit.Assert.assertEquals;

import java.nio.charset.StandardCharsets;
import org.junit.Test;

public class CRCTest {
    /**
     * "123456789" is the usual check input; 0x29B1 and 0xCBF43926 are the well-known check values
     * for CCITT-FALSE and CRC-32.
     */
    private static final byte[] CHECK = "123456789".getBytes(StandardCharsets.US_ASCII);

    @Test
    public void computesTheStandardCheckValues() {
        // straight (MSB first) and reflected (LSB first, with a final xor) register paths
        assertEquals(0x29B1L, CRC.compute(CRC.Parameters.CCITT_FALSE, CHECK));
        assertEquals(0xCBF43926L, CRC.compute(CRC.Parameters.CRC32, CHECK));
    }
}
