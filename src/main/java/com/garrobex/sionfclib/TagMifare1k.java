package com.garrobex.sionfclib;

import java.util.Arrays;

/**
 * MIFARE Classic 1K: 16 sectors of 4 blocks of 16 bytes. Every sector is behind a key; its last
 * block, the trailer, holds the keys and access bits, and block 0 the manufacturer data. Sector 0
 * holds the MIFARE Application Directory (MAD) in blocks 1-2: on an NDEF-formatted tag it names the
 * NDEF sectors, and user data starts in sector 1.
 */
public class TagMifare1k extends BlockTag {
	/**
	 * Blocks per sector below block 128; the last one is the trailer.
	 */
	protected static final int SECTOR_BLOCKS = 4;

	/** MAD CRC: CRC-8, polynomial 0x1D, initial value 0xC7, over the MAD bytes after the CRC byte. */
	public static final CRC.Parameters MAD_CRC = new CRC.Parameters(8, 0x1DL, 0xC7L, false, false, 0L);

	/** The NDEF application id 0xE103, as the MAD stores it (low byte first). */
	private static final int NDEF_AID_LOW = 0x03, NDEF_AID_HIGH = 0xE1;

	public TagMifare1k(BasicTagInterface intf) {
		this(intf, 64);
	}

	protected TagMifare1k(BasicTagInterface intf, int memoryBlocks) {
		// Info blocks 1-2 hold the MAD, 32 bytes in all.
		super(intf, 16, memoryBlocks, 1, 2);
	}

	@Override
	protected int userFirstBlock() {
		// With NDEF, user data starts at sector 1 (block 4); otherwise at block 1, after the
		// manufacturer block.
		return ndefValid ? SECTOR_BLOCKS : 1;
	}

	@Override
	protected boolean isReservedBlock(int block) {
		// Trailers are blocks 3, 7, 11, ...; they hold keys, not user data.
		return block % SECTOR_BLOCKS == SECTOR_BLOCKS - 1;
	}

	/** Each sector needs an authentication with its key before its blocks can be read or written. */
	@Override
	public boolean isAuthenticated() {
		return true;
	}

	@Override
	public int getDefaultBlockCount() {
		// One sector's worth of blocks.
		return SECTOR_BLOCKS;
	}

	/**
	 * Reads the MAD (blocks 1 and 2): the tag is NDEF-formatted when the CRC in its first byte matches
	 * and at least one sector carries the NDEF application id.
	 */
	@Override
	public void parseTagDataInfoBlocks(byte[] data) {
		// Cleared first, so a failed check never keeps an earlier NDEF state.
		ndefValid = false;
		// Both MAD blocks are needed: 32 bytes.
		if (data == null || data.length < 2 * blockSize) {
			return;
		}
		// Byte 0 holds the CRC; it covers bytes 1-31.
		long crc = CRC.compute(MAD_CRC, Arrays.copyOfRange(data, 1, 2 * blockSize));
		if (crc != (data[0] & 0xFF)) {
			BasicChip.logger.putt("TagMifare1k MAD CRC %02X, expected %02X\n", data[0], crc);
			return;
		}
		// bytes 2-31: one application id per sector 1..15
		for (int i = 2; i < 2 * blockSize; i += 2) {
			// Any sector carrying the id is enough; the loop does not stop at the first match, but
			// the result is the same.
			if ((data[i] & 0xFF) == NDEF_AID_LOW && (data[i + 1] & 0xFF) == NDEF_AID_HIGH) {
				ndefValid = true;
			}
		}
	}
}
