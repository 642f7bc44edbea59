package com.dordavo.octane;

import java.util.HashMap;
import java.util.Map;

/**
 * Tag chip models, by TID word 1 (EPC Gen2 TID: the low 4 bits of the mask designer id, then the
 * 12-bit tag model number). Under the E280 header the designer id is 0x001, so each code is
 * 0x1000 plus a model number; the tree holds no model numbers, so they run 1 to 12 in the order
 * below. Other stands for any other value.
 */
public enum TagModelName {
	Other(0),
	Monza4QT(0x1001),
	Monza4U(0x1002),
	Monza4E(0x1003),
	Monza4D(0x1004),
	Monza5(0x1005),
	Monza5U(0x1006),
	MonzaX_2K_Dura(0x1007),
	MonzaX_8K_Dura(0x1008),
	MonzaR6(0x1009),
	MonzaR6_P(0x100A),
	MonzaS6_C(0x100B),
	MonzaR6_A(0x100C);

	private final int value;

	TagModelName(int value) {
		this.value = value;
	}

	/**
	 * Built once at class load. Other's 0 is in the map too, so fromValue(0) finds Other directly.
	 */
	private static Map<Integer, TagModelName> modelsByValue = new HashMap<>();
	static {
		for (TagModelName model : TagModelName.values()) {
			modelsByValue.put(model.value, model);
		}
	}

	/** The model with this TID model number; Other for a value no model has. */
	public static TagModelName fromValue(int value) {
		TagModelName model = modelsByValue.get(value);
		// An unknown value falls back to Other and never to null, so callers need no null check.
		return (model == null) ? Other : model;
	}
}
