// Skeleton: members as the first commit calls them; bodies are filled by later issues.
package org.weldalia.ltk.generated.messages;

import java.util.List;
import org.weldalia.ltk.generated.parameters.Custom;
import org.weldalia.ltk.generated.parameters.GeneralDeviceCapabilities;
import org.weldalia.ltk.generated.parameters.RegulatoryCapabilities;
import org.weldalia.ltk.generated.parameters.SearchCountRange;

/** A reader's answer to GET_READER_CAPABILITIES. */
public class GET_READER_CAPABILITIES_RESPONSE {

	/** Custom parameters. */
	public List<Custom> i() {
		throw new UnsupportedOperationException("scaffold");
	}

	/** General device capabilities. */
	public GeneralDeviceCapabilities j() {
		throw new UnsupportedOperationException("scaffold");
	}

	/** Search count range. */
	public SearchCountRange k() {
		throw new UnsupportedOperationException("scaffold");
	}

	/** Regulatory capabilities. */
	public RegulatoryCapabilities m() {
		throw new UnsupportedOperationException("scaffold");
	}
}
