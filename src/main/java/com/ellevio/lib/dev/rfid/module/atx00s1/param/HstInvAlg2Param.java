package com.ellevio.lib.dev.rfid.module.atx00s1.param;

/** The HST_INV_ALG_PARM_2 register of the ATX00S1 module, as a value. */
public class HstInvAlg2Param extends RegisterParam {
}
