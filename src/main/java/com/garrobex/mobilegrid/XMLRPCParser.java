// Skeleton: members as the first commit calls them; bodies are filled by later issues.
package com.garrobex.mobilegrid;

public class XMLRPCParser {
	public static XMLRPCParser parse(String xml) {
		throw new UnsupportedOperationException("scaffold");
	}

	public int getParamsNum() {
		throw new UnsupportedOperationException("scaffold");
	}

	public String getParamType(int index) {
		throw new UnsupportedOperationException("scaffold");
	}

	public int getParamArraySize(int index) {
		throw new UnsupportedOperationException("scaffold");
	}

	public String getParamArrayValue(int index, int item) {
		throw new UnsupportedOperationException("scaffold");
	}

	public Object getParamValue(int index) {
		throw new UnsupportedOperationException("scaffold");
	}
}
