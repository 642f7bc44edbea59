package com.garrobex.sionfclib;

/** MIFARE key settings: which key slot authenticates which sector. */
public interface SetParamInterface {
	void clearMifareKeyMap();

	void loadMifareKeyAForSector(int sectornum, int keynum);
}
