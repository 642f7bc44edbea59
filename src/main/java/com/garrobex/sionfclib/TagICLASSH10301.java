package com.garrobex.sionfclib;

/**
 * HID iCLASS carrying an H10301 credential: blocks of 8 bytes; the reader hands over block 7, the
 * access-control (PACS) block of the HID application, deciphered. The credential bits sit at its
 * end under a sentinel bit: H10301 has 26 of them, even parity, an 8-bit facility code, a 16-bit
 * card number, odd parity. The tag is read-only here.
 */
public class TagICLASSH10301 extends BlockTag {
	/**
	 * The reader hands over this block deciphered; it is the only info block read.
	 */
	private static final int PACS_BLOCK = 7;

	private static final int H10301_BITS = 26;

	private int facilityCode = -1;

	private int cardNumber = -1;

	public TagICLASSH10301(BasicTagInterface intf) {
		this(intf, 8, PACS_BLOCK);
	}

	protected TagICLASSH10301(BasicTagInterface intf, int blockSize, int pacsBlock) {
		// Memory ends right after the PACS block, which is the single info block: 7 gives 8
		// blocks, Prox's 0 gives 1.
		super(intf, blockSize, pacsBlock + 1, pacsBlock, 1);
		protectedFlag = true;
	}

	@Override
	protected int userFirstBlock() {
		return infoFirstBlock;
	}

	/**
	 * Decodes the H10301 credential; facility code and card number stay -1 when the bits are not 26
	 * long or a parity bit is wrong.
	 */
	@Override
	public void parseTagDataInfoBlocks(byte[] data) {
		facilityCode = -1;
		cardNumber = -1;
		// More than 8 bytes would not fit the 64-bit accumulator.
		if (data == null || data.length == 0 || data.length > 8) {
			return;
		}
		// Big-endian: bytes 06 02 00 02 give 0x06020002, sentinel at bit 26, facility 1, card 1.
		long bits = 0;
		for (byte b : data) {
			bits = (bits << 8) | (b & 0xFF);
		}
		// the sentinel is the highest bit set
		if (63 - Long.numberOfLeadingZeros(bits) != H10301_BITS) {
			return;
		}
		// Bits 25-13: even parity bit plus the upper 12 data bits; their count must be even.
		int even = Long.bitCount(bits >> 13 & 0x1FFF);
		// Bits 12-0: lower 12 data bits plus odd parity bit; their count must be odd.
		int odd = Long.bitCount(bits & 0x1FFF);
		if (even % 2 != 0 || odd % 2 != 1) {
			return;
		}
		facilityCode = (int) (bits >> 17 & 0xFF);
		cardNumber = (int) (bits >> 1 & 0xFFFF);
	}

	public int getFacilityCode() {
		return facilityCode;
	}

	public int getCardNumber() {
		return cardNumber;
	}
}
