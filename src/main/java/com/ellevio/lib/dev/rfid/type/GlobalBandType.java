package com.ellevio.lib.dev.rfid.type;

/**
 * 지역별 대역폭 타입에 대해 정의한다.
 * 
 *
 */
public enum GlobalBandType {

	/**
	 * 알 수 없음(Unkonwn)
	 */
	Unknown(-1, "Unknown"),

	/**
	 * 한국
	 */
	Korea(0x00, "Korea"),

	/**
	 * 유럽
	 */
	Europe(0x01, "Europe"),
	
	/**
	 * 북미
	 */
	NorthAmerica(0x02, "North America"),
	
	/**
	 * 중국
	 */
	China(0x03, "China"),
	
	/**
	 * 대만
	 */
	Taiwan(0x04, "Taiwan"),
	
	/**
	 * 브라질
	 */
	Brazil(0x05, "Brazil"),

	/**
	 * 말레이시아
	 */
	Malaysia(0x06, "Malaysia"),
	
	/**
	 * 홍콩
	 */
	Hongkong(0x07, "Hongkong"),
	
	/**
	 * 일본 (1W)
	 */
	Japan1W(0x08, "Japan (1W)"),
	
	/**
	 * 일본(250mW)
	 */
	Japan250mW(0x09, "Japan (250mW)"),
	
	/**
	 * 인도
	 */
	India(0x0A, "India"),

	/**
	 * 인도네시아
	 */
	Indonesia(0x0B, "Indonesia"),

	/**
	 * 일본(125mW)
	 */
	Japan125mW(0x0C, "Japan (125mW)"),

	/**
	 * 이스라엘
	 */
	Israel(0x0D, "Israel"),

	/**
	 * 호주
	 */
	Australia(0x0E, "Australia"),

	/**
	 * 뉴질랜드
	 */
	Newzealand(0x0F, "Newzealand"),

	/**
	 * 필리핀
	 */
	Philippines(0x10, "Philippines"),

	/**
	 * 싱가폴
	 */
	Singapore(0x11, "Singapore"),

	/**
	 * 태국
	 */
	Thailand(0x12, "Thailand"),

	/**
	 * 우루과이
	 */
	Uruguay(0x13, "Uruguay"),

	/**
	 * 베트남
	 */
	Vietnam(0x14, "Vietnam"),
	
	/**
	 * 남아프리카공화국
	 */
	SouthAfrica(0x15, "South Africa");
	
	/**
	 * Unknown is -1, outside the 0x00..0x15 range. Every other code equals ordinal() - 1, so
	 * inserting a constant shifts that relation.
	 */
	private final int code;
	private final String description;
	
	private GlobalBandType(int code, String description) {
		this.code = code;
		this.description = description;
	}
	
	/**
	 * Returns the display description, for example "Japan (1W)", not the constant name.
	 */
	@Override
	public String toString() {
		return description;
	}
}
