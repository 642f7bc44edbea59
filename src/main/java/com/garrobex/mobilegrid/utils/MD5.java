// Skeleton: members as the first commit calls them; bodies are filled by later issues.
package com.garrobex.mobilegrid.utils;

import java.io.File;

public class MD5 {
	public MD5(int[] seed) {
	}

	public static String calculateMD5(File file) {
		throw new UnsupportedOperationException("scaffold");
	}

	public void Init(int[] seed) {
		throw new UnsupportedOperationException("scaffold");
	}

	public void Update(short[] data, int length) {
		throw new UnsupportedOperationException("scaffold");
	}

	public short[] Final() {
		throw new UnsupportedOperationException("scaffold");
	}
}
