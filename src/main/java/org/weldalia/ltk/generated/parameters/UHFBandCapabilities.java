/*
 * Joins a reader's frequency information with its transmit power level table; both are set in the
 * constructor and returned as given.
 */
package org.weldalia.ltk.generated.parameters;

import java.util.List;

/** UHF band capabilities: frequencies and transmit power levels. */
public class UHFBandCapabilities {

	private final FrequencyInformation frequencyInformation;
	/**
	 * Each row pairs an index with power in hundredths of a dBm, so a raw 3000 is 30.0 dBm.
	 */
	private final List<TransmitPowerLevelTableEntry> transmitPowerLevelTable;

	public UHFBandCapabilities(FrequencyInformation frequencyInformation,
			List<TransmitPowerLevelTableEntry> transmitPowerLevelTable) {
		this.frequencyInformation = frequencyInformation;
		this.transmitPowerLevelTable = transmitPowerLevelTable;
	}

	/** Frequency information. */
	public FrequencyInformation getFrequencyInformation() {
		return frequencyInformation;
	}

	/** Transmit power level table. */
	public List<TransmitPowerLevelTableEntry> getTransmitPowerLevelTable() {
		return transmitPowerLevelTable;
	}
}
