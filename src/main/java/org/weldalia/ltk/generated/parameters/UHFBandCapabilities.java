// Skeleton: members as the first commit calls them; bodies are filled by later issues.
package org.weldalia.ltk.generated.parameters;

import java.util.List;

/** UHF band capabilities: frequencies and transmit power levels. */
public class UHFBandCapabilities {

	/** Frequency information. */
	public FrequencyInformation e() {
		throw new UnsupportedOperationException("scaffold");
	}

	/** Transmit power level table. */
	public List<TransmitPowerLevelTableEntry> f() {
		throw new UnsupportedOperationException("scaffold");
	}
}
