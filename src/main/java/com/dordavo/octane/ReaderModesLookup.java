// Skeleton: members as the first commit calls them; bodies are filled by later issues.
package com.dordavo.octane;

import java.util.List;

/** Reader modes by model and standard. */
public final class ReaderModesLookup {

	private ReaderModesLookup() {
	}

	public static List<ReaderMode> a(ReaderModel model, CommunicationsStandardType standard) {
		throw new UnsupportedOperationException("scaffold");
	}
}
