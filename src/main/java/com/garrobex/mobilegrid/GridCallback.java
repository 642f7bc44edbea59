/*
 * Callbacks a grid view uses to report edits and popup key presses and to read or set per-cell
 * text, color, font style and image.
 */
package com.garrobex.mobilegrid;

import android.graphics.drawable.Drawable;

public interface GridCallback{
	void onEditFinish(int i, int j, String string);
	void onKeyDownPopup(int dpad_what);
	//
	void setCellColor(int row, int col, int color);
	void setCellFontStyle(int row, int col, int style);
	void setCellText(String text, int row, int col);
	Drawable getCellImage(int row, int col);
	String[] getRow(int row);
	String getCellText(int row, int col);
	int getCellColor(int row, int col);
	int getCellFontStyle(int row, int col);
	
	int getTop();
}
