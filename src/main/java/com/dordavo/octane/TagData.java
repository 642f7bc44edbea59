// Skeleton: members as the first commit calls them; bodies are filled by later issues.
package com.dordavo.octane;

/** Tag memory contents (EPC, TID, read data). */
public class TagData {

	@Override
	public String toString() {
		throw new UnsupportedOperationException("scaffold");
	}
}
