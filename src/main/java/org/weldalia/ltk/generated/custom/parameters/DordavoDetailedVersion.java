/*
 * Carries a software and a hardware version string as an immutable vendor custom parameter,
 * identified like its siblings by the static vendor number v and subtype u. The constructor stores
 * both references as given, null included, and the getters return them unchanged.
 */
package org.weldalia.ltk.generated.custom.parameters;

import org.weldalia.ltk.generated.parameters.Custom;
import org.weldalia.ltk.types.UTF8String;
import org.weldalia.ltk.types.UnsignedInteger;

/** Vendor custom parameter; LLRPKnownCustom matches it by the pair (v, u) = (vendor, subtype). */
public class DordavoDetailedVersion extends Custom {

	public static final UnsignedInteger v = new UnsignedInteger(25882);
	public static final UnsignedInteger u = new UnsignedInteger(8);

	private final UTF8String softwareVersion;
	private final UTF8String hardwareVersion;

	public DordavoDetailedVersion(UTF8String softwareVersion, UTF8String hardwareVersion) {
		this.softwareVersion = softwareVersion;
		this.hardwareVersion = hardwareVersion;
	}

	/** Software version. */
	public UTF8String getSoftwareVersion() {
		return softwareVersion;
	}

	/** Hardware version. */
	public UTF8String getHardwareVersion() {
		return hardwareVersion;
	}
}
