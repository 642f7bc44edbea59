package com.dordavo.octane;

import java.util.HashMap;
import java.util.Map;

/** Regulatory standard a reader runs under, with its LLRP CommunicationsStandard code. */
public enum CommunicationsStandardType {
	Unspecified(0),
	UsFccPart15(1),
	EtsiEn302208(2),
	EtsiEn300220(3),
	AustraliaLipd1W(4),
	AustraliaLipd4W(5),
	JapanAribStdT89(6),
	HongKongOfta1049(7),
	TaiwanDgtLp0002(8),
	KoreaMicArticle5_2(9);

	private final int code;

	CommunicationsStandardType(int code) {
		this.code = code;
	}

	/**
	 * Filled once when the class loads. Each code appears once, so no entry overwrites another and
	 * every constant can be found by its code.
	 */
	private static Map<Integer, CommunicationsStandardType> typesByCode = new HashMap<>();
	static {
		for (CommunicationsStandardType type : CommunicationsStandardType.values()) {
			typesByCode.put(type.code, type);
		}
	}

	/** The standard with this LLRP code; null for a code LLRP does not define. */
	public static CommunicationsStandardType fromValue(int code) {
		return typesByCode.get(code);
	}
}
