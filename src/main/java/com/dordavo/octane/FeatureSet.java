package com.dordavo.octane;

import java.util.ArrayList;
import java.util.List;

import org.weldalia.ltk.generated.custom.parameters.DordavoDetailedVersion;
import org.weldalia.ltk.generated.messages.GET_READER_CAPABILITIES_RESPONSE;
import org.weldalia.ltk.generated.parameters.FrequencyHopTable;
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
        this.capabilityId = readerCapsResponse.j().g().f();
        this.modelName = readerCapsResponse.j().i().toString();
        this.minPowerIndex = readerCapsResponse.j().f().e().b();
        this.maxPowerIndex = readerCapsResponse.j().f().f().b();
        this.minSearchCount = readerCapsResponse.k().e().b();
        this.maxSearchCount = readerCapsResponse.k().f().b();
        this.modelCode = readerCapsResponse.j().h().b();
        this.readerModel = ReaderModel.fromValue(modelCode);

        this.frequencyHopping = readerCapsResponse.m().f().e().g().f();
        this.communicationsStandard = CommunicationsStandardType.fromValue(readerCapsResponse.m().e().b());
        this.readerModes = ReaderModesLookup.getReaderModes(this.readerModel, this.communicationsStandard);

        // Version strings come from the DordavoDetailedVersion custom parameter
        for (int i = 0; i < readerCapsResponse.i().size(); i++) {
            if (readerCapsResponse.i().get(i).getClass() == DordavoDetailedVersion.class) {
                DordavoDetailedVersion DevDescr = (DordavoDetailedVersion) readerCapsResponse.i().get(i);
                this.softwareVersion = DevDescr.g().toString();
                this.hardwareVersion = DevDescr.h().toString();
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
            frequencyArray = ((FrequencyHopTable) readerCapsResponse.m().f().e().f().get(0)).e();
        else
            frequencyArray = readerCapsResponse.m().f().e().e().e();

        frequencies.clear();
        for (int i = 0; i < frequencyArray.d(); i++)
            frequencies.add(frequencyArray.b(i).c().doubleValue() / 1000.0);
    }

    private void loadPowerTables(GET_READER_CAPABILITIES_RESPONSE readerCapsResponse) {
        txPowerTable = new ArrayList<TxPowerTableEntry>();
        rxSensitivityTable = new ArrayList<RxSensitivityTableEntry>();

        // Get RX sensitivity values
        rxSensitivityTable.clear();

        List<ReceiveSensitivityTableEntry> rxSenseTableEntry = readerCapsResponse.j().j();
        int rxSenseTableEntrySize = rxSenseTableEntry.size();
        for (ReceiveSensitivityTableEntry anEntry : rxSenseTableEntry) {
            RxSensitivityTableEntry newRxSensitivityTableEntry = new RxSensitivityTableEntry();
            double negativeMinSensitivity = -80.0;
            // Sensitivity is measured against -80, so a raw 10 becomes -70.0.
            newRxSensitivityTableEntry.b = negativeMinSensitivity + anEntry.f().f();
            newRxSensitivityTableEntry.a = anEntry.e();
            rxSensitivityTable.add(newRxSensitivityTableEntry);
        }

        //Get Tx Power Table
        txPowerTable.clear();
        List<TransmitPowerLevelTableEntry> TxPlTableEntry = readerCapsResponse.m().f().f();
        int txPlTableEntrySize = TxPlTableEntry.size();
        for (TransmitPowerLevelTableEntry anEntry : TxPlTableEntry) {
            TxPowerTableEntry newTxPowerTableEntry = new TxPowerTableEntry();
            // Raw power is in hundredths, so a raw 3000 becomes 30.0.
            newTxPowerTableEntry.b = anEntry.f().f() / 100.0;
            newTxPowerTableEntry.a = anEntry.e();
            txPowerTable.add(newTxPowerTableEntry);
        }
    }
}
