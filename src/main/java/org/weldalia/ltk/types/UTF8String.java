// Skeleton: members as the first commit calls them; bodies are filled by later issues.
package org.weldalia.ltk.types;

/** LLRP utf8v. */
public class UTF8String {

	@Override
	public String toString() {
		throw new UnsupportedOperationException("scaffold");
	}
}
