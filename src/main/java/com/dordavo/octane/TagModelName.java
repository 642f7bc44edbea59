// Skeleton: members as the first commit calls them; bodies are filled by later issues.
package com.dordavo.octane;

/** Tag chip models. */
public enum TagModelName {
	Other,
	Monza4QT,
	Monza4U,
	Monza4E,
	Monza4D,
	Monza5,
	Monza5U,
	MonzaX_2K_Dura,
	MonzaX_8K_Dura,
	MonzaR6,
	MonzaR6_P,
	MonzaS6_C,
	MonzaR6_A;

	/** The model with this TID model number. */
	public static TagModelName fromValue(int value) {
		throw new UnsupportedOperationException("scaffold");
	}
}
