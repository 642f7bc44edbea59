package com.garrobex.sionfclib;

/**
 * Meaning of the status word (SW1 SW2) that ends a reader's answer to an APDU: the PC/SC part 3
 * storage-card answers, the ISO 7816-4 errors, and DESFire's wrapped native status (SW1 0x91).
 */
public class PCSCResponse {
	public static final int SUCCESS = 0x9000;
	public static final int FAILED = 0x6300;
	public static final int SECURITY_STATUS_NOT_SATISFIED = 0x6982;
	public static final int OUT_OF_RANGE = 0x6A82;
	public static final int DESFIRE_OK = 0x9100;
	public static final int DESFIRE_AUTHENTICATION_ERROR = 0x91AE;
	public static final int DESFIRE_ADDITIONAL_FRAME = 0x91AF;

	/**
	 * @param code status word, SW1 in the high byte
	 * @return its meaning; "Unknown response 0x...." for a code not listed
	 */
	public static String getResponseString(int code) {
		switch (code) {
		case SUCCESS: return "Success";
		case FAILED: return "Operation failed";
		case 0x6281: return "Part of returned data may be corrupted";
		case 0x6282: return "End of data reached before Le bytes";
		case 0x6700: return "Wrong length";
		case 0x6981: return "Command incompatible with the card";
		case SECURITY_STATUS_NOT_SATISFIED: return "Security status not satisfied";
		case 0x6986: return "Command not allowed";
		case 0x6A81: return "Function not supported";
		case OUT_OF_RANGE: return "Address out of range";
		case 0x6B00: return "Wrong parameters P1-P2";
		case 0x6D00: return "Instruction not supported";
		case 0x6E00: return "Class not supported";
		case 0x6F00: return "No precise diagnosis";
		case DESFIRE_OK: return "DESFire operation OK";
		case 0x919D: return "DESFire permission denied";
		case DESFIRE_AUTHENTICATION_ERROR: return "DESFire authentication error";
		case DESFIRE_ADDITIONAL_FRAME: return "DESFire additional frame expected";
		default: return String.format("Unknown response 0x%04X", code);
		}
	}
}
