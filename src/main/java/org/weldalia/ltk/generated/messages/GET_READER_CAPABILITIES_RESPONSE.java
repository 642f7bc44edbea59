/*
 * Groups a reader's capability answer into four parts fixed at construction: general device data,
 * the search count range, regulatory data that leads on to UHF band details, and custom
 * parameters. Each getter returns the stored reference unchanged, so a null passed in comes back
 * as null.
 */
package org.weldalia.ltk.generated.messages;

import java.util.List;
import org.weldalia.ltk.generated.parameters.Custom;
import org.weldalia.ltk.generated.parameters.GeneralDeviceCapabilities;
import org.weldalia.ltk.generated.parameters.RegulatoryCapabilities;
import org.weldalia.ltk.generated.parameters.SearchCountRange;

/** A reader's answer to GET_READER_CAPABILITIES. */
public class GET_READER_CAPABILITIES_RESPONSE {

	private final GeneralDeviceCapabilities generalDeviceCapabilities;
	private final SearchCountRange searchCountRange;
	private final RegulatoryCapabilities regulatoryCapabilities;
	/**
	 * Holds the caller's list itself, not a copy, and its entries can be any Custom subclass, such
	 * as the vendor parameter classes that extend it.
	 */
	private final List<Custom> customs;

	public GET_READER_CAPABILITIES_RESPONSE(GeneralDeviceCapabilities generalDeviceCapabilities,
			SearchCountRange searchCountRange, RegulatoryCapabilities regulatoryCapabilities, List<Custom> customs) {
		this.generalDeviceCapabilities = generalDeviceCapabilities;
		this.searchCountRange = searchCountRange;
		this.regulatoryCapabilities = regulatoryCapabilities;
		this.customs = customs;
	}

	/** Custom parameters. */
	public List<Custom> getCustomList() {
		return customs;
	}

	/** General device capabilities. */
	public GeneralDeviceCapabilities getGeneralDeviceCapabilities() {
		return generalDeviceCapabilities;
	}

	/** Search count range. */
	public SearchCountRange getSearchCountRange() {
		return searchCountRange;
	}

	/** Regulatory capabilities. */
	public RegulatoryCapabilities getRegulatoryCapabilities() {
		return regulatoryCapabilities;
	}
}
