package com.ellevio.lib.dev.rfid.module.atx00s1.param;

/** The HST_INV_ALG_PARM_0 register of the ATX00S1 module, as a value. */
public class HstInvAlg0Param extends RegisterParam {
}
