package com.garrobex.sionfclib;

/**
 * MIFARE Ultralight: 16 pages of 4 bytes. Pages 0-3 hold the UID, the lock bytes (page 2, bytes 2-3)
 * and the capability container (page 3); user memory starts at page 4.
 */
public class TagMifareUltralight extends BlockTag {
	/**
	 * Pages 0-3 hold UID, lock bytes and capability container.
	 */
	protected static final int FIRST_USER_PAGE = 4;

	/** First byte of an NDEF capability container. */
	private static final int NDEF_MAGIC = 0xE1;

	public TagMifareUltralight(BasicTagInterface intf) {
		this(intf, 16);
	}

	/**
	 * @param memoryPages pages up to the end of user memory
	 */
	protected TagMifareUltralight(BasicTagInterface intf, int memoryPages) {
		// Info pages 0-3 make 16 bytes.
		super(intf, 4, memoryPages, 0, FIRST_USER_PAGE);
	}

	@Override
	protected int userFirstBlock() {
		return FIRST_USER_PAGE;
	}

	/**
	 * Reads pages 0-3: a lock bit set in page 2 locks the tag; a capability container (E1, version,
	 * data size / 8, access) makes it NDEF-formatted, sizes its user memory and, with an access byte
	 * other than 0, makes it read-only.
	 */
	@Override
	public void parseTagDataInfoBlocks(byte[] data) {
		// All four info pages are needed.
		if (data == null || data.length < 16) {
			return;
		}
		// Bytes 10-11 are page 2 bytes 2-3; any set bit locks.
		locked = data[10] != 0 || data[11] != 0;
		ndefValid = (data[12] & 0xFF) == NDEF_MAGIC;
		if (ndefValid) {
			// Byte 14 counts 8-byte units: 0x06 gives 4 + 48 / 4 = 16 pages; min keeps the
			// constructor's size as the limit.
			memoryBlocks = Math.min(memoryBlocks, FIRST_USER_PAGE + (data[14] & 0xFF) * 8 / blockSize);
			// Byte 15 is the access byte.
			protectedFlag = data[15] != 0;
		}
	}
}
