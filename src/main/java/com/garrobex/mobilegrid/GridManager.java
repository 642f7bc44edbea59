/*
 * Keeps one grid both in memory and in an SQLite file. Parallel lists of rows for cell text, image
 * paths, colors, font flags and persistent flags mirror tables with the same column layout, and
 * each table is keyed by the integer row index in its first column. openGrid opens or creates the
 * file; for an existing grid, loadAllData reads every table into the lists and fills in missing
 * image and style tables. The cell setters change the in-memory cell and then the matching table
 * cell through updateData, turning a list position into the stored index found in column 0 of the
 * data row. A changes table records added and deleted rows, so exportNewData can copy only new
 * rows to another file and clearNewDataState can reset them. A new grid needs, in order, openGrid
 * with isCreate true, setHeader with the full header array and createTables before rows are added.
 */
package com.garrobex.mobilegrid;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.Color;

import java.util.ArrayList;

public class GridManager {
    /**
     * Connection to the open grid file; each openGrid call replaces it, and closeGrid or clearData
     * close it.
     */
    private SQLiteHelper mSqlHelper = null;

    /**
     * Column names; entry 0 is the row index column, and names containing a space, '-' or '#' are
     * stored wrapped in double quotes so they can be pasted into SQL text.
     */
    private String[] mHeaders = null;
    /**
     * One array per row in display order, one cell per column, with the row's stored index as a
     * string in element 0; addRow, removeRow and loadAllData keep the other four lists parallel to
     * it.
     */
    private ArrayList<String[]> mData = null;
    private ArrayList<String[]> mImage = null;
    private ArrayList<int[]> mColor = null;
    private ArrayList<int[]> mFontStyle = null;
    private ArrayList<int[]> mPersistent = null;

    /**
     * Row count in memory; addRow, removeRow and loadAllData keep it equal to mData.size(), and
     * addRow relies on that when it reads the last row.
     */
    private int mRowNumber = 0;
    private int mColNumber = 0;

    public static String DB_DATA_TABLE_NAME = "data";
    private static String DB_IMAGE_TABLE_NAME = "image";
    private static String DB_COLOR_TABLE_NAME = "color";
    private static String DB_FONT_TABLE_NAME = "font_style";
    public static String DB_PERSISTENT_TABLE_NAME = "persistent";
    public static String DB_CHANGES_TABLE_NAME = "changes";
    public static String DB_PARAMS_TABLE_NAME = "params";
    private static String COLUMN_CHANGES = "changes";
    private static String COLUMN_PARAM = "param";
    private static String COLUMN_VALUE = "value";
    private static String ROW_INDEX_COLUMN_NAME= "N";

    /**
     * Directory of grid files, set by openGrid; copyRows and exportNewData build target paths from
     * it, so openGrid must have run first.
     */
    private String GRID_DB_PATH;

    /**
     * Values stored in the changes column; addRow inserts an empty string there and
     * clearNewDataState writes one back, so an empty value marks a row with no pending change.
     */
    public static int
            CHANGES_ADD = 1,
            CHANGES_DEL = 2;

    public GridManager(){
    }

    /**
     * Opens MGAP_PATH/gridName.sql, closing any grid opened before, and returns whether the
     * database is open. With isCreate false it reads headers from the data table, loads all
     * tables, and appends a blank row when the last loaded row has text; a grid with no rows gets
     * none here. With isCreate true it only empties the lists, leaving headers and tables to
     * setHeader and createTables.
     */
    public boolean openGrid(String gridName, boolean isCreate) {
        GRID_DB_PATH = MobileGridApp.MGAP_PATH + "/";
        String grid_db = GRID_DB_PATH + gridName + ".sql";

        MobileGrid.gLogger.putt("GridManager.openGrid db: %s\n", grid_db);

        if (mSqlHelper != null && mSqlHelper.isOpened()) {
            mSqlHelper.closeDB();            // close previous opened grid
        }

        boolean isEfs = true;
        mSqlHelper = new SQLiteHelper(grid_db, isCreate, isEfs);
        if(isCreate == false) {
            mHeaders = mSqlHelper.getHeader(DB_DATA_TABLE_NAME);
            // A missing or unreadable data table leaves no headers, so the file is closed and
            // loading stops with false.
            if (mHeaders == null) {
                MobileGrid.gLogger.putt("Grid is broken: headers not detected. loading interruped\n");
                mSqlHelper.closeDB();
                return false;
            }
            // Later SQL is built by string concatenation, so a column read back as my col is used
            // as "my col" from here on.
            for (int i = 0; i < mHeaders.length; i++) {         // quote headers containing spaces, '-' or '#'
                if (mHeaders[i].contains(" ") || mHeaders[i].contains("-") || mHeaders[i].contains("#")) {
                    mHeaders[i] = "\"" + mHeaders[i] + "\"";
                }
            }

            mColNumber = mHeaders.length;
            MobileGrid.gLogger.putt("detected %d columns\n", mColNumber);

            if (mHeaders == null) {
                mSqlHelper.closeDB();
            } else {
                if (loadAllData()) {

                    MobileGrid.gLogger.putt("data loaded\n");
                    // empty row detection
                    if (mRowNumber > 0) {
                        // Only the last row is checked: if it has any non-empty cell after column
                        // 0, a fresh blank row is appended, and that call also marks the last
                        // loaded row as added in the changes table.
                        if(!isEmptyRow(mRowNumber - 1)) {
                            addRow();
                            MobileGrid.gLogger.putt("empty row added\n");
                        }
                    }
                }
            }
        }else{                                      // if to create new empty grid
            // Existing lists stay allocated; if none exist yet, setHeader(String[]) or
            // setColumnNumber must allocate them before addRow can append.
            if(mData != null) {                          // clear the grid arrays
                mData.clear();
            }
            if(mImage != null) {                          // clear the grid arrays
                mImage.clear();
            }
            if(mColor != null) {                          // clear the grid arrays
                mColor.clear();
            }
            if(mFontStyle != null) {                          // clear the grid arrays
                mFontStyle.clear();
            }
            if(mPersistent != null) {                          // clear the grid arrays
                mPersistent.clear();
            }
            mRowNumber = 0;
        }
        return mSqlHelper.isOpened();
    }

    /**
     * Creates tables for the current headers: column 0 is an int index under the first header,
     * data and image cells are VARCHAR, and color and font cells are int. The changes, persistent
     * and params tables are requested on every call whatever the flags, so mHeaders must be set
     * before any call, including the calls loadAllData makes.
     */
    public void createTables(boolean createData, boolean createImage, boolean createColorFont){
        if(mSqlHelper != null && mSqlHelper.isOpened()){
            ArrayList<String> dataTypes = new ArrayList<String>();
            ArrayList<String> names = new ArrayList<String>();
            ArrayList<String> colorTypes = new ArrayList<String>();
            ArrayList<String> fontTypes = new ArrayList<String>();
            ArrayList<String> persistentTypes = new ArrayList<String>();
            ArrayList<String> changesTypes = new ArrayList<String>();
            ArrayList<String> changesNames = new ArrayList<String>();
            ArrayList<String> paramsNames = new ArrayList<String>();
            ArrayList<String> paramsTypes = new ArrayList<String>();

            dataTypes.add("int");       // row index type is "INT"
            colorTypes.add("int");      // color type
            fontTypes.add("int");       // bold, italic types
            persistentTypes.add("int"); // persistent type
            changesTypes.add("int");    // row index type is "INT"
            changesTypes.add("int");    // "INT" type changes flag (1 = added, 2 = deleted)
            paramsTypes.add("int");     // row index type is "INT"

            names.add(mHeaders[0]);                 // column names (headers)
            changesNames.add(mHeaders[0]);          // index column
            changesNames.add(COLUMN_CHANGES);       // changes column name (1 - added row, 2 - deleted row)
            paramsNames.add(mHeaders[0]);
            paramsNames.add(COLUMN_PARAM);
            paramsNames.add(COLUMN_VALUE);
            paramsTypes.add("VARCHAR");             // param name
            paramsTypes.add("VARCHAR");             // param value

            // Starts at 1 because the index column's name and type were added above; the
            // persistent table reuses the data column names with int cells.
            for (int i = 1; i < mHeaders.length; i++) {
                dataTypes.add("VARCHAR");
                names.add(mHeaders[i]);             // all column names (headers)
                colorTypes.add("int");
                fontTypes.add("int");
                persistentTypes.add("int");
            }

            if (createData == true) {      // create data table
                mSqlHelper.createTable(DB_DATA_TABLE_NAME, names, dataTypes);
            }
            if (createImage == true) {      // create images table
                mSqlHelper.createTable(DB_IMAGE_TABLE_NAME, names, dataTypes);
            }
            if (createColorFont == true) {      // create style tables
                mSqlHelper.createTable(DB_COLOR_TABLE_NAME, names, colorTypes);
                mSqlHelper.createTable(DB_FONT_TABLE_NAME, names, fontTypes);
            }

            mSqlHelper.createTable(DB_CHANGES_TABLE_NAME, changesNames, changesTypes);      // entire changes table
            mSqlHelper.createTable(DB_PERSISTENT_TABLE_NAME, names, persistentTypes);     // persistent table
            mSqlHelper.createTable(DB_PARAMS_TABLE_NAME, paramsNames, paramsTypes);     // params table
        }
    }

    /**
     * Copies the data rows whose stored index N lies in [fromRow, fromRow + rowNumber) into the
     * data table of a new file in the same directory. It attaches that file under the alias db1
     * and copies with a where clause, so fromRow 5 and rowNumber 3 copy the rows with N = 5, 6 and
     * 7. Returns false if the target table cannot be created or the attach fails.
     */
    public boolean copyRows(int fromRow, int rowNumber, String toGridName){
        MobileGrid.gLogger.putt("try to upload rows: %d-%d\n", fromRow, fromRow + rowNumber);
        String toGrid = GRID_DB_PATH + toGridName + ".sql";
        SQLiteHelper toHelper = new SQLiteHelper(toGrid, true, true);

        int columnNumber = mHeaders.length;
        String[] dataTypes = new String[columnNumber];

        dataTypes[0] = "int";
        for (int i = 1; i < columnNumber; i++) {
            dataTypes[i] = "VARCHAR";
        }

        boolean isCopied = false;
        boolean isCreated = toHelper.createTable(DB_DATA_TABLE_NAME, mHeaders, dataTypes);

        if(isCreated){
            // The target file's own connection is closed before the same file is attached to the
            // grid's connection.
            toHelper.closeDB();

            String attachAliase = "db1";
            String toGridAttach = attachAliase+ "." + DB_DATA_TABLE_NAME;
            if(mSqlHelper.attachDatabase(toGrid, "db1")){
                String whereStr = String.format("N >= %d and N < %d", fromRow, fromRow + rowNumber);
                isCopied = mSqlHelper.copyTable(DB_DATA_TABLE_NAME, toGridAttach, "*", whereStr);
                // Detaching frees the db1 alias, so the next copyRows or exportNewData call can
                // attach under the same name.
                mSqlHelper.detachDatabase(attachAliase);
            }
        }
        return isCopied;
    }

    /**
     * Returns true when every cell after column 0 is an empty string; the index column is ignored,
     * and a position outside the list or a null list also counts as empty.
     */
    public boolean isEmptyRow(int rowNumber){
        boolean retVal = true;
        if(mData != null && rowNumber < mData.size() && rowNumber >= 0){
            String[] rowData = mData.get(rowNumber);
            for (int i = 1; i < rowData.length; i++) {
                if (rowData[i].length() > 0) {
                    retVal = false;
                    break;
                }
            }
        }
        return retVal;
    }

    /**
     * Asks the database for rows whose every non-index column equals '' and returns the stored
     * index N of the first match. Returns -1 when select returns null or when no headers or helper
     * exist. The result is a stored index, not a list position, and the two can differ once
     * earlier rows have been removed.
     */
    public int getEmptyRow(){
        int retVal = -1;
        if(mHeaders != null && mSqlHelper != null){
            // With headers N, a, b the clause becomes a=''and b=''; the closing quote ends the
            // string literal, so and still reads as a keyword.
            String whereStr = mHeaders[1] + "=''";
            for (int i = 2; i < mHeaders.length; i++) {         // all other columns must be empty too
                whereStr += "and " + mHeaders[i] + "=''";
            }
            String table = DB_DATA_TABLE_NAME;
            String columns = "*";
            ArrayList<String[]> emptyRow = mSqlHelper.select(table, columns, whereStr, false);      // find all empty rows

            if(emptyRow != null) {                                              // if contains at least one empty row
                retVal = Integer.parseInt(emptyRow.get(0)[0]);           // get first empty row index
            }
        }
        return retVal;
    }

    public int getRowNumber() {
        return mRowNumber;
    }

    public int getColumnNumber() {
        return mColNumber;
    }

    /**
     * Resets the grid to newNumber columns: all row lists are replaced by empty ones, the row
     * count drops to zero, and the headers become an array of nulls that setHeader must fill
     * before createTables or addRow use them.
     */
    public void setColumnNumber(int newNumber){
        this.mColNumber = newNumber;
        mRowNumber = 0;
        mData = new ArrayList<String[]>();
        mImage = new ArrayList<String[]>();
        mColor = new ArrayList<int[]>();
        mFontStyle = new ArrayList<int[]>();
        mPersistent = new ArrayList<int[]>();

        mHeaders = new String[mColNumber];
    }

    /**
     * Wraps the name in double quotes when it contains a space, or when it contains '-' or '#' and
     * has no quote yet: my col and a-b become "my col" and "a-b", while "a-b" is kept as given.
     */
    public void setHeader(int headerNumber, String header){
        // check for spaces in header
        if(header.contains(" ") || ((header.contains("-") || header.contains("#")) && header.contains("\"") == false)){
            mHeaders[headerNumber] = "\"" + header + "\"";
        }else {
            mHeaders[headerNumber] = header;
        }
    }

    /**
     * Calls setColumnNumber first, so any rows held in memory are dropped before the new names are
     * stored.
     */
    public void setHeader(String[] headers){
        setColumnNumber(headers.length);
        for (int i = 0; i < headers.length; i++) {
            setHeader(i, headers[i]);
        }
    }

    /**
     * Only the headers are dropped; the lists and the database stay as they are.
     */
    public void resetHeader() {
        mHeaders = null;
    }

    public void closeGrid() {
        if(mSqlHelper != null && mSqlHelper.isOpened()) {
            mSqlHelper.closeDB();
        }
    }

    /**
     * Appends one blank row to every list and inserts it into all six tables, doing nothing when
     * no columns are set. The new row has empty text cells, black colors, zero font and persistent
     * flags and an empty changes value. It is marked CHANGES_ADD only when a later row is added
     * after it, so the trailing blank row is never counted as new.
     */
    public void addRow() {
        if(mColNumber > 0) {
            String[] row = new String[mColNumber];
            String[] emptyRow = new String[mColNumber];
            int[] color = new int[mColNumber];
            int[] font = new int[mColNumber];
            int[] persistent = new int[mColNumber];

            ContentValues cvData = new ContentValues();
            ContentValues cvColor = new ContentValues();
            ContentValues cvFont = new ContentValues();
            ContentValues cvPersistent = new ContentValues();
            ContentValues cvChanges = new ContentValues();

            // mark the empty row bits as new row
            if(mRowNumber > 0) setRowChangeStatus(mRowNumber - 1, CHANGES_ADD);
            // The count is raised only after the previous last row was marked, so that call
            // addressed position mRowNumber - 1 of the old count.
            mRowNumber++;
            MobileGrid.gLogger.putt("GridManager.addRow, new row number: %d\n", mRowNumber);
            String newRowNumber = String.valueOf(mRowNumber);
            // The new index is one above the last row's stored index rather than the row count, so
            // indices stay unique after removals: rows stored as 1, 2 and 5 give mRowNumber 4 and
            // a new index of 6. With no rows in memory the index is the new count, 1 for an empty
            // grid.
            if(mData != null && mData.size() > 0)
                newRowNumber = String.valueOf(Integer.parseInt(mData.get(mRowNumber - 2)[0]) + 1);
            row[0] = new String(newRowNumber);

            // The style tables take the same index as the data, image and changes tables,
            // newRowNumber.
            color[0] = Integer.parseInt(newRowNumber);
            font[0] = Integer.parseInt(newRowNumber);
            persistent[0] = Integer.parseInt(newRowNumber);
            emptyRow[0] = row[0];

            cvData.put(mHeaders[0], Integer.parseInt(newRowNumber));
            cvColor.put(mHeaders[0], color[0]);
            cvFont.put(mHeaders[0], font[0]);
            cvPersistent.put(mHeaders[0], persistent[0]);

            cvChanges.put(mHeaders[0], Integer.parseInt(newRowNumber));
            cvChanges.put(COLUMN_CHANGES, "");

            for (int i = 1; i < mColNumber; i++) {      // for all other columns
                color[i] = Color.BLACK;                 // set black color and no font flags

                row[i] = new String();
                emptyRow[i] = row[i];                   // same array with empty fields for images
                cvData.put(mHeaders[i], row[i]);

                cvColor.put(mHeaders[i], color[i]);
                cvFont.put(mHeaders[i], font[i]);
                cvPersistent.put(mHeaders[i], persistent[i]);
            }

            // All five lists grow by one together, so positions stay aligned with each other and
            // with mRowNumber.
            mData.add(row);                                                 // add new empty row
            mImage.add(emptyRow);                                           // add ref to the empty image cell
            mColor.add(color);
            mFontStyle.add(font);
            mPersistent.add(persistent);

            // When no database is open, the new row exists only in memory.
            if (mSqlHelper != null) {
                if (mSqlHelper.isOpened()) {
                    mSqlHelper.insertData(DB_DATA_TABLE_NAME, cvData);
                    mSqlHelper.insertData(DB_IMAGE_TABLE_NAME, cvData);        // image table insert with empty references
                    mSqlHelper.insertData(DB_COLOR_TABLE_NAME, cvColor);
                    mSqlHelper.insertData(DB_FONT_TABLE_NAME, cvFont);
                    mSqlHelper.insertData(DB_PERSISTENT_TABLE_NAME, cvPersistent);
                    mSqlHelper.insertData(DB_CHANGES_TABLE_NAME, cvChanges);
                }
            }
        }
    }

    public void setBatch(ArrayList<String> batches) {
        for (int i = 0; i < batches.size(); i++) {
        }
    }

    public String[] getHeaders(){
        return mHeaders;
    }
    /**
     * Returns a copy of the row at this position with element 0 replaced by the 1-based position,
     * so a row stored with index 7 at position 0 comes back with "1"; the stored list is left
     * unchanged. A position beyond the loaded rows yields null.
     */
    public String[] getRow(int rowNumber) {
        String[] retVal = null;
        if(mData != null && rowNumber < mData.size()) {
            retVal = (mData.get(rowNumber)).clone();
            retVal[0] = String.valueOf(rowNumber + 1);          // replace first (#) column with row number
        } else if(mSqlHelper != null){
            if (mSqlHelper.isOpened()) {
                String table = DB_DATA_TABLE_NAME;
                String columns = "*";
                String selection = "N=" + (rowNumber + 1);
                mSqlHelper.select(table, columns, selection, false);
            }
        }
        return retVal;
    }

    /**
     * Deletes the row at this position from the five cell tables by its stored index, but only
     * flags it CHANGES_DEL in the changes table, so the deletion stays recorded. The stored index
     * is read from mData before the list entries are removed; removing first would address the
     * following row instead. Nothing happens unless a helper and the image list exist.
     */
    public void removeRow(int rowNumber) {
        if(mData != null && rowNumber < mData.size()) {
            if (mSqlHelper != null && mImage != null) {

                mSqlHelper.deleteRow(DB_DATA_TABLE_NAME, "N=" + (mData.get(rowNumber))[0]);
                mSqlHelper.deleteRow(DB_IMAGE_TABLE_NAME, "N=" + (mData.get(rowNumber))[0]);
                mSqlHelper.deleteRow(DB_COLOR_TABLE_NAME, "N=" + (mData.get(rowNumber))[0]);
                mSqlHelper.deleteRow(DB_FONT_TABLE_NAME, "N=" + (mData.get(rowNumber))[0]);
                mSqlHelper.deleteRow(DB_PERSISTENT_TABLE_NAME, "N=" + (mData.get(rowNumber))[0]);
                // set deleted state of row
                mSqlHelper.updateData(DB_CHANGES_TABLE_NAME, COLUMN_CHANGES, CHANGES_DEL, mHeaders[0] + "=" + (mData.get(rowNumber))[0]);

                mData.remove(rowNumber);
                mImage.remove(rowNumber);
                mColor.remove(rowNumber);
                mFontStyle.remove(rowNumber);
                mPersistent.remove(rowNumber);

                --mRowNumber;
                MobileGrid.gLogger.putt("GridManager.removeRow, new row number: %d\n", mRowNumber);
            }
        };
    }

    /**
     * rowNumber is a list position and colNumber an index into the headers; the memory cell is set
     * first, then updateData writes the same value to the database row holding that position's
     * stored index.
     */
    public void setData(int rowNumber, int colNumber, String data){

        String table = DB_DATA_TABLE_NAME;
        (mData.get(rowNumber))[colNumber] = data;
        updateData(table, rowNumber, colNumber, data);
    }

    /**
     * Writes data into consecutive columns starting at colStart and stores them with one update of
     * the data table, so colStart 2 with three values fills columns 2, 3 and 4; colStart +
     * data.length must not exceed the header count.
     */
    public void setRow(int rowNumber, int colStart, String[] data) {

        String[] headers = new String[data.length];
        for (int i = 0; i < data.length; i++) {
            headers[i] = mHeaders[i + colStart];
            (mData.get(rowNumber))[i + colStart] = data[i];
        }
        String selection = ROW_INDEX_COLUMN_NAME + " = " + (mData.get(rowNumber))[0];
        mSqlHelper.updateData(DB_DATA_TABLE_NAME, headers, data, selection);
    }

    public String getData(int rowNumber, int colNumber) {

        return (mData.get(rowNumber))[colNumber];
    }

    /**
     * The image table has the same index and column names as the data table, so the data row's
     * stored index selects the image row too.
     */
    public void setImage(int rowNumber, int colNumber, String imgPath){

        MobileGrid.gLogger.putt("GridManager.setImage (%d,%d):%s\n", rowNumber, colNumber, imgPath);
        String table = DB_IMAGE_TABLE_NAME;
        (mImage.get(rowNumber))[colNumber] = imgPath;
        updateData(table, rowNumber, colNumber, imgPath);
    }

    public String getImage(int rowNumber, int colNumber) {

        // Null is returned for a negative position, a row beyond the list or a null list;
        // colNumber is not checked against the row length.
        if (mImage != null && rowNumber < mImage.size() && rowNumber >= 0 && colNumber >= 0) {
            return (mImage.get(rowNumber))[colNumber];
        }
        return null;
    }

    public void setColor(int rowNumber, int colNumber, int color){

        MobileGrid.gLogger.putt("GridManager.setColor (%d,%d):%d\n", rowNumber, colNumber, color);
        String table = DB_COLOR_TABLE_NAME;
        (mColor.get(rowNumber))[colNumber] = color;
        updateData(table, rowNumber, colNumber, String.valueOf(color));
    }

    /**
     * Returns 0 when the list is null or the row lies beyond it; addRow gives new cells
     * Color.BLACK instead.
     */
    public int getColor(int rowNumber, int colNumber) {
        int retVal = 0;
        if (mColor != null && rowNumber < mColor.size()) {
            retVal = (mColor.get(rowNumber))[colNumber];
        }
        return retVal;
    }

    public void setFontStyle(int rowNumber, int colNumber, int flags){

        MobileGrid.gLogger.putt("GridManager.setFontStyle (%d,%d):%d\n", rowNumber, colNumber, flags);

        // insert into DB file
        String table = DB_FONT_TABLE_NAME;
        (mFontStyle.get(rowNumber))[colNumber] = flags;
        updateData(table, rowNumber, colNumber, String.valueOf(flags));
    }

    /**
     * Returns 0 when the list is null or the row lies beyond it, which is also the flag value
     * addRow gives new cells.
     */
    public int getFontStyle(int rowNumber, int colNumber) {
        int retVal = 0;
        if (mFontStyle != null && rowNumber < mFontStyle.size()) {
            retVal = (mFontStyle.get(rowNumber))[colNumber];
        }
        return retVal;
    }

    public void setPersistent(int rowNumber, int colNumber, int mode) {
        MobileGrid.gLogger.putt("GridManager.setPersistent (%d,%d):%d\n", rowNumber, colNumber, mode);
        // insert into DB file
        String table = DB_PERSISTENT_TABLE_NAME;
        (mPersistent.get(rowNumber))[colNumber] = mode;
        updateData(table, rowNumber, colNumber, String.valueOf(mode));
    }

    public int getPersistent(int rowNumber, int colNumber) {
        int retVal = 0;
        if (mPersistent != null && rowNumber < mPersistent.size()) {
            retVal = (mPersistent.get(rowNumber))[colNumber];
        }
        return retVal;
    }

    /**
     * sqlEscapeString turns the name into an SQL string literal with its quotes doubled, while %
     * and _ in it still act as LIKE wildcards. A cursor with rows leads to an update of the value;
     * the insert branch is taken only when selectCursor returns null.
     */
    public void setParam(String param, String value) {
        String selection = COLUMN_PARAM + " LIKE " + DatabaseUtils.sqlEscapeString(param);
        Cursor cc = mSqlHelper.selectCursor(DB_PARAMS_TABLE_NAME, COLUMN_VALUE, selection, false);

        if(cc != null) {
            if(cc.getCount() > 0){
                mSqlHelper.updateData(DB_PARAMS_TABLE_NAME, COLUMN_VALUE, value, selection);
            }
            cc.close();
        }else {
            String[] columns = new String[2];
            columns[0] = COLUMN_PARAM;
            columns[1] = COLUMN_VALUE;
            String[] values = new String[2];
            values[0] = param;
            values[1] = value;
            mSqlHelper.insertData(DB_PARAMS_TABLE_NAME, columns, values, true);
        }
    }

    /**
     * Closes the database and empties the lists and the row count, keeping the headers and the
     * list objects themselves.
     */
    public void clearData() {
        if (mSqlHelper != null) {
            if (mSqlHelper.isOpened()) {
                mSqlHelper.closeDB();
            }
        }

        if(mData != null){
            mData.clear();
        }
        if(mImage != null){
            mImage.clear();
        }
        if(mColor != null){
            mColor.clear();
        }
        if(mFontStyle != null){
            mFontStyle.clear();
        }
        if(mPersistent != null){
            mPersistent.clear();
        }
        mRowNumber = 0;
    }

    /**
     * Reads every table into the lists and returns true whenever the database is open, even if
     * some tables were missing. A null result from select is treated as a missing table. A missing
     * image table is created and filled with one blank row per data row, both in memory and in the
     * file, while missing color, font or persistent lists are rebuilt in memory only. Any list
     * still null at the end becomes an empty list.
     */
    public boolean loadAllData() {

        MobileGrid.gLogger.putt("GridManager.loadAllData\n");
        MobileGridApp.getUsedMemorySize();

        if (mSqlHelper != null) {
            if (mSqlHelper.isOpened()) {
                mData = mSqlHelper.select(DB_DATA_TABLE_NAME, "*", null, false);
                mImage = mSqlHelper.select(DB_IMAGE_TABLE_NAME, "*", null, false);
                mColor = mSqlHelper.selectInt(DB_COLOR_TABLE_NAME, "*", null, false);
                mFontStyle = mSqlHelper.selectInt(DB_FONT_TABLE_NAME, "*", null, false);
                mPersistent = mSqlHelper.selectInt(DB_PERSISTENT_TABLE_NAME, "*", null, false);

                // The row count follows the loaded data; when the data table yields null, it keeps
                // its previous value.
                if(mData != null)
                    mRowNumber = (mData.size());
                MobileGrid.gLogger.putt("loaded grid has %d rows\n", mRowNumber);
                if(mData != null && mImage == null) {                     // create image table if data is loaded but images is empty
                    createTables(false, true, false);        // create images table
                    mImage = new ArrayList<String[]>();

                    // One template of empty strings is cloned per data row, so no two rows share
                    // an array. The in-memory copies keep an empty string in element 0, while each
                    // inserted row carries the data row's stored index.
                    String[] emptyImageRow = new String[mColNumber];
                    for (int j = 0; j < mColNumber; j++) {
                        emptyImageRow[j] = new String();
                    }
                    for (int i = 0; i < mRowNumber; i++) {
                        mImage.add(emptyImageRow.clone());
                        ContentValues cvImage = new ContentValues();
                        cvImage.put(mHeaders[0], Integer.parseInt(mData.get(i)[0]));
                        for (int j = 1; j < mColNumber; j++) {
                            cvImage.put(mHeaders[j], "");
                        }
                        mSqlHelper.insertData(DB_IMAGE_TABLE_NAME, cvImage);
                    }
                }
                // Because && binds tighter than ||, this reads (mData != null && mColor == null)
                // || mFontStyle == null || mPersistent == null, so a missing font or persistent
                // table triggers the rebuild even when no data was loaded. createTables(false,
                // false, true) requests the color and font tables and, like every call, the
                // changes, persistent and params tables.
                if(mData != null && mColor == null || mFontStyle == null || mPersistent == null){     // create font styles table
                    createTables(false, false, true);

                    if(mColor == null) {
                        mColor = new ArrayList<int[]>();

                        // Missing colors default to Color.BLACK in every column, element 0
                        // included, and each row gets its own clone; nothing is inserted into the
                        // color table here.
                        int[] emptyRow = new int[mColNumber];
                        for (int j = 0; j < mColNumber; j++) {
                            emptyRow[j] = Color.BLACK;
                        }
                        for (int i = 0; i < mRowNumber; i++) {
                            mColor.add(emptyRow.clone());
                        }
                    }
                    if(mFontStyle == null) {
                        mFontStyle = new ArrayList<int[]>();
                        // Font and persistent defaults are all zeros, matching the flags addRow
                        // gives new cells.
                        int[] emptyRow = new int[mColNumber];
                        for (int i = 0; i < mRowNumber; i++) {
                            mFontStyle.add(emptyRow.clone());
                        }
                    }
                    if(mPersistent == null) {
                        mPersistent = new ArrayList<int[]>();
                        int[] emptyRow = new int[mColNumber];
                        for (int i = 0; i < mRowNumber; i++) {
                            mPersistent.add(emptyRow.clone());
                        }
                    }
                }
                // These fallbacks leave no list null after a successful load, which addRow depends
                // on when it appends.
                if(mData == null){
                    mData = new ArrayList<String[]>();
                }
                if(mImage == null){
                    mImage = new ArrayList<String[]>();
                }
                if(mColor == null){
                    mColor = new ArrayList<int[]>();
                }
                if(mFontStyle == null){
                    mFontStyle = new ArrayList<int[]>();
                }
                if(mPersistent == null){
                    mPersistent = new ArrayList<int[]>();
                }
                MobileGridApp.getUsedMemorySize();
                return true;
            }
        }
        return false;
    }

    /**
     * Writes one cell of the given table: rowNumber is a list position turned into a stored index
     * through mData, and colNumber picks the header. All cell tables share the index and header
     * names, so the same translation serves data, image, color, font and persistent updates. A
     * null value writes nothing.
     */
    public void updateData(String table, int rowNumber, int colNumber, String data) {
        MobileGrid.gLogger.putt("update table %s (%d:%d) data: %s\n", table, rowNumber, colNumber, data);
        if (mSqlHelper != null) {
            if (mSqlHelper.isOpened()) {
                if(data != null) {
                    // The selection names column N directly, so it finds the row only when the
                    // first header is N, as the where clauses in copyRows and removeRow also
                    // assume.
                    String selection = ROW_INDEX_COLUMN_NAME + " = " + (mData.get(rowNumber))[0];
                    String header = mHeaders[colNumber];
                    mSqlHelper.updateData(table, header, data, selection);
                }
            }
        }
    }

    /**
     * Both transaction calls pass straight to the helper and need mSqlHelper to have been set by
     * openGrid.
     */
    public void beginTransaction() {
        mSqlHelper.beginTransaction();
    }

    public void endTransaction() {
        mSqlHelper.endTransaction();
    }

    /**
     * Runs a select on the data table with the caller's column list and where clause inserted as
     * passed, returning null when no grid is open.
     */
    public ArrayList<String[]> selectRows(String columns, String where) {
        ArrayList<String[]> retVal = null;
        MobileGrid.gLogger.putt("selectRows %s where %s\n", columns, where);
        if(mSqlHelper != null && mSqlHelper.isOpened()){
            retVal = mSqlHelper.select(DB_DATA_TABLE_NAME, columns, where, false);
        }else{
            MobileGrid.gLogger.putt("grid is empty\n");
        }
        return retVal;
    }

    /**
     * rowNumber is a list position; the status goes as text into the changes row carrying that
     * row's stored index, so CHANGES_ADD is written as "1".
     */
    public void setRowChangeStatus(int rowNumber, int status){
        MobileGrid.gLogger.putt("setRowChangeStatus %d\n", rowNumber);
        String selection = ROW_INDEX_COLUMN_NAME + " = " + (mData.get(rowNumber))[0];
        mSqlHelper.updateData(DB_CHANGES_TABLE_NAME, COLUMN_CHANGES, String.valueOf(status), selection);
    }

    /**
     * Copies the rows flagged CHANGES_ADD into the data and image tables of a new file in the grid
     * directory, using the same attach-and-copy steps as copyRows. Rows removed after being added
     * carry CHANGES_DEL instead and are left out, and the trailing blank row is never flagged.
     */
    public boolean exportNewData(String toGridName){
        boolean isOk = false;
        if (mSqlHelper != null && mSqlHelper.isOpened()) {
            MobileGrid.gLogger.putt("try to export only new rows from grid to %s\n", toGridName);

            String toGrid = GRID_DB_PATH + toGridName + ".sql";
            SQLiteHelper toHelper = new SQLiteHelper(toGrid, true, true);

            int columnNumber = mHeaders.length;
            String[] dataTypes = new String[columnNumber];

            dataTypes[0] = "int";
            for (int i = 1; i < columnNumber; i++) {
                dataTypes[i] = "VARCHAR";
            }

            boolean isCreated = toHelper.createTable(DB_DATA_TABLE_NAME, mHeaders, dataTypes);
            if (isCreated) {
                toHelper.createTable(DB_IMAGE_TABLE_NAME, mHeaders, dataTypes);
                toHelper.closeDB();

                String attachAliase = "db1";
                String toGridAttach = attachAliase + "." + DB_DATA_TABLE_NAME;
                if (mSqlHelper.attachDatabase(toGrid, "db1")) {
                    String queue = "%s in (select %s from %s where %s = %d)";
                    // With first header N the clause reads N in (select N from changes where
                    // changes = 1); the changes table and its flag column share one name.
                    String whereStr = String.format(queue, mHeaders[0], mHeaders[0], COLUMN_CHANGES, COLUMN_CHANGES, CHANGES_ADD);
                    isOk = mSqlHelper.copyTable(DB_DATA_TABLE_NAME, toGridAttach, "*", whereStr);

                    toGridAttach = attachAliase + "." + DB_IMAGE_TABLE_NAME;
                    // isOk is reassigned here, so the method returns the image copy's result.
                    isOk = mSqlHelper.copyTable(DB_IMAGE_TABLE_NAME, toGridAttach, "*", whereStr);

                    mSqlHelper.detachDatabase(attachAliase);
                }
            }
        }
        return isOk;
    }

    /**
     * Resets every CHANGES_ADD flag to an empty string; calling it after a successful
     * exportNewData keeps those rows out of the next export, and rows flagged CHANGES_DEL keep
     * their flag.
     */
    public void clearNewDataState(){
        if (mSqlHelper != null && mSqlHelper.isOpened()) {
            MobileGrid.gLogger.putt("clear all uploaded rows state\n");
            int columnNumber = mHeaders.length;
            String[] dataTypes = new String[columnNumber];

            dataTypes[0] = "int";
            for (int i = 1; i < columnNumber; i++) {
                dataTypes[i] = "VARCHAR";
            }

            String queue = "%s in (select %s from %s where %s = %d)";
            String whereStr = String.format(queue, mHeaders[0], mHeaders[0], COLUMN_CHANGES, COLUMN_CHANGES, CHANGES_ADD);
            mSqlHelper.updateData(DB_CHANGES_TABLE_NAME, COLUMN_CHANGES, "", whereStr);
        }
    }
}
