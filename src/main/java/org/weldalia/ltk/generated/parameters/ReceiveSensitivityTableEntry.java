// Skeleton: members as the first commit calls them; bodies are filled by later issues.
package org.weldalia.ltk.generated.parameters;

import org.weldalia.ltk.types.SignedShort;
import org.weldalia.ltk.types.UnsignedShort;

/** Receive sensitivity table row. */
public class ReceiveSensitivityTableEntry {

	/** Index. */
	public UnsignedShort e() {
		throw new UnsupportedOperationException("scaffold");
	}

	/** Sensitivity in dB above -80 dBm. */
	public SignedShort f() {
		throw new UnsupportedOperationException("scaffold");
	}
}
