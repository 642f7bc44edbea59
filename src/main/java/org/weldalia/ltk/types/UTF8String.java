/*
 * Holds one immutable String; toString returns it unchanged, even null.
 */
package org.weldalia.ltk.types;

/** LLRP utf8v. */
public class UTF8String {

	private final String value;

	public UTF8String(String value) {
		this.value = value;
	}

	@Override
	public String toString() {
		return value;
	}
}
