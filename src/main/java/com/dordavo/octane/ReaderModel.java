package com.dordavo.octane;

import java.util.HashMap;
import java.util.Map;

/**
 * Reader models, by the model code of their capabilities. The codes are numbered 1 to 4 in the
 * order below: the tree holds no vendor codes.
 */
public enum ReaderModel {
	XArray(1),
	XArrayEAP(2),
	XArrayWM(3),
	XSpan(4);

	private final int code;

	ReaderModel(int code) {
		this.code = code;
	}

	private static Map<Integer, ReaderModel> modelsByCode = new HashMap<>();
	static {
		for (ReaderModel model : ReaderModel.values()) {
			// Each code appears once, so the map holds exactly one model per code. Any code
			// outside 1 to 4 finds no entry.
			modelsByCode.put(model.code, model);
		}
	}

	/** The model with this model code; null for any other reader. */
	public static ReaderModel fromValue(int code) {
		return modelsByCode.get(code);
	}
}
