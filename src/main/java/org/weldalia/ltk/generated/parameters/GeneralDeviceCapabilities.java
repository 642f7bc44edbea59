// Skeleton: members as the first commit calls them; bodies are filled by later issues.
package org.weldalia.ltk.generated.parameters;

import java.util.List;
import org.weldalia.ltk.types.UTF8String;
import org.weldalia.ltk.types.UnsignedInteger;

/** General device capabilities of a reader. */
public class GeneralDeviceCapabilities {

	/** Transmit power index range. */
	public PowerIndexRange f() {
		throw new UnsupportedOperationException("scaffold");
	}

	/** Capability (manufacturer) id. */
	public UnsignedInteger g() {
		throw new UnsupportedOperationException("scaffold");
	}

	/** Model code. */
	public UnsignedInteger h() {
		throw new UnsupportedOperationException("scaffold");
	}

	/** Model name. */
	public UTF8String i() {
		throw new UnsupportedOperationException("scaffold");
	}

	/** Receive sensitivity table. */
	public List<ReceiveSensitivityTableEntry> j() {
		throw new UnsupportedOperationException("scaffold");
	}
}
