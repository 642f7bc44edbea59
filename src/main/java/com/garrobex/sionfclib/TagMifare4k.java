package com.garrobex.sionfclib;

/**
 * MIFARE Classic 4K: 32 sectors of 4 blocks (blocks 0-127), then 8 sectors of 16 blocks (128-255);
 * the last block of each sector is its trailer.
 */
public class TagMifare4k extends TagMifare1k {
	/**
	 * From block 128, sectors hold 16 blocks instead of 4.
	 */
	private static final int LARGE_SECTORS_START = 128, LARGE_SECTOR_BLOCKS = 16;

	public TagMifare4k(BasicTagInterface intf) {
		super(intf, 256);
	}

	@Override
	protected boolean isReservedBlock(int block) {
		if (block < LARGE_SECTORS_START) {
			return super.isReservedBlock(block);
		}
		// Trailers at 143, 159, ..., 255.
		return (block - LARGE_SECTORS_START) % LARGE_SECTOR_BLOCKS == LARGE_SECTOR_BLOCKS - 1;
	}
}
