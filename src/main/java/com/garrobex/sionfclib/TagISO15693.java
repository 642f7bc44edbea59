package com.garrobex.sionfclib;

/**
 * ISO 15693 (NFC Forum type 5) tag: blocks of 4 bytes. Block 0 holds the capability container
 * (E1, version and access, data size / 8, features); user data starts at block 1.
 */
public class TagISO15693 extends BlockTag {
	/** Read Single Block addresses a block with one byte: at most 256 blocks before the CC sizes it. */
	private static final int MAX_BLOCKS = 256;

	/**
	 * First byte of an NDEF capability container.
	 */
	private static final int NDEF_MAGIC = 0xE1;

	public TagISO15693(BasicTagInterface intf) {
		// 256 blocks until the capability container resizes the memory; block 0 is the one info
		// block.
		super(intf, 4, MAX_BLOCKS, 0, 1);
	}

	@Override
	protected int userFirstBlock() {
		return 1;
	}

	/**
	 * Reads the capability container: it makes the tag NDEF-formatted and sizes its memory; a write
	 * access other than 0 (bits 1-0 of byte 1) makes it read-only.
	 */
	@Override
	public void parseTagDataInfoBlocks(byte[] data) {
		if (data == null || data.length < 4) {
			return;
		}
		ndefValid = (data[0] & 0xFF) == NDEF_MAGIC;
		if (ndefValid) {
			// Byte 2 counts 8-byte units, plus 1 for the container block: 0x40 gives 64 * 8 / 4 +
			// 1 = 129 blocks.
			memoryBlocks = 1 + (data[2] & 0xFF) * 8 / blockSize;
			protectedFlag = (data[1] & 0x03) != 0;
		}
	}
}
