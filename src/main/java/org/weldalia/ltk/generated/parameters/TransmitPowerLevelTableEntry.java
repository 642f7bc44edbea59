// Skeleton: members as the first commit calls them; bodies are filled by later issues.
package org.weldalia.ltk.generated.parameters;

import org.weldalia.ltk.types.SignedShort;
import org.weldalia.ltk.types.UnsignedShort;

/** Transmit power level table row. */
public class TransmitPowerLevelTableEntry {

	/** Index. */
	public UnsignedShort e() {
		throw new UnsupportedOperationException("scaffold");
	}

	/** Power in hundredths of a dBm. */
	public SignedShort f() {
		throw new UnsupportedOperationException("scaffold");
	}
}
