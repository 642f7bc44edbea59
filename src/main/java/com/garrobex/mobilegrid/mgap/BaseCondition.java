// Skeleton: members as the first commit calls them; bodies are filled by later issues.
package com.garrobex.mobilegrid.mgap;

public class BaseCondition {

	// Forgets the scans the conditions' filter has seen. No condition keeps such a filter yet (the
	// MGAP conditions are a later issue), so there is nothing to forget; a scanner connecting
	// (MobileGrid handler 113, state 3) calls this through MgapEngine.resetScanCounter.
	public static void resetFilter() {
	}
}
