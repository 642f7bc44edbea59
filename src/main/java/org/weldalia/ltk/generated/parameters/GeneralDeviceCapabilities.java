/*
 * Holds a reader's identity (manufacturer, model code and model name) beside a power index range
 * and a receive sensitivity table. All five are set once in the constructor and returned unchanged
 * by the getters, with no checks on range or null.
 */
package org.weldalia.ltk.generated.parameters;

import java.util.List;
import org.weldalia.ltk.types.UTF8String;
import org.weldalia.ltk.types.UnsignedInteger;

/** General device capabilities of a reader. */
public class GeneralDeviceCapabilities {

	private final UnsignedInteger manufacturer;
	/**
	 * Kept as a raw number; the test expects code 1 to map to a known reader model and code 99 to
	 * none.
	 */
	private final UnsignedInteger modelCode;
	private final UTF8String modelName;
	private final PowerIndexRange powerIndexRange;
	/**
	 * The caller's list, kept as given; each row pairs an index with a raw sensitivity in dB above
	 * -80 dBm, so a raw 10 means -70 dBm.
	 */
	private final List<ReceiveSensitivityTableEntry> receiveSensitivityTable;

	public GeneralDeviceCapabilities(UnsignedInteger manufacturer, UnsignedInteger modelCode, UTF8String modelName,
			PowerIndexRange powerIndexRange, List<ReceiveSensitivityTableEntry> receiveSensitivityTable) {
		this.manufacturer = manufacturer;
		this.modelCode = modelCode;
		this.modelName = modelName;
		this.powerIndexRange = powerIndexRange;
		this.receiveSensitivityTable = receiveSensitivityTable;
	}

	/** Transmit power index range. */
	public PowerIndexRange getPowerIndexRange() {
		return powerIndexRange;
	}

	/** Capability (manufacturer) id. */
	public UnsignedInteger getManufacturer() {
		return manufacturer;
	}

	/** Model code. */
	public UnsignedInteger getModelCode() {
		return modelCode;
	}

	/** Model name. */
	public UTF8String getModelName() {
		return modelName;
	}

	/** Receive sensitivity table. */
	public List<ReceiveSensitivityTableEntry> getReceiveSensitivityTable() {
		return receiveSensitivityTable;
	}
}
