// Skeleton: members as the first commit calls them; bodies are filled by later issues.
package com.garrobex.sionfclib;

public interface SetParamInterface {
	void clearMifareKeyMap();

	void loadMifareKeyAForSector(int sectornum, int keynum);
}
