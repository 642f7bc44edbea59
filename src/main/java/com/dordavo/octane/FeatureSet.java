package com.dordavo.octane;

import java.util.ArrayList;
import java.util.List;

import org.weldalia.ltk.generated.custom.parameters.DordavoDetailedVersion;
import org.weldalia.ltk.generated.messages.GET_READER_CAPABILITIES_RESPONSE;
import org.weldalia.ltk.generated.parameters.ReceiveSensitivityTableEntry;
import org.weldalia.ltk.generated.parameters.TransmitPowerLevelTableEntry;
import org.weldalia.ltk.types.UnsignedIntegerArray;

/// <summary>
/// Contains the feature information of a reader, populated from a reader capabilities response:
/// capability id, model, power indices, receive sensitivity and transmit power tables and frequencies.
/// </summary>
public class FeatureSet {
    /// <summary>
    /// Gets the capability ID of this reader.
    /// </summary>
    public long getCapabilityId() {
        return capabilityId;
    }

    private long capabilityId;

    /// <summary>
    /// Gets the model name of this reader.
    /// </summary>
    public String getModelName() {
        return modelName;
    }

    private String modelName;

    /// <summary>
    /// Gets the minimum power index value of this reader.
    /// </summary>
    public int getMinPowerIndex() {
        return minPowerIndex;
    }

    private int minPowerIndex;

    /// <summary>
    /// Gets the maximum power index value of this reader.
    /// </summary>
    public int getMaxPowerIndex() {
        return maxPowerIndex;
    }

    private int maxPowerIndex;
    private int minSearchCount;
    private int maxSearchCount;
    private int modelCode;
    /// <summary>
    /// Gets the model number of this reader.
    /// </summary>
    public int getModelCode() {
        return modelCode;
    }

    private ReaderModel readerModel;

    /// <summary>
    /// Gets the reader model of this reader.
    /// </summary>
    public ReaderModel getReaderModel() {
        return readerModel;
    }

    private boolean frequencyHopping;
    private CommunicationsStandardType communicationsStandard;
    private List<ReaderMode> readerModes;

    private String softwareVersion;

    private String hardwareVersion;

    /// <summary>
    /// Gets the receive sensitivity table
    /// </summary>
    public List<RxSensitivityTableEntry> getRxSensitivityTable() {
        return rxSensitivityTable;
    }

    private List<RxSensitivityTableEntry> rxSensitivityTable;

    /// <summary>
    /// Gets the list of frequencies that this reader supports.
    /// </summary>
    public List<Double> getFrequencies() {
        return frequencies;
    }

    protected List<Double> frequencies;

    /// <summary>
    /// Gets the list of TX power levels that this reader supports.
    /// </summary>
    public List<TxPowerTableEntry> getTxPowerTable() {
        return txPowerTable;
    }

    private List<TxPowerTableEntry> txPowerTable;

    /// <summary>
    /// Initializes a new instance of the <see cref="FeatureSet"/> class.
    /// </summary>
    protected FeatureSet() // Not generally available to users 
    {
    }

    /// <summary>
    /// Initializes a new instance of the <see cref="FeatureSet"/> class.
    /// </summary>
    protected FeatureSet(GET_READER_CAPABILITIES_RESPONSE readerCapsResponse) {
        this.capabilityId = readerCapsResponse.getGeneralDeviceCapabilities().getManufacturer().toLong();
        this.modelName = readerCapsResponse.getGeneralDeviceCapabilities().getModelName().toString();
        this.minPowerIndex = readerCapsResponse.getGeneralDeviceCapabilities().getPowerIndexRange().getLowest().toInteger();
        this.maxPowerIndex = readerCapsResponse.getGeneralDeviceCapabilities().getPowerIndexRange().getHighest().toInteger();
        this.minSearchCount = readerCapsResponse.getSearchCountRange().getLowest().toInteger();
        this.maxSearchCount = readerCapsResponse.getSearchCountRange().getHighest().toInteger();
        this.modelCode = readerCapsResponse.getGeneralDeviceCapabilities().getModelCode().toInteger();
        this.readerModel = ReaderModel.fromValue(modelCode);

        this.frequencyHopping = readerCapsResponse.getRegulatoryCapabilities().getUHFBandCapabilities().getFrequencyInformation().getHopping().toBoolean();
        this.communicationsStandard = CommunicationsStandardType.fromValue(readerCapsResponse.getRegulatoryCapabilities().getCommunicationsStandard().toInteger());
        this.readerModes = ReaderModesLookup.getReaderModes(this.readerModel, this.communicationsStandard);

        // Version strings come from the DordavoDetailedVersion custom parameter
        for (int i = 0; i < readerCapsResponse.getCustomList().size(); i++) {
            if (readerCapsResponse.getCustomList().get(i).getClass() == DordavoDetailedVersion.class) {
                DordavoDetailedVersion DevDescr = (DordavoDetailedVersion) readerCapsResponse.getCustomList().get(i);
                this.softwareVersion = DevDescr.getSoftwareVersion().toString();
                this.hardwareVersion = DevDescr.getHardwareVersion().toString();
            }
        }

        // Power tables and frequencies load after frequencyHopping is set, because loadFrequencies
        // branches on it.
        loadPowerTables(readerCapsResponse);
        loadFrequencies(readerCapsResponse);
    }

    private void loadFrequencies(GET_READER_CAPABILITIES_RESPONSE readerCapsResponse) {
        //Get Frequencies
        frequencies = new ArrayList<Double>();
        UnsignedIntegerArray frequencyArray;

        // With hopping, only the first hop table is used. Otherwise the fixed frequency list is
        // read.
        if (frequencyHopping)
            frequencyArray = readerCapsResponse.getRegulatoryCapabilities().getUHFBandCapabilities().getFrequencyInformation().getFrequencyHopTables().get(0).getFrequencies();
        else
            frequencyArray = readerCapsResponse.getRegulatoryCapabilities().getUHFBandCapabilities().getFrequencyInformation().getFixedFrequencyTable().getFrequencies();

        frequencies.clear();
        for (int i = 0; i < frequencyArray.size(); i++)
            frequencies.add(frequencyArray.get(i).toBigInteger().doubleValue() / 1000.0);
    }

    private void loadPowerTables(GET_READER_CAPABILITIES_RESPONSE readerCapsResponse) {
        txPowerTable = new ArrayList<TxPowerTableEntry>();
        rxSensitivityTable = new ArrayList<RxSensitivityTableEntry>();

        // Get RX sensitivity values
        rxSensitivityTable.clear();

        List<ReceiveSensitivityTableEntry> rxSenseTableEntry = readerCapsResponse.getGeneralDeviceCapabilities().getReceiveSensitivityTable();
        for (ReceiveSensitivityTableEntry anEntry : rxSenseTableEntry) {
            RxSensitivityTableEntry newRxSensitivityTableEntry = new RxSensitivityTableEntry();
            double negativeMinSensitivity = -80.0;
            // Sensitivity is measured against -80, so a raw 10 becomes -70.0.
            newRxSensitivityTableEntry.sensitivityInDbm = negativeMinSensitivity + anEntry.getSensitivity().toShort();
            newRxSensitivityTableEntry.index = anEntry.getIndex();
            rxSensitivityTable.add(newRxSensitivityTableEntry);
        }

        //Get Tx Power Table
        txPowerTable.clear();
        List<TransmitPowerLevelTableEntry> TxPlTableEntry = readerCapsResponse.getRegulatoryCapabilities().getUHFBandCapabilities().getTransmitPowerLevelTable();
        for (TransmitPowerLevelTableEntry anEntry : TxPlTableEntry) {
            TxPowerTableEntry newTxPowerTableEntry = new TxPowerTableEntry();
            // Raw power is in hundredths, so a raw 3000 becomes 30.0.
            newTxPowerTableEntry.powerInDbm = anEntry.getPower().toShort() / 100.0;
            newTxPowerTableEntry.index = anEntry.getIndex();
            txPowerTable.add(newTxPowerTableEntry);
        }
    }
}
