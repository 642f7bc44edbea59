/*
 * Wraps a grid in one object that keeps three parts in step: GridManager holds the cell data,
 * Scroll draws it and raises edit and key events, and PersistentDataStorage optionally mirrors
 * writes. Callers address the view with row 0 as the header row, so most accessors subtract one
 * before reaching GridManager. setText and the loadDb fill pass data-row indices as they stand.
 * Row and column changes go to the manager first, then to Scroll, then to the mirror when it is
 * enabled. Scroll calls back through GridCallback, and those events are posted to the Handler
 * given to setHandler.
 */
package com.garrobex.mobilegrid;

import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;

import java.util.ArrayList;

/**
 * Implements GridCallback so the Scroll built in the constructor can report finished edits and
 * popup keys back here.
 */
public class GridMagic implements GridCallback
{
	/**
	 * Holds the cell data. Its getRowNumber count drives the current row and the size of the
	 * Scroll layout.
	 */
	GridManager mGridManager;
	
	/**
	 * Receives headers, cell writes and row changes only while m_bPersStorageEnable is true.
	 */
	PersistentDataStorage mPersStorage = new PersistentDataStorage();
	Context mContext = null;
	Scroll m_Scroll = null;
	/**
	 * Header names as stored, which may still carry surrounding double quotes; getColumnPos
	 * accepts either form.
	 */
	String[] mHeaders = null;
	/**
	 * Quote-stripped copy of mHeaders, returned by getRow(0) as the header row the view shows.
	 */
	String[] mHeadersInGrid = null;
	
	Window window = null;
	
	/**
	 * Starts at 1 and is reset to 1 by addRow and setColCount; loadDb writes the row number into
	 * column 0.
	 */
	private int m_iCurrentCol = 1;
	private int m_iCurrentRow = 0;

	private String mGridName = "";
	
	private Handler m_Handler = null;

	/**
	 * Stays false when open() on the storage fails, so a failed enable leaves mirroring off.
	 */
	private boolean m_bPersStorageEnable = false;
	
	/**
	 * Clears the manager before setting the column count, and fills the headers with empty strings
	 * so header lookups before a load see no nulls.
	 */
	public GridMagic(Context c, int px_width, int cols)
	{
		mGridManager = new GridManager();
		mContext = c;

		mGridManager.clearData();
		mGridManager.setColumnNumber(cols);

		mHeaders = new String[cols];
		for (int i = 0; i < cols; i++)			
			mHeaders[i] = new String("");
		
		m_Scroll = new Scroll(c, px_width, cols, this);
	}
	
	/**
	 * A grid that opens with zero rows is closed again and reported as false, so only a non-empty
	 * grid becomes current. Scroll is sized to rowCount + 1 so row 0 can show the headers, and the
	 * mirror's session offset is the last data row (rowCount - 1).
	 */
	public boolean load(String listname)
	{
		boolean bOk = false;
		bOk = mGridManager.openGrid(listname, false);
		if (bOk)
		{
			if (mGridManager.getRowNumber() == 0)
			{
				MobileGrid.gLogger.putt("loaded grid has %d rows, close it\n", mGridManager.getRowNumber());
				mGridManager.closeGrid();
				return false;
			}
			
			mGridName = listname;
			
			mHeaders = mGridManager.getHeaders();
			
			mHeadersInGrid = new String[mHeaders.length];
			
			for (int i = 0; i < mHeaders.length; i++)
				mHeadersInGrid[i] = new String(mHeaders[i].replace("\"", ""));

			MobileGrid.gLogger.putt("loaded grid has %d rows\n", mGridManager.getRowNumber());
			m_Scroll.initGrid(mGridManager.getRowNumber() + 1, mGridManager.getColumnNumber());

			m_iCurrentRow = mGridManager.getRowNumber();
			
			if (m_bPersStorageEnable)
			{
				mPersStorage.setHeaders(mHeaders);
				mPersStorage.setSessionOffset(m_iCurrentRow - 1);
			}

			m_Scroll.invalidate();
		}
		
		return bOk;
	}

	/**
	 * Returns false only when the database cannot be opened; a null cursor still returns true with
	 * nothing added.
	 */
	public boolean loadDb(String path, String sqlite_template, String sql_statement, String params, int offset)
	{
		MobileGrid.gLogger.putt("GridMagic.loadDb: %s\n", path);
		SQLiteHelper mSqliteHelper = new SQLiteHelper(path, false, true);
        if (mSqliteHelper.isOpened())
        {
            Cursor c = mSqliteHelper.selectCursor(sqlite_template, sql_statement, params, false);
            if (c != null)
            {
                int cols = c.getColumnCount();
                // New rows are appended after the current row count, so with 4 rows already loaded
                // the first cursor record goes to data row 4 and is numbered 5 in column 0.
                int rows = m_iCurrentRow;

                c.moveToFirst();
                // The transaction wraps every per-cell write. setText is called with bLead false
                // so Scroll is not recalculated per cell; one recalculateGrid follows the loop.
                mGridManager.beginTransaction();
                do
                {
                    addRow();

                    setText(rows, 0, String.valueOf(rows + 1), false);

                    for (int i = 0; i < cols; i ++)
                    {
                        // Cursor column i lands in grid column i + offset and is colored opaque
                        // red (ARGB 0xffff0000); with offset 1, cursor column 0 fills grid column
                        // 1.
                        setText(rows, i + offset, c.getString(i), false);
                        mGridManager.setColor(rows, i + offset, 0xffff0000);
                    }

                    rows ++;
                } while (c.moveToNext());
                mGridManager.endTransaction();

                m_Scroll.recalculateGrid();
                m_Scroll.invalidate();
                c.close();
            }
            else
            {
                return true;
            }
        }
        else
        	return false;
		
		return true;
	}
	
	private void prepareHeadersInGrid()
	{
		mHeadersInGrid = new String[mHeaders.length];
		
		for (int i = 0; i < mHeaders.length; i++)
			mHeadersInGrid[i] = new String(mHeaders[i].replace("\"", ""));
	}
	
	/**
	 * createTables and the Scroll reset run whether or not openGrid succeeded; only the grid name
	 * depends on bOk. Scroll is left with one row, which is the header row.
	 */
	public boolean createGrid(String listname)
	{
		boolean bOk = false;
		bOk = mGridManager.openGrid(listname, true);
		
		m_Scroll.removeRows();
		m_Scroll.addRow();
		
		m_iCurrentRow = mGridManager.getRowNumber();
		
		if (bOk)
		{
			mGridName = listname;
		}

		mGridManager.createTables(true, true, true);
		m_Scroll.invalidate();
		
		return bOk;
	}

	public boolean copyRows(int start_row, int finish_row, String destination) {
		return mGridManager.copyRows(start_row, finish_row, destination);
	}
	
	/**
	 * Scrolls back to column 0 before clearing, then takes the current row from the manager's row
	 * count after the clear.
	 */
	public void clearGrid()
	{
		m_Scroll.scrollToCol(0);
		
		mGridName = "";
		mGridManager.clearData();
		
		m_iCurrentCol = 1;
		m_iCurrentRow = mGridManager.getRowNumber();

		if (m_bPersStorageEnable)
			mPersStorage.updateSessionOffsetRow();
	}

	public void setHandler(Handler handler)
	{
		m_Handler = handler;
	}

	/**
	 * Leaves out the first header. For headers {"#","Name","Qty"} it returns {"Name","Qty"}, and
	 * with fewer than two headers it returns null.
	 */
	public String[] getHeaders()
	{
		if (mHeaders == null || mHeaders.length < 2) return null;
		
		String[] ret = new String[mHeaders.length - 1];
		for (int i = 0; i < mHeaders.length - 1; i ++)
			ret[i] = new String(mHeaders[i+1]);
			
		return ret.clone();
	}

	/**
	 * Matches the header as given or wrapped in double quotes, so "Name" finds a stored
	 * "\"Name\"". Unlike getColumnByName it does not skip null entries.
	 */
	public int getColumnPos(String hdr) {

		if (mHeaders == null)
			return -1;

		for (int i = 0; i < mHeaders.length; i ++)
		{
			if (mHeaders[i].contentEquals(hdr) || mHeaders[i].contentEquals("\"" + hdr + "\""))
				return i;
		}
		return -1;
	}
	
	/**
	 * Replaces all headers with empty strings and rebuilds the Scroll layout for the existing rows
	 * plus the header row.
	 */
	public void setColCount(int cols)
	{
		mHeaders = new String[cols];
		mHeadersInGrid = new String[cols];

		for (int i = 0; i < cols; i++)
		{
			mHeaders[i] = new String("");
			mHeadersInGrid[i] = new String("");
		}
		
		mGridManager.setColumnNumber(cols);
		m_Scroll.initGrid(mGridManager.getRowNumber() + 1, cols);
		
		m_iCurrentCol = 1;
	}
	
	public void scrollToLastRow()
	{
		m_Scroll.scrollToRow(getRowCount());
	}
	
	/**
	 * A null text is stored as "", and the quote-stripped copy is rebuilt so row 0 of the view
	 * shows the new name.
	 */
	public void setHeader(int hdr_num, String hdr_text)
	{
		MobileGrid.gLogger.putt("setHeader: %d (%s)\n", hdr_num, hdr_text);
		if (hdr_text == null) hdr_text = "";
		
		mHeaders[hdr_num] = new String(hdr_text);
		prepareHeadersInGrid();
		
		mGridManager.setHeader(hdr_num, hdr_text);
	}
	
	public void resetHeader()
	{
		mHeaders = null;
		mGridManager.resetHeader();
	}
	
	public void setColumnHidden(String hdr_text, boolean mHidden)
	{
		int col = getColumnByName(hdr_text);
		if (col != -1)
			m_Scroll.setColumnHidden(col, mHidden);
	}

	public void setRowHidden(int row, boolean hide)
	{
		MobileGrid.gLogger.putt("setRowHidden: %d\n", row);
		m_Scroll.setRowHidden(row, hide);
	}
	
	/**
	 * Exact match only; a header stored with quotes is not found by its bare name here.
	 */
	private int getColumnByName(String hdr_text)
	{
		if (mHeaders == null || hdr_text == null) return -1;
		
		for (int i = 0; i < mHeaders.length; i++)
			if (mHeaders[i] != null && mHeaders[i].contentEquals(hdr_text))
				return i;
		
		return -1;
	}
	
	public int getRowCount()
	{
		return mGridManager.getRowNumber();
	}
	
	public int getColCount()
	{
		return mGridManager.getColumnNumber();
	}
	
	public String getText(int row, int col)
	{
		return mGridManager.getData(row, col);
	}
	
	/**
	 * row is a data-row index passed straight to the manager; Scroll is recalculated at row + 1
	 * because its row 0 is the header. Bulk callers pass bLead false and recalculate once at the
	 * end.
	 */
	public void setText(int row, int col, String text, boolean bLead)
	{ 
		MobileGrid.gridLogger.putt("setText data = %s\n",text);
		MobileGrid.gLogger.putt("setText: %s at %d:%d, %s\n", text, row, col, (bLead ? "recal" : "don't recalc"));
		mGridManager.setData(row, col, text);
		if(bLead)
		{
			m_Scroll.recalculateColumn(row + 1, col); 
			m_Scroll.invalidate();
		}
			
		if(m_bPersStorageEnable) 
            mPersStorage.setData(row, col, text);
	}

	public void setRow(int row, int col, String[] aText)
	{ 
		MobileGrid.gLogger.putt("setRow at %d\n", row);
		if (aText != null && aText.length > 0)
		{
			for (String s : aText)
				MobileGrid.gridLogger.putt("setRow data = %s\n", s);
		}
		
		mGridManager.setRow(row, col, aText);
		m_Scroll.recalculateRow(row);
		m_Scroll.invalidate();
		
		// Advances the current column past the written values: three values written from column 1
		// leave it at column 3.
		m_iCurrentCol += aText.length - 1;
		
		MobileGrid.gLogger.putt("setRow [END]\n");
	}

	public void setImage(int row, int col, String path)
	{
		MobileGrid.gLogger.putt("setImage: %s at %d:%d\n", path, row, col);
		mGridManager.setImage(row, col, path);
		m_Scroll.recalculateColumn(row + 1, col);
		m_Scroll.invalidate();
	}

	public void setParam(String key, String value)
	{ 
		MobileGrid.gridLogger.putt("setParam %s =%s\n",key,value);
		MobileGrid.gLogger.putt("setParam: %s = %s\n", key, value);
		
		mGridManager.setParam(key, value);
	}
	
	public int getSelectedRow()
	{
		return m_Scroll.getSelectedRow();
	}

	public int getSelectedCol() { return m_Scroll.getSelectedCol(); }
	
	public void setSelectedRow(int n)
	{
		m_Scroll.setSelectedRow(n);
		m_Scroll.invalidate();
	}
	
	public String getImage(int row, int col)
	{
		Log.d("MGA", "getImage: " + row + ":" + col);
		return mGridManager.getImage(row, col);
	}
	
	public String getCurrentListname()
	{
		return mGridName;
	}
	
	public void setCurrentListname(String listname)
	{
		mGridName = listname;
	}
	
	public void setTextSize(int size)
	{
		m_Scroll.setTextSize(size);
	}

	/**
	 * When the manager reports no empty row (-1), the row count is returned, which is the index
	 * one past the last data row.
	 */
	public int getEmptyRow() {
		int empty_row = mGridManager.getEmptyRow();
		if (empty_row == -1)
			empty_row = mGridManager.getRowNumber();
		
		return empty_row;
	}
	
	/**
	 * After the manager, Scroll and mirror each gain a row, focus moves to column 1 of the new
	 * last row and the view scrolls there.
	 */
	public void addRow()
	{
		MobileGrid.gLogger.putt("addRow\n");
		mGridManager.addRow();
		m_Scroll.addRow();

		if (m_bPersStorageEnable)
		    mPersStorage.addRow();
		
		m_iCurrentCol = 1;
		m_iCurrentRow = mGridManager.getRowNumber();
		MobileGrid.gLogger.putt("currentRow: %d\n",m_iCurrentRow);
		m_Scroll.setFocusedCol(m_iCurrentCol);
		m_Scroll.setFocusedRow(m_iCurrentRow);
		
		scrollToLastRow();
		MobileGridApp.getUsedMemorySize();
		MobileGrid.gLogger.putt("addRow [END]\n");
	}

	/**
	 * row_num is a view row: the manager and mirror remove row_num - 1 while Scroll removes
	 * row_num. The current row is clamped so it never exceeds the new row count.
	 */
	public void deleteRow(int row_num)
	{
		MobileGrid.gLogger.putt("deleteRow %d\n", row_num);
		mGridManager.removeRow(row_num - 1);
        if (m_bPersStorageEnable)
            mPersStorage.removeRow(row_num - 1);

		if (m_iCurrentRow >= mGridManager.getRowNumber())
			m_iCurrentRow = mGridManager.getRowNumber();
			
		m_Scroll.removeRow(row_num);
		m_Scroll.invalidate();

		MobileGrid.gLogger.putt("deleted\n");
	}
	
	/**
	 * The manager takes all values in one call and Scroll grows by values.size() rows.
	 */
	public void addBatch(ArrayList<String> values)
	{
		mGridManager.setBatch(values);
		m_Scroll.addRows(values.size());
	}	
	
	public int getCurrentRow()
	{
		return m_iCurrentRow;
	}
	
	public void setCurrentRow(int row)
	{
		m_iCurrentRow = row;
		MobileGrid.gLogger.putt("setCurrentRow:%d\n",m_iCurrentRow);
		m_Scroll.setFocusedRow(m_iCurrentRow);
	}

	public void setCurrentCol(int col)
	{
		m_iCurrentCol = col;
		m_Scroll.setFocusedCol(m_iCurrentCol);
	}
	
	public int getCurrentCol()
	{
		return m_iCurrentCol;
	}
	
	/**
	 * Keeps the headers and the Scroll rows; only the name is cleared and the manager is closed.
	 */
	public void close()
	{
		mGridName = "";
		mGridManager.closeGrid();

		if (m_bPersStorageEnable)
			mPersStorage.updateSessionOffsetRow();
	}
	
	public void refresh()
	{
		m_Scroll.recalculateGrid();
	}
	
	public void allowEditing(boolean bEdit)
	{
		m_Scroll.allowEditing(bEdit);
	}
	
	public boolean isInEditMode()
	{
		return m_Scroll.isInEditMode();
	}
	
	public void insertIntoEditCell(String text)
	{ 
		MobileGrid.gridLogger.putt("insertIntoEditCell data = %s\n",text);
		m_Scroll.insertIntoEditCell(text);	
	}
	
	public void stopEdit()
	{
		m_Scroll.stopEdit();
	}

	public void setIM(InputMethodManager im)
	{
		m_Scroll.iMgr = im;
	}
	
	public void setColumnsAutosize(Boolean b)
	{
	}
	
	public View getView()
	{
		return m_Scroll;
	}
	
	public void setTitleHeight(int height)
	{
		m_Scroll.setTitleHeight(height);
	}
	
	public void setWindow(Window Window)
	{
		window = Window;
	}

	/**
	 * Row 0 returns the raw header text while headers exist; other rows read data row row - 1 and
	 * give "" when the manager returns no row.
	 */
	public String getCellText(int row, int col)
	{
		if (row == 0 && mHeaders != null)
			return mHeaders[col];
		
		String[] data_row = mGridManager.getRow(row - 1);
		if (data_row == null) return "";
		
		return data_row[col];
	}

	public String[] getRow(int row_num)
	{
		if (row_num == 0 && mHeadersInGrid != null) return mHeadersInGrid;
		
		if (row_num > 0)
			return mGridManager.getRow(row_num - 1);
		else
			return null;
	}
	
	/**
	 * The header row and column 0 never get an icon. Otherwise the stored path picks one by
	 * extension, case-insensitively: ".png" or ".svg" gives the signature drawable, ".jpg" the
	 * camera drawable, and paths of three characters or fewer give none.
	 */
	public Drawable getCellImage(int row, int col)
	{
		Drawable dr = null;
		
		if (row == 0 || col == 0)
			return dr;
		
		String path = mGridManager.getImage(row - 1, col); 
		if (path != null && path.length() > 3)
		{
			String P = path.toLowerCase();
			if (P.endsWith(".png") || P.endsWith(".svg"))
				dr = (Drawable) mContext.getResources().getDrawable(R.drawable.signature);
			else
				if (P.endsWith(".jpg"))
					dr = (Drawable) mContext.getResources().getDrawable(R.drawable.camera);
				else
					dr = null;
		}
		
		return dr;
	}

	/**
	 * Takes a view row and stores at data row row - 1, the reverse of setText, which takes a data
	 * row.
	 */
	public void setCellText(String text, int row, int column)
	{
		MobileGrid.gridLogger.putt("setCellText data = %s\n", text);
		mGridManager.setData(row - 1, column, text);

		m_Scroll.recalculateColumn(row - 1, column); 
		m_Scroll.invalidate();
		
		if(m_bPersStorageEnable) 
            mPersStorage.setData(row-1, column, text);
	}
	
	/**
	 * Needs setWindow to have been called and the window to contain LinearLayout01. Returns that
	 * view's y position on screen.
	 */
	public int getTop()
	{
		int[]	location = new int[2];
		
		View v = window.findViewById(R.id.LinearLayout01);
		v.getLocationOnScreen(location);
		
		return location[1];
	}

	/**
	 * Returns only the first matching row with all columns, or null when the manager returns null.
	 */
	public String[] selectRow(String where_condition)
	{
		ArrayList<String[]> res = null;
		res = mGridManager.selectRows("*", where_condition);

		String[] result_set = null;

		if (res != null)
			result_set = res.get(0);
		
		return result_set;
	}
	
	public ArrayList<String[]> selectRows(String what_columns, String where_condition)
	{
		ArrayList<String[]> res = null;
		if ((res = mGridManager.selectRows(what_columns, where_condition)) != null)
			return res;
		else
			return null;
	}

	// Doubles single quotes so a value can be placed inside a quoted SQL literal
	private static String escapeSql(String value)
	{
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * Looks up column N of the rows whose column equals value, searching from rowid start_pos when
	 * it is positive. It then counts the rows with a smaller N, giving a zero-based position: if
	 * the first match has N=12 and 7 rows have N<12, the result is 7. Backward uses the last match
	 * instead. It returns -1 when nothing is found.
	 */
	public int findValue(String value, String column_num_str, int start_pos, boolean backward)
	{
		int ret = -1;
	  
		ArrayList<String[]> res = null;
		String[] left_hand_and_result = null;

		MobileGrid.gLogger.putt("GridMagic.findValue\n");
		if (start_pos > 0)
			res = mGridManager.selectRows("N", column_num_str + "='" + escapeSql(value) +"' AND rowid>= " + start_pos);
		else
			res = mGridManager.selectRows("N", column_num_str + "='" + escapeSql(value) +"'");

		if (res != null)
		{
			left_hand_and_result = res.get(0);
			MobileGrid.gLogger.putt("found N=%s\n", left_hand_and_result[0]);

			if (backward)
			{
				MobileGrid.gLogger.putt("back order\n");
				left_hand_and_result = res.get(res.size() - 1);
				String left_hand = left_hand_and_result[0];
				res = mGridManager.selectRows("count(*)", "N<" + left_hand);
				MobileGrid.gLogger.putt("N=%s found at position %s\n", left_hand, res.get(0)[0]);
				ret = Integer.parseInt(res.get(0)[0]);
			}
			else
			{
				left_hand_and_result = res.get(0);
				String left_hand = left_hand_and_result[0];
				res = mGridManager.selectRows("count(*)", "N<" + left_hand);
				MobileGrid.gLogger.putt("N=%s found at position %s\n", left_hand, res.get(0)[0]);
				ret = Integer.parseInt(res.get(0)[0]);
			}
		}
		return ret;
	}

	/**
	 * bCount returns how many rows match. Otherwise the first or last matching rowid is turned
	 * into a zero-based index, so rowid 5 gives 4.
	 */
	public int getValueFromGrid(String value, String col_name, boolean bToFind_last, boolean bCount)
	{
		int ret = -1;
		ArrayList<String[]> res = mGridManager.selectRows("rowid", col_name + "='" + escapeSql(value) +"'");

		if (res != null)
		{
			if (bCount)					{ return res.size(); }
			else if (bToFind_last)		{ ret = (Integer.parseInt(res.get(res.size() - 1)[0]))-1; }
			else						{ ret = (Integer.parseInt(res.get(0)[0]))-1; }
		}
		
		return ret;
	}

	public int getTextWidth(String text)
	{
		return m_Scroll.getTextWidth(text);
	}
	
	/**
	 * The header row and column 0 are always reported as opaque black; other cells read data row
	 * row - 1.
	 */
	public int getCellColor(int row, int col)
	{
		if (row == 0 || col == 0)
			return 0xff000000;
		else
			return mGridManager.getColor(row - 1, col);
	}
	
	/**
	 * Column 0 keeps its color; row is a view row and is shifted by one.
	 */
	public void setCellColor(int row, int col, int color)
	{
		if (col != 0)
			mGridManager.setColor(row - 1, col, color);
	}

	public int getCellFontStyle(int row, int col)
	{
		if (row == 0 || col == 0)
			return 0;
		else
			return mGridManager.getFontStyle(row - 1, col);
	}
	
	/**
	 * Scroll is redrawn even when column 0 is skipped and nothing changed.
	 */
	public void setCellFontStyle(int row, int col, int style)
	{
		if (col != 0)
			mGridManager.setFontStyle(row - 1, col, style);

		m_Scroll.invalidate();
	}

	/**
	 * Counts a grid with one row or fewer as empty, not just one with zero rows.
	 */
	public boolean isGridEmpty()
	{
		if (mGridManager.getRowNumber() <= 1) return true;
		
		return false;
	}

	/**
	 * Needs setHandler first. Posts MESSAGE_GRID_EDIT_FINISH with the row in arg1, the column in
	 * arg2 and the new value as obj.
	 */
	@Override
	public void onEditFinish(int rowid, int colid, String value)
	{
		Message msg = m_Handler.obtainMessage(MobileGrid.MESSAGE_GRID_EDIT_FINISH, rowid, colid, value);
		msg.sendToTarget();
	}

	/**
	 * Posts MESSAGE_GRID_KEY_DOWN_POPUP with the key code in arg1.
	 */
	@Override
	public void onKeyDownPopup(int keyButton)
	{
		Message msg = m_Handler.obtainMessage(MobileGrid.MESSAGE_GRID_KEY_DOWN_POPUP, keyButton, 0);
		msg.sendToTarget();
	}

	public void updatePersistentDataHeader()
	{
		if (m_bPersStorageEnable)
			mPersStorage.setHeaders(mHeaders);
	}

	/**
	 * Enabling opens the storage and pushes the current headers. The returned result, and the
	 * flag, are true only if open() succeeded. Disabling closes it and always returns true.
	 */
	public boolean setPersistentDataStorageEnable(boolean isEnable)
	{
		boolean done = false;

		m_bPersStorageEnable = isEnable;

		if(m_bPersStorageEnable)
		{
			done = mPersStorage.open();
			
			if(done)
            	mPersStorage.setHeaders(mHeaders);
			
			m_bPersStorageEnable = done;
        }
        else
        {
            mPersStorage.close();
            done = true;
        }

		return done;
	}

	public void setRowMerged(int row_id, boolean merge)
	{
		m_Scroll.setRowMerged(row_id, merge);
	}

	public boolean isHeaderSame(String s[])
	{
		return false;
	}
}
