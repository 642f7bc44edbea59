/*
 * Checks that FeatureSet, built from a hand-made capabilities response, reports the reader's
 * identity, power index range, converted power and sensitivity tables, and frequency list. One
 * helper builds every response from the same fixed data and varies only the model code and the
 * hopping flag. The two tests cover the hopping and fixed-table branches, a known model code and
 * an unknown one.
 */
package com.dordavo.octane;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Arrays;
import java.util.Collections;
import org.junit.Test;
import org.weldalia.ltk.generated.custom.parameters.DordavoDetailedVersion;
import org.weldalia.ltk.generated.messages.GET_READER_CAPABILITIES_RESPONSE;
import org.weldalia.ltk.generated.parameters.Custom;
import org.weldalia.ltk.generated.parameters.FixedFrequencyTable;
import org.weldalia.ltk.generated.parameters.FrequencyHopTable;
import org.weldalia.ltk.generated.parameters.FrequencyInformation;
import org.weldalia.ltk.generated.parameters.GeneralDeviceCapabilities;
import org.weldalia.ltk.generated.parameters.PowerIndexRange;
import org.weldalia.ltk.generated.parameters.ReceiveSensitivityTableEntry;
import org.weldalia.ltk.generated.parameters.RegulatoryCapabilities;
import org.weldalia.ltk.generated.parameters.SearchCountRange;
import org.weldalia.ltk.generated.parameters.TransmitPowerLevelTableEntry;
import org.weldalia.ltk.generated.parameters.UHFBandCapabilities;
import org.weldalia.ltk.types.Bit;
import org.weldalia.ltk.types.SignedShort;
import org.weldalia.ltk.types.UTF8String;
import org.weldalia.ltk.types.UnsignedInteger;
import org.weldalia.ltk.types.UnsignedIntegerArray;
import org.weldalia.ltk.types.UnsignedShort;

public class FeatureSetTest {

    // Hop table 902.75/903.25 MHz, fixed table 865.7 MHz; Rx raw 10 at index 1, Tx raw 3000 at index 81.
    private static GET_READER_CAPABILITIES_RESPONSE capabilities(int modelCode, boolean hopping) {
        // Power index range 1 to 81 with one sensitivity row; the 81 matches the index of the
        // single transmit power row below.
        GeneralDeviceCapabilities general = new GeneralDeviceCapabilities(new UnsignedInteger(25882),
                new UnsignedInteger(modelCode), new UTF8String("Test reader"),
                new PowerIndexRange(new UnsignedShort(1), new UnsignedShort(81)),
                Collections.singletonList(new ReceiveSensitivityTableEntry(new UnsignedShort(1), new SignedShort((short) 10))));
        // Both tables are always supplied, so the hopping flag alone decides which one FeatureSet
        // is expected to report.
        FrequencyInformation frequencies = new FrequencyInformation(new Bit(hopping),
                Collections.singletonList(new FrequencyHopTable(new UnsignedIntegerArray(902750, 903250))),
                new FixedFrequencyTable(new UnsignedIntegerArray(865700)));
        UHFBandCapabilities band = new UHFBandCapabilities(frequencies, Collections.singletonList(
                new TransmitPowerLevelTableEntry(new UnsignedShort(81), new SignedShort((short) 3000))));
        // Search count range 1 to 8 and one custom parameter; neither test asserts on either.
        return new GET_READER_CAPABILITIES_RESPONSE(general,
                new SearchCountRange(new UnsignedShort(1), new UnsignedShort(8)),
                new RegulatoryCapabilities(new UnsignedShort(1), band),
                Collections.<Custom>singletonList(new DordavoDetailedVersion(new UTF8String("7.1"), new UTF8String("2"))));
    }

    @Test
    public void reportsModelPowerTablesAndHopFrequencies() {
        FeatureSet features = new FeatureSet(capabilities(1, true));
        assertEquals(25882, features.getCapabilityId());
        assertEquals("Test reader", features.getModelName());
        assertEquals(ReaderModel.XArray, features.getReaderModel());
        assertEquals(1, features.getMinPowerIndex());
        assertEquals(81, features.getMaxPowerIndex());
        assertEquals(1, features.getRxSensitivityTable().get(0).index.toInteger());
        // Raw sensitivity 10 is an offset from -80 dBm, so the expected value is 10 - 80 = -70.0,
        // compared exactly with delta 0.
        assertEquals(-70.0, features.getRxSensitivityTable().get(0).sensitivityInDbm, 0);
        assertEquals(81, features.getTxPowerTable().get(0).index.toInteger());
        // Raw power 3000 is in hundredths of a dBm, so 3000 / 100 = 30.0 dBm is expected.
        assertEquals(30.0, features.getTxPowerTable().get(0).powerInDbm, 0);
        // Hopping is on, so the kHz hop entries 902750 and 903250 are expected divided by 1000
        // into MHz, in table order.
        assertEquals(Arrays.asList(902.75, 903.25), features.getFrequencies());
    }

    @Test
    public void withoutHoppingReadsTheFixedTableAndAnUnknownModelIsNull() {
        FeatureSet features = new FeatureSet(capabilities(99, false));
        // Hopping is off, so only the fixed table's 865700 kHz is expected, as 865.7 MHz.
        assertEquals(Arrays.asList(865.7), features.getFrequencies());
        assertEquals(99, features.getModelCode());
        // Model code 99 matches no ReaderModel, so the model is expected as null while the raw
        // code is still reported.
        assertNull(features.getReaderModel());
    }
}
