package com.dordavo.octane;

import java.util.ArrayList;
import java.util.List;

/** Reader modes by model and standard. */
public final class ReaderModesLookup {

	private ReaderModesLookup() {
	}

	/**
	 * The modes a model offers under a standard. ReaderMode names no mode and the tree holds no
	 * table of modes, so every model and standard gets an empty list.
	 */
	public static List<ReaderMode> getReaderModes(ReaderModel model, CommunicationsStandardType standard) {
		// A new list on every call, so a caller can add to it without changing another caller's
		// list.
		return new ArrayList<ReaderMode>();
	}
}
