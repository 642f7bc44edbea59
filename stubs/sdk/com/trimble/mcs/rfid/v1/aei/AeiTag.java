// Stand-in for the Trimble RFID SDK (com.trimble.mcs.rfid), which no package registry serves: only the members this project calls;
// decodes the hex tag data it is given: equipment group in bits 0-4, MSB first (AAR S-918 layout).
package com.trimble.mcs.rfid.v1.aei;

import com.trimble.mcs.rfid.v1.RfidException;

import java.math.BigInteger;

public class AeiTag {
    private final int equipmentGroup;

    AeiTag(int equipmentGroup) {
        this.equipmentGroup = equipmentGroup;
    }

    public static AeiTag decodeTagData(String data) throws RfidException {
        if (data == null || data.length() < 12 || !data.matches("[0-9A-Fa-f]+"))
            throw new RfidException("not AEI tag data: " + data);
        int bits = data.length() * 4;
        BigInteger value = new BigInteger(data, 16);
        int group = field(value, bits, 0, 5);
        // Railcar groups, as the project reads them.
        if (group == 19 || group == 14)
            return new Railcar(group, field(value, bits, 24, 20));
        return new AeiTag(group);
    }

    // count bits starting at bit offset, bit 0 being the most significant bit of the data
    static int field(BigInteger value, int bits, int offset, int count) {
        return value.shiftRight(bits - offset - count).intValue() & ((1 << count) - 1);
    }

    public int getEquipmentGroup() {
        return equipmentGroup;
    }
}
