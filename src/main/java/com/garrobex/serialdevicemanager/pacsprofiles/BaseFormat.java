package com.garrobex.serialdevicemanager.pacsprofiles;

import java.util.HashMap;

/** One card format of a PACS profile: its bit type and where the badge number sits (values "start_bit", "bit_count"). */
public class BaseFormat {
    private final int bitType;
    final HashMap<String, String> values;

    public BaseFormat(int bitType, HashMap<String, String> values) {
        this.bitType = bitType;
        this.values = values;
    }

    public int getBitType() {
        return bitType;
    }

    public void setBitCount(int bitCount) {
        values.put("bit_count", String.valueOf(bitCount));
    }

    public void setStartBit(int startBit) {
        values.put("start_bit", String.valueOf(startBit));
    }
}
