/*
 * Pairs a communications standard code with the UHF band capabilities, which lead on to frequency
 * information and the transmit power level table; both are set once and returned as given.
 */
package org.weldalia.ltk.generated.parameters;

import org.weldalia.ltk.types.UnsignedShort;

/** Regulatory capabilities of a reader. */
public class RegulatoryCapabilities {

	private final UnsignedShort communicationsStandard;
	private final UHFBandCapabilities uhfBandCapabilities;

	public RegulatoryCapabilities(UnsignedShort communicationsStandard, UHFBandCapabilities uhfBandCapabilities) {
		this.communicationsStandard = communicationsStandard;
		this.uhfBandCapabilities = uhfBandCapabilities;
	}

	/** Communications standard code. */
	public UnsignedShort getCommunicationsStandard() {
		return communicationsStandard;
	}

	/** UHF band capabilities. */
	public UHFBandCapabilities getUHFBandCapabilities() {
		return uhfBandCapabilities;
	}
}
