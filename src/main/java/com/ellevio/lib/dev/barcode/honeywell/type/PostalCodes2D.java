package com.ellevio.lib.dev.barcode.honeywell.type;

/**
 * Postal Codes 2D
 */
public enum PostalCodes2D {
	
	/**
	 * Off
	 */
	Off(0, "Off"),
	
	/**
	 * Australian Post
	 */
	AustralianPost(1, "Australian Post"),
	
	/**
	 * British Post
	 */
	BritishPost(7, "British Post"),
	
	/**
	 * Canadian Post
	 */
	CanadianPost(30, "Canadian Post"),
	
	/**
	 * Intelligent Mail Bar Code
	 */
	IntelligentMailBarCode(10, "Intelligent Mail Bar Code"),
	
	/**
	 * Japanese Post
	 */
	JapanesePost(3, "Japanese Post"),
	
	/**
	 * KIX Post
	 */
	KIXPost(4, ""),
	
	/**
	 * Planet Code
	 */
	PlanetCode(5, "Planet Code"),
	
	/**
	 * Postal-4i
	 */
	Postal4i(9, "Postal-4i"),
	
	/**
	 * Postnet
	 */
	Postnet(6, "Postnet"),
	
	/**
	 * Postnet with B and B’ Fields
	 */
	PostnetWithBFields(11, "Postnet with B and B’ Fields"),
	
	
	/**
	 * InfoMail
	 */
	InfoMail(2, "InfoMail"),
	
	/**
	 * InfoMail and British Post
	 */
	InfoMailAndBritishPost(8, "InfoMail and British Post"),
	
	/**
	 * Intelligent Mail Bar Code and Postnet with B and B’ Fields
	 */
	IntelligentMailBarCodeAndPostnetWithBFields(20, "Intelligent Mail Bar Code and Postnet with B and B’ Fields"),
	
	/**
	 * Postnet and Postal-4i
	 */
	PostnetAndPostal4i(14, "Postnet and Postal-4i"),
	
	/**
	 * Postnet and Intelligent Mail Bar Code
	 */
	PostnetAndIntelligentMailBarCode(16, "Postnet and Intelligent Mail Bar Code"),
	
	/**
	 * Postal-4i and Intelligent Mail Bar Code
	 */
	Postal4iAndIntelligentMailBarCode(17, "Postal-4i and Intelligent Mail Bar Code"),
	
	/**
	 * Postal-4i and Postnet with B and B’ Fields
	 */
	Postal4iAndPostnetWithBFields(19, "Postal-4i and Postnet with B and B’ Fields"),
	
	/**
	 * Planet and Postnet
	 */
	PlanetAndPostnet(12, "Planet and Postnet"),
	
	/**
	 * Planet and Postnet with B and B’ Fields
	 */
	PlanetAndPostnetWithBFields(18, "Planet and Postnet with B and B’ Fields"),
	
	/**
	 * Planet and Postal-4i
	 */
	PlanetAndPostal4i(13, "Planet and Postal-4i"),
	
	/**
	 * Planet and Intelligent Mail Bar Code
	 */
	PlanetAndIntelligentMailBarCode(15, "Planet and Intelligent Mail Bar Code"),
	
	/**
	 * Planet, Postnet, and Postal-4i
	 */
	PlanetPostnetAndPostal4i(21, "Planet, Postnet, and Postal-4i"),
	
	/**
	 * Planet, Postnet, and Intelligent Mail Bar Code
	 */
	PlanetPostnetAndIntelligentMailBarCode(22, "Planet, Postnet, and Intelligent Mail Bar Code"),
	
	/**
	 * Planet, Postal-4i, and Intelligent Mail Bar Code
	 */
	PlanetPostal4iAndIntelligentMailBarCode(23, "Planet, Postal-4i, and Intelligent Mail Bar Code"),
	
	/**
	 * Postnet, Postal-4i, and Intelligent Mail Bar Code
	 */
	PostnetPostal4iAndIntelligentMailBarCode(24, "Postnet, Postal-4i, and Intelligent Mail Bar Code"),
	
	/**
	 * Planet, Postal-4i, and Postnet with B and B’ Fields
	 */
	PlanetPostal4iAndPostnetWithBFields(25, "Planet, Postal-4i, and Postnet with B and B’ Fields"),
	
	/**
	 * Planet, Intelligent Mail Bar Code, and Postnet with B and B’ Fields
	 */
	PlanetIntelligentMailBarCodeAndPostnetWithBFields(26, "Planet, Intelligent Mail Bar Code, and Postnet with B and B’ Fields"),
	
	/**
	 * Postal-4i, Intelligent Mail Bar Code, and Postnet with B and B’ Fields
	 */
	Postal4iIntelligentMailBarCodeAndPostnetWithBFields(27, "Postal-4i, Intelligent Mail Bar Code, and Postnet with B and B’ Fields"),
	
	/**
	 * Planet, Postal-4i, Intelligent Mail Bar Code, and Postnet
	 */
	PlanetPostal4iIntelligentMailBarCodeAndPostnet(28, "Planet, Postal-4i, Intelligent Mail Bar Code, and Postnet"),
	
	/**
	 * Planet, Postal-4i, Intelligent Mail Bar Code, and Postnet with B and B’ Fields
	 */
	PlanetPostal4iIntelligentMailBarCodeAndPostnetWithBFields(29, "Planet, Postal-4i, Intelligent Mail Bar Code, and Postnet with B and B’ Fields"),
	
	;
	
    // //////////////////////////////////////////////////////////////////////////
    // Fields
    // //////////////////////////////////////////////////////////////////////////
	
	private int code;
	private String label;

    // //////////////////////////////////////////////////////////////////////////
    // Constructors
    // //////////////////////////////////////////////////////////////////////////

	private PostalCodes2D(int code, String label) {
		this.code = code;
		this.label = label;
	}
	
	@Override
    public String toString() {
        return label;
    }
	
}
