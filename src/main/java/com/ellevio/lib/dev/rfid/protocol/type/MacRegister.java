package com.ellevio.lib.dev.rfid.protocol.type;

/** MAC registers of the ATX00S1 module. A register's number is its ordinal. */
public enum MacRegister {
	/**
	 * The ordinal is sent as the register number, so reordering changes which register is read.
	 */
	HST_ANT_DESC_DWELL,
	HST_ANT_DESC_INV_CNT,
	HST_ANT_DESC_RFPOWER,
	HST_QUERY_CFG,
	HST_INV_CFG,
	HST_INV_SEL,
	HST_INV_ALG_PARM_0,
	HST_INV_ALG_PARM_2,
	MAC_VER
}
