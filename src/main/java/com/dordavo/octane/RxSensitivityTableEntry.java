// Skeleton: members as the first commit calls them; bodies are filled by later issues.
package com.dordavo.octane;

import org.weldalia.ltk.types.UnsignedShort;

/** Receive sensitivity table row: a = LTK index, b = sensitivity in dBm. */
public class RxSensitivityTableEntry {

	public UnsignedShort a;
	public double b;
}
