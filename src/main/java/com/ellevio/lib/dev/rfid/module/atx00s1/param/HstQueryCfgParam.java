package com.ellevio.lib.dev.rfid.module.atx00s1.param;

/** The HST_QUERY_CFG register of the ATX00S1 module, as a value. */
public class HstQueryCfgParam extends RegisterParam {
}
