// Stand-in for the Trimble RFID SDK (com.trimble.mcs.rfid), which no package registry serves: only the members this project calls;
// a railcar tag as AeiTag decodes it: car number in bits 24-43.
package com.trimble.mcs.rfid.v1.aei;

public class Railcar extends AeiTag {
    private final int carNumber;

    Railcar(int equipmentGroup, int carNumber) {
        super(equipmentGroup);
        this.carNumber = carNumber;
    }

    public int getCarNumber() {
        return carNumber;
    }
}
