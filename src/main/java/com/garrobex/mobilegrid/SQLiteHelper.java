/*
 * Wraps one Android SQLiteDatabase handle, opened from a file path, behind methods that build SQL
 * for creating, filling, updating, querying and altering tables, logging each step through
 * MobileGrid.gLogger. A database must first be opened by the constructor, openDB, createDB or
 * reopenLastDB. Every other method works on the shared myDB handle, and most of them return false,
 * -1 or null, or do nothing, when that handle is null or closed. Most SQL failures are caught as
 * SQLiteException and become a log line plus one of those sentinel values rather than a thrown
 * error. Table names, column lists and WHERE clauses are spliced into the SQL text, while some
 * values are bound as arguments. Cursor-returning methods hand the open cursor to the caller,
 * while select, selectInt and selectColumn copy rows into arrays and close their cursor
 * themselves.
 */
package com.garrobex.mobilegrid;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteQueryBuilder;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;

public class SQLiteHelper {
	/**
	 * Path most recently passed to openDB or createDB; reopenLastDB opens it again and closeDB
	 * only logs it.
	 */
	private String m_DatabaseName="";
	/**
	 * The one shared handle; it stays null until an open succeeds, and after closeDB it still
	 * refers to the closed instance, which isOpened then reports as false.
	 */
	private SQLiteDatabase myDB = null;
		

	/**
	 * bCreate picks createDB over openDB, and bAdditionalSetup is used only by openDB. A null or
	 * empty name returns early with myDB still null, so later calls fail their null checks.
	 * Whether the open worked is not reported here; callers check isOpened.
	 */
	public SQLiteHelper(String strDBName, boolean bCreate, boolean bAdditionalSetup){
		if(strDBName == null || strDBName.length() == 0)
		{
			MobileGrid.gLogger.putt("SQLiteHelper. strDBName is empty\n");
			return;		
		}
		
		m_DatabaseName= strDBName;
		
		if(bCreate) createDB(strDBName);
		else openDB(strDBName, bAdditionalSetup);		
	}
	
	/**
	 * True only when a handle exists and SQLite still reports it open, which closeDB changes.
	 */
	public boolean isOpened()
	{
		if(myDB == null) return false;
		return myDB.isOpen();
	}
	
	public boolean openDB(String strDBName, boolean bAdditionalSetup)
	{
		m_DatabaseName = strDBName;
		
		MobileGrid.gLogger.putt("SQLiteHelper.openDB: %s\n", m_DatabaseName );

		File file = new File(strDBName);
		
		if ( !file.exists() ) 
		{
			MobileGrid.gLogger.putt("SQLiteHelper.openDB. File not exists\n");
			return false;
		}
		try {
			myDB = SQLiteDatabase.openDatabase(m_DatabaseName, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
			MobileGrid.gLogger.putt("DB opened\n");
		} 
		catch (SQLiteException exc) 
		{
			MobileGrid.gLogger.putt("Can't open DB: %s\n", exc.toString());
		}
		
		// The open reports failure only through the exception, so the result is decided by
		// checking the handle afterwards.
		if( myDB == null || !myDB.isOpen()) return false;
 
		if(bAdditionalSetup)
		{
			try 
			{
				myDB.execSQL("PRAGMA synchronous=OFF");
				myDB.execSQL("PRAGMA count_changes=OFF");
				myDB.execSQL("PRAGMA journal_mode=DELETE;");	
			} 
			catch (SQLiteException exc) 
			{
				MobileGrid.gLogger.putt("Can't setup pragma: %s\n", exc.toString());
			}
		}
		return true;
	}
	
	public boolean reopenLastDB()
	{
		return openDB(m_DatabaseName, true);
	}
	
	
	
	
	/**
	 * Attaches the file under the fixed schema name userdb, so its tables are reached as
	 * userdb.table. The path is bound as an argument rather than spliced in. A second attach under
	 * the same name is rejected by SQLite and returns false. myDB must be non-null.
	 */
	public boolean attachDB(String strDBName)
	{
		try {
			myDB.execSQL("attach database ? as userdb", new String[]{strDBName});
		} 
		catch (SQLiteException exc) 
		{
			MobileGrid.gLogger.putt("Can't attach DB: %s\n", exc.toString());
			return false;
		}
	
		return true;
	}
	
	
	public String getName(){
		return m_DatabaseName;
	}
	
	public boolean createDB(String strDBName){
		m_DatabaseName = strDBName;
		
		MobileGrid.gLogger.putt("SQLiteHelper.createDB: %s\n", m_DatabaseName);
		
		try {
			myDB = SQLiteDatabase.openOrCreateDatabase(m_DatabaseName, null);
		} 
		catch (SQLiteException exc) 
		{
			MobileGrid.gLogger.putt("Can't open DB: %s\n", exc.toString());
		}
		
		if(myDB == null )return false;
		
		if(myDB.isOpen()){
			try 
			{
				myDB.execSQL("PRAGMA encoding=\"UTF-16\";");
				myDB.execSQL("PRAGMA synchronous=OFF;");
				myDB.execSQL("PRAGMA count_changes=OFF;");
			} 
			catch (SQLiteException exc) 
			{
				MobileGrid.gLogger.putt("Can't setup params for DB\n");
			}		
		}
		return myDB.isOpen();
	}
	
	/**
	 * Builds CREATE TABLE from parallel name and type lists, which must have equal length. For
	 * names {"N","item-no"} and types {"INTEGER","TEXT"} the loop yields CREATE TABLE t (N
	 * INTEGER, "item-no" TEXT). Empty lists produce "()", which SQLite rejects, so the method
	 * returns false, as it does when the table already exists.
	 */
	public boolean createTable(String strTableName, ArrayList<String> names, ArrayList<String> types){
				
		MobileGrid.gLogger.putt("SQLiteHelper.createTable\n");
		
		if( myDB == null ) 
		{
			MobileGrid.gLogger.putt("Opps! DB not opened!\n");
			return false;
		} 
		else if(!myDB.isOpen() )
		{
			MobileGrid.gLogger.putt("database is not opened\n");
			return false;
		}
		
		if( names == null || types == null || names.size() != types.size() )
		{
			MobileGrid.gLogger.putt("fields not detected. quit\n");
			return false;
		}
		
		String fields = new String("(");
		for(int j=0; j<names.size(); j++){
			String strField= names.get(j);
			String strType= types.get(j);
			MobileGrid.gLogger.putt("%s:%s\n", strField, strType);	
			// The separator goes before every field except the first, so no trailing comma is
			// left.
			if( j!=0 )
			{
				fields = fields + ", ";
			}
			// names with '-' must be quoted
			if( strField != null  &&  strField.contains("-") && !strField.contains("\"") )
			{
				fields = fields + "\""+strField+"\"" + " " + strType;
			}
			else
			{
				fields = fields + strField + " " + strType;
			}
		}
		fields = fields + ")";
			
		String strSQL1= "CREATE TABLE " + strTableName + " " + fields;
		
		MobileGrid.gLogger.putt("SQL: %s\n", strSQL1);
		try {
			myDB.execSQL(strSQL1);
		} 
		catch (SQLiteException exc) 
		{
			MobileGrid.gLogger.putt("Can't create table: %s\n", exc.toString());
			return false;
		}	
		
		return true;
	}
	
	/**
	 * Reads the integer SQLite keeps as user_version, and setVersion writes it; both need a
	 * non-null myDB.
	 */
	public int getVersion()
	{
		return myDB.getVersion();
	}
	
	public void setVersion(int version)
	{
		myDB.setVersion(version);
	}
	
	/**
	 * Same as the list overload but for arrays; here every name must be non-null, because contains
	 * is called on each one directly.
	 */
	public boolean createTable(String strTableName, String[] names, String[] types){
		
		MobileGrid.gLogger.putt("SQLiteHelper.createTable1\n");
		
		if( myDB == null ) 
		{
			MobileGrid.gLogger.putt("Opps! DB not opened!\n");
			return false;
		} 
		else if(!myDB.isOpen() )
		{
			MobileGrid.gLogger.putt("database is not opened\n");
			return false;
		}
		
		if( names == null || types == null || names.length != types.length )
		{
			MobileGrid.gLogger.putt("fields not detected. quit\n");
			return false;
		}
		
		String fields = new String("(");
		for(int j=0; j<names.length; j++){
			String strField= names[j];
			String strType= types[j];
			MobileGrid.gLogger.putt("%s:%s\n", strField, strType);	
			if( j!=0 )
			{
				fields = fields + ", ";
			}
			// names with '-' must be quoted
			if( strField.contains("-") && !strField.contains("\"") )
			{
				fields = fields + "\""+strField+"\"" + " " + strType;
			}
			else
			{
				fields = fields + strField + " " + strType;
			}
		}
		fields = fields + ")";
		
		String strSQL1= "CREATE TABLE " + strTableName + " " + fields;
		MobileGrid.gLogger.putt("SQL: %s\n", strSQL1);
		try {
			myDB.execSQL(strSQL1);
		} 
		catch (SQLiteException exc) 
		{
			MobileGrid.gLogger.putt("Can't create table: %s\n", exc.toString());
			return false;
		}	
		
		return true;
	}
	
	/**
	 * Creates an FTS3 full-text virtual table with the fixed columns scan, prodno and description.
	 * Unlike the other create methods, a SQL error such as an existing table is not caught here
	 * and reaches the caller.
	 */
	public void createTableFTS(String strTableName){
		
		String strSQL = "CREATE VIRTUAL TABLE "+strTableName+" USING fts3(scan VARCHAR, prodno VARCHAR, description VARCHAR);";
		
		if (myDB != null ){
			myDB.execSQL(strSQL);	
		}		
	}		
	
	
	
	/**
	 * A delete with a null WHERE removes every row but keeps the table and its schema.
	 */
	public void emptyTable(String strTableName)
	{		
		MobileGrid.gLogger.putt("SQLiteHelper.emptyTable\n");
		
		if( myDB == null ) 
		{
			MobileGrid.gLogger.putt("Opps! DB not opened!\n");
			return;
		} 
		else if(!myDB.isOpen() )
		{
			MobileGrid.gLogger.putt("database is not opened\n");
			return;
		}
		
		try {
			myDB.delete(strTableName, null, null);
		} 
		catch (SQLiteException exc) 
		{
			MobileGrid.gLogger.putt("Can't empty table: %s\n", exc.toString());
		}			
	}
	
	/**
	 * Inserts all rows inside one transaction so they are committed together.
	 * SQLiteDatabase.insert reports a failing row by returning -1 instead of throwing, so such
	 * rows are skipped and the rest still commit. Only a thrown SQLiteException returns false. In
	 * that case endTransaction in the finally block rolls everything back, because the transaction
	 * was never marked successful.
	 */
	public boolean insertBulkData(String strTableName,  ContentValues[] datas){

		MobileGrid.gLogger.putt("insertBulkData\n");
		
		// datas.length is read before the open check, so datas must be non-null even when no
		// database is open.
		MobileGrid.gLogger.putt("try to insert %d values to table %s\n", datas.length, strTableName);

		if( myDB == null ) 
		{
			MobileGrid.gLogger.putt("Opps! DB not opened!\n");
			return false;
		} 
		else if(!myDB.isOpen() )
		{
			MobileGrid.gLogger.putt("database is not opened\n");
			return false;
		}
		myDB.beginTransaction();
		
		
		try {
			for (int j=0; j<datas.length; j++) {
				myDB.insert(strTableName, null, datas[j] );									
			}
			myDB.setTransactionSuccessful();
			MobileGrid.gLogger.putt("done\n");
		} 
		catch (SQLiteException exc) 
		{
			MobileGrid.gLogger.putt("Can't insert bulk data: %s\n", exc.toString());
			return false;
		}		
		finally {
			myDB.endTransaction();
		}
	
		return true;
	}
	
	/**
	 * Must be matched by endTransaction below on the same thread.
	 */
	public void beginTransaction(){
		myDB.beginTransaction();	
		
	}
	
	/**
	 * Always marks the transaction successful before ending it, so everything since
	 * beginTransaction is committed; this pair has no rollback path.
	 */
	public void endTransaction(){
		myDB.setTransactionSuccessful();
		myDB.endTransaction();
		
	}
	/**
	 * Returns the new row id, or -1 when the database is not open. It returns 0 when insertOrThrow
	 * throws, for example on a constraint violation, because lRez starts at 0.
	 */
	public long insertData(String strTableName,  ContentValues data)
	{
		long lRez= 0;
		
		if( myDB == null ) 
		{
			MobileGrid.gLogger.putt("Opps! DB not opened!\n");
			return -1;
		} 
		else if(!myDB.isOpen() )
		{
			MobileGrid.gLogger.putt("database is not opened\n");
			return -1;
		}

		try {
			lRez=myDB.insertOrThrow(strTableName, null, data );									
		} 
		catch (SQLiteException exc) 
		{
			MobileGrid.gLogger.putt("Can't insert data: %s\n", exc.toString());
		}		
		return lRez;
	}

	/**
	 * Maps header and data by position into ContentValues and inserts them. With bWithoutN set and
	 * a first header of N in any case, that column is skipped and the data shifts left by one. For
	 * example, header {"N","a/b","c"} with data {"x","y"} gives "a/b" (quoted) = x and c = y.
	 * Quoted names are written back into strHeader, so the caller's array changes. strData needs
	 * at least strHeader.length minus nStartColumn entries. Returns -1 on any failure.
	 */
	public long insertData(String strTableName,  String[] strHeader, String[] strData, boolean bWithoutN)
	{
		long lRez= -1;
		
		if( myDB == null ) 
		{
			MobileGrid.gLogger.putt("Opps! DB not opened!\n");
			return lRez;
		} 
		else if(!myDB.isOpen() )
		{
			MobileGrid.gLogger.putt("database is not opened\n");
			return lRez;
		}

		ContentValues cv = new ContentValues();
		int nStartColumn=0;
		if(strHeader[0].equalsIgnoreCase("N") && bWithoutN)nStartColumn=1;
		
		MobileGrid.gLogger.putt("strip column N - %s\n", bWithoutN?"yes":"no");
		MobileGrid.gLogger.putt("Header has %d columns\n", strHeader.length);
		MobileGrid.gLogger.putt("record has %d columns\n", strData.length);
		for (int i=nStartColumn; i<strHeader.length; i++) {
        	String strColumnName = strHeader[i];
        	// Names containing '/' or '#' are wrapped in double quotes unless they already start
        	// with one.
        	if( (strColumnName.contains("/") || strColumnName.contains("#")) && !(strColumnName.startsWith("\""))) 
        		strColumnName = "\"" + strColumnName + "\"";
        	strHeader[i] = strColumnName;
        	cv.put( strColumnName, strData[i-nStartColumn] );
		}
		
		try {
			lRez=myDB.insertOrThrow(strTableName, null, cv );									
		} 
		catch (SQLiteException exc) 
		{
			MobileGrid.gLogger.putt("Can't insert data: %s\n", exc.toString());
		}		
		return lRez;
	}

	/**
	 * Runs one UPDATE per column and value pair inside a single transaction that is always
	 * committed. A null value or the text "null" in any case is written as a literal SQL NULL; any
	 * other value is bound as an argument. A failing statement is logged and the loop continues,
	 * so the other updates still commit. strColumnNames must be at least as long as strValues.
	 */
	public void updateData(String strTableName,  String[] strColumnNames, String[] strValues,  String strWhere)
	{
		if( myDB == null ) 
		{
			MobileGrid.gLogger.putt("Opps! DB not opened!\n");
			return;
		} 
		else if(!myDB.isOpen() )
		{
			MobileGrid.gLogger.putt("database is not opened\n");
			return;
		}
		
		beginTransaction();
		
		for (int j=0; j<strValues.length; j++) {
			
			String strUpdate= "";
			String strValue = strValues[j];
			String strColumnName= strColumnNames[j];
			
			if( strValue == null) strValue="null";
			
			boolean bBind = !strValue.equalsIgnoreCase("null");
			if( !bBind )
			{
				strUpdate+= "UPDATE " + strTableName + " SET " + strColumnName + " = " +strValue;			
			}
			else
			{
				strUpdate+= "UPDATE " + strTableName + " SET " + strColumnName + " = ?";
			}
			// With no WHERE clause only ";" is appended, so the UPDATE applies to every row of the
			// table.
			strUpdate+= (strWhere!=null)?(" WHERE " + strWhere):( ";" );
			
			try {
				if( bBind ) myDB.execSQL(strUpdate, new Object[]{strValue});
				else myDB.execSQL(strUpdate);
			} 
			catch (SQLiteException exc) 
			{
				MobileGrid.gLogger.putt("Can't update data: %s\n", exc.toString());
			}
		}
		endTransaction();

	}
	
	/**
	 * Single-column form of the update above, not wrapped in a transaction. Unlike the array
	 * overload, strValue must not be null, because equalsIgnoreCase is called on it directly. The
	 * text "null" still becomes SQL NULL, and other values are bound.
	 */
	public void updateData(String strTableName,  String strColumnName, String strValue,  String strWhere)
	{
		if( myDB == null ) 
		{
			MobileGrid.gLogger.putt("Opps! DB not opened!\n");
			return;
		} 
		else if(!myDB.isOpen() )
		{
			MobileGrid.gLogger.putt("database is not opened\n");
			return;
		}
		
		String strUpdate= "";
		
		boolean bBind = !strValue.equalsIgnoreCase("null");
		if( !bBind )
		{
			strUpdate+= "UPDATE " + strTableName + " SET " + strColumnName + " = " +strValue;
		}
		else
		{
			strUpdate+= "UPDATE " + strTableName + " SET " + strColumnName + " = ?";
		}
		
		strUpdate+= (strWhere!=null)?(" WHERE " + strWhere):( ";" );
		
		MobileGrid.gLogger.putt("SQL: %s\n", strUpdate );
			
		try {
			if( bBind ) myDB.execSQL(strUpdate, new Object[]{strValue});
			else myDB.execSQL(strUpdate);
		} 
		catch (SQLiteException exc) 
		{
			MobileGrid.gLogger.putt("Can't update data: %s\n", exc.toString());
		}			
	}	
	
	
	/**
	 * Writes the number as a literal in the SQL text, so nothing is bound. For example, 42 with
	 * the WHERE clause N=3 gives UPDATE t SET col = 42 WHERE N=3.
	 */
	public void updateData(String strTableName,  String strColumnName, long lNewValue,  String strWhere)
	{
		if( myDB == null ) 
		{
			MobileGrid.gLogger.putt("Opps! DB not opened!\n");
			return;
		} 
		else if(!myDB.isOpen() )
		{
			MobileGrid.gLogger.putt("database is not opened\n");
			return;
		}
		
		String strUpdate= "";
		
		strUpdate+= "UPDATE " + strTableName + " SET " + strColumnName + " = " +lNewValue;
		strUpdate+= (strWhere!=null)?(" WHERE " + strWhere):( ";" );
		
		MobileGrid.gLogger.putt("SQL: %s\n", strUpdate );
			
		try {
			myDB.execSQL(strUpdate);
		} 
		catch (SQLiteException exc) 
		{
			MobileGrid.gLogger.putt("Can't update data: %s\n", exc.toString());
		}			
	}	
	
	

	/**
	 * nameColumn is passed as the WHERE clause of the delete, so a null one deletes all rows.
	 * Returns true only when at least one row was removed. Any exception, including one from a
	 * null myDB, is caught and gives false.
	 */
	public boolean deleteRow(String strTableName,  String nameColumn)
	{
		MobileGrid.gLogger.putt("DeleteRow: %s\n",  nameColumn);

		int nDeleted=0;
		
		try 
		{
			nDeleted = myDB.delete(strTableName, nameColumn , null);
			MobileGrid.gLogger.putt("Deletes %d rows\n", nDeleted);
		} 
		catch (Exception exc) 
		{
			MobileGrid.gLogger.putt("Delete rows exception: %s\n", exc.toString());
		}
		
		if(nDeleted<=0)return false;
		
		return true;
	}		
	
	/**
	 * Deletes with each WHERE clause in turn inside one transaction. The result is true only if
	 * every clause removed at least one row, but clauses that removed nothing still let the others
	 * commit. An SQLiteException skips setTransactionSuccessful, so the finally block rolls all of
	 * them back.
	 */
	public boolean deleteBulkRows(String strTableName, String[] strWheres){
		
		boolean bRez= true;
		
		MobileGrid.gLogger.putt("deleteBulkRows: %d\n", strWheres.length );
		myDB.beginTransaction();
		
		try {
			for (int j=0; j<strWheres.length; j++) {
				String strWhere= strWheres[j];
				// &= keeps any earlier false; delete counts of 2, 0 and 1 leave bRez false.
				bRez &= (myDB.delete(strTableName, strWhere , null) > 0);
			}			
			myDB.setTransactionSuccessful();
		} 
		catch (SQLiteException exc) 
		{
			MobileGrid.gLogger.putt("Can't delete bulk data: %s\n", exc.toString());
		}		
		finally{
			myDB.endTransaction();
		}
		MobileGrid.gLogger.putt("deleteBulkRows: done\n" );
		
		return bRez;
	}
		
	/**
	 * IF EXISTS turns dropping an absent table into a no-op; other SQL errors are not caught here.
	 */
	public void deleteTable(String strTableName){
		String sql="DROP TABLE IF EXISTS " + strTableName;
		if (myDB != null ) myDB.execSQL(sql);
	}
	
	/**
	 * Returns a table's column names, or null when there is no handle or the query fails. A table
	 * name holding a double quote is used as given; any other name is quoted. A cursor reports its
	 * column names even for an empty table, so empty tables still return names. isTablePresent
	 * relies on the null result.
	 */
	public String[] getHeader(String strTableName){
		String[] rez= null;
		
		if (myDB != null )
		{
			// Push a SQL command to the database and get a Cursor
			String strSQL;
			if( strTableName.contains("\"") ) strSQL= "SELECT * FROM " + strTableName + " LIMIT 1";
			else strSQL= "SELECT * FROM \"" + strTableName + "\" LIMIT 1";

			Cursor cr = null;
			try 
			{
				cr = myDB.rawQuery(strSQL, null);
				// clone gives the caller its own array, separate from the cursor that is closed
				// next.
				rez= cr.getColumnNames().clone();
				cr.close();
			} 
			catch (SQLiteException exc) 
			{
				MobileGrid.gLogger.putt("Can't get headers: %s\n", exc.toString());
			}
			

		}		
		
		return rez;
	}
	
	
	
	/**
	 * Returns the largest value in column N, not a count of rows: with N values 1, 2 and 5 it
	 * returns 5. An empty table yields SQL NULL, which leaves nRows at 0, as do a missing handle,
	 * a closed database and a query error.
	 */
	public int getRowsNumber(String tableName)
	{
		MobileGrid.gLogger.putt("SQLiteHelper.getRowsNumber\n");
		int nRows= 0;
		
		if( myDB == null ) 
		{
			MobileGrid.gLogger.putt("Opps! DB not opened!\n");
			return nRows;
		} 
		
		String strSQL = "SELECT max(N) from " + tableName;

		if(!myDB.isOpen() )
		{
			MobileGrid.gLogger.putt("database is not opened\n");
			return nRows;
		}

		MobileGrid.gLogger.putt("SQL: %s\n", strSQL);
		
		Cursor cr = null;
		
		try 
		{
			cr = myDB.rawQuery(strSQL, null);
			
			String strVal;
			// getString returns null for the NULL that max gives on an empty table, and the
			// short-circuit stops parseInt from running in that case.
			if(cr != null && cr.getCount()!=0 && cr.moveToPosition(0) && (strVal= cr.getString(0)) != null )
			{			
				nRows = Integer.parseInt(strVal);
			}
			cr.close();
		} 
		catch (SQLiteException exc) 
		{
			MobileGrid.gLogger.putt("Can't do selection: %s\n", exc.toString());
		}		
		
		
		MobileGrid.gLogger.putt("detected %d rows in DB\n", nRows);

		return nRows;
		
	}
	/**
	 * Copies every row into a String array, writing "NULL" for SQL NULL cells so callers never see
	 * null entries. Returns null, not an empty list, when nothing matches or the query fails.
	 * bSort orders by column N descending, so the table must have that column when it is set.
	 */
	public ArrayList<String[]> select(String tableName, String strColumns, String strWhere, boolean bSort){
	
		if( myDB == null ) 
		{
			MobileGrid.gLogger.putt("Opps! DB not opened!\n");
			return null;
		} 

		String strSQL;

		strSQL= "SELECT " + strColumns + " FROM "+ tableName;
		
		if( strWhere != null )
		{
			strSQL+= " WHERE " + strWhere;
		}
		
		if( bSort )strSQL+= " ORDER BY \"N\" DESC";
		
		if(!myDB.isOpen() )
		{
			MobileGrid.gLogger.putt("database is not opened\n");
			return null;
		}
		
		ArrayList<String[]> rezvals = null;
		
		Cursor cr = null;
		try
		{
			MobileGrid.gLogger.putt("SQL: %s\n", strSQL );
			
			cr = myDB.rawQuery(strSQL, null);
			int count= cr.getCount();
			
			if(count > 0){
				MobileGrid.gLogger.putt("found %d rows\n", count);
				rezvals = new ArrayList<String[]>();
				for(int j=0; j<count; j++ ){
					String[] vals = null;
					
					if( cr.moveToPosition(j) )
					{
						vals = new String[cr.getColumnCount()];
						for(int i=0; i<cr.getColumnCount();i++ ){
							String strVal;
							if((strVal= cr.getString(i)) !=null)
								vals[i]= strVal;
							else 
								vals[i]= "NULL";
						}
						rezvals.add(vals);
					}
				}
			}
			else MobileGrid.gLogger.putt("Didn't find any row\n");
			
			cr.close();
		} 
		catch (SQLiteException exc) 
		{
			MobileGrid.gLogger.putt("Can't do selection: %s\n", exc.toString());
		}
		
		return rezvals;
	}	
	
	/**
	 * Integer counterpart of select, reading each cell with getInt. bSort orders by the first
	 * selected column, descending. Returns null when there are no rows or the query fails.
	 */
	public ArrayList<int[]> selectInt(String tableName, String strColumns, String strWhere, boolean bSort){
		
		if( myDB == null ) 
		{
			MobileGrid.gLogger.putt("Opps! DB not opened!\n");
			return null;
		} 

		String strSQL;

		strSQL= "SELECT " + strColumns + " FROM "+ tableName;
		
		if( strWhere != null )
		{
			strSQL+= " WHERE " + strWhere;
		}
		
		if( bSort )strSQL+= " ORDER BY 1 DESC";
		
		if(!myDB.isOpen() )
		{
			MobileGrid.gLogger.putt("database is not opened\n");
			return null;
		}
		
		ArrayList<int[]> rezvals = null;
		
		Cursor cr = null;
		try
		{
			MobileGrid.gLogger.putt("SQL: %s\n", strSQL );
			
			cr = myDB.rawQuery(strSQL, null);
			int count= cr.getCount();
			
			if(count > 0){
				MobileGrid.gLogger.putt("found %d rows\n", count);
				rezvals = new ArrayList<int[]>();
				for(int j=0; j<count; j++ ){
					int[] vals = null;
					
					if( cr.moveToPosition(j) )
					{
						vals = new int[cr.getColumnCount()];
						for(int i=0; i<cr.getColumnCount();i++ ){
							vals[i]= cr.getInt(i);
						}
						rezvals.add(vals);
					}
				}
			}
			else MobileGrid.gLogger.putt("Didn't find any row\n");
			
			cr.close();
		} 
		catch (SQLiteException exc) 
		{
			MobileGrid.gLogger.putt("Can't do selection: %s\n", exc.toString());
		}
		
		return rezvals;
	}	

		
	
	/**
	 * Returns the open cursor, which the caller iterates and must close. The table name is always
	 * wrapped in double quotes here, so it is passed unquoted. An empty result closes the cursor
	 * and returns null, so a non-null cursor has at least one row.
	 */
	public Cursor selectCursor(String tableName, String strColumns, String strWhere, boolean bSort){
		MobileGrid.gLogger.putt("SQLiteHelper.selectCursor\n");
		if( myDB == null ) 
		{
			MobileGrid.gLogger.putt("Opps! DB not opened!\n");
			return null;
		} 

		Cursor cr = null;
		
		String strSQL;

		strSQL= "SELECT " + strColumns + " FROM \""+ tableName+"\"";
		
		if( strWhere != null )
		{
			strSQL+= " WHERE " + strWhere;
		}
		
		if( bSort )strSQL+= " ORDER BY 1 DESC";
		
		
		if(!myDB.isOpen() )
		{
			MobileGrid.gLogger.putt("database is not opened\n");
			return null;
		}
		
		
		try
		{
			MobileGrid.gLogger.putt("SQL: %s\n", strSQL );
			
			cr = myDB.rawQuery(strSQL, null);
			int count= cr.getCount();
			
			if(count == 0){
				MobileGrid.gLogger.putt("Didn't find any row\n");
				cr.close();
				return null;
			}
			
			MobileGrid.gLogger.putt("found rows: %d\n", count);

		} 
		catch (SQLiteException exc) 
		{
			MobileGrid.gLogger.putt("Can't do selection: %s\n", exc.toString());
		}
		
		return cr;
	}	
	
	/**
	 * Same query shape as selectCursor but without a sort option. The caller owns and closes the
	 * returned cursor, and null means no rows or no open database.
	 */
	public Cursor selectCursorForAutoComplete(String tableName, String strColumns, String strWhere){
		MobileGrid.gLogger.putt("SQLiteHelper.selectCursorForAutoComplete\n");
		if( myDB == null ) 
		{
			MobileGrid.gLogger.putt("Opps! DB not opened!\n");
			return null;
		} 

		Cursor cr = null;
		
		String strSQL;

		strSQL= "SELECT " + strColumns + " FROM \""+ tableName+"\"";
		
		if( strWhere != null )
		{
			strSQL+= " WHERE " + strWhere;
		}
		
		if(!myDB.isOpen() )
		{
			MobileGrid.gLogger.putt("database is not opened\n");
			return null;
		}
		
		
		try
		{
			MobileGrid.gLogger.putt("SQL: %s\n", strSQL );
			
			cr = myDB.rawQuery(strSQL, null);
			int count= cr.getCount();
			
			if(count == 0){
				MobileGrid.gLogger.putt("Didn't find any row\n");
				cr.close();
				return null;
			}
			
			MobileGrid.gLogger.putt("found rows: %d\n", count);

		} 
		catch (SQLiteException exc) 
		{
			MobileGrid.gLogger.putt("Can't do selection: %s\n", exc.toString());
		}
		
		return cr;
	}	

	
	/**
	 * Returns a cursor on the single row with the highest iColumn value, or null when the table is
	 * empty or no database is open. iColumn is spliced into ORDER BY, so it may be a column name
	 * or a position.
	 */
	public Cursor selectLastRow(String tableName, String strColumns, String iColumn){
		MobileGrid.gLogger.putt("SQLiteHelper.selectCursorForAutoComplete\n");
		if( myDB == null ) 
		{
			MobileGrid.gLogger.putt("Opps! DB not opened!\n");
			return null;
		} 

		Cursor cr = null;
		
		String strSQL;

		strSQL= "SELECT " + strColumns + " FROM \""+ tableName+"\"";		
		strSQL = strSQL + " ORDER BY " + iColumn + " DESC LIMIT 1";
		
		if(!myDB.isOpen() )
		{
			MobileGrid.gLogger.putt("database is not opened\n");
			return null;
		}
		
		
		try
		{
			MobileGrid.gLogger.putt("SQL: %s\n", strSQL );
			
			cr = myDB.rawQuery(strSQL, null);
			int count= cr.getCount();
			
			if(count == 0){
				MobileGrid.gLogger.putt("Didn't find any row\n");
				cr.close();
				return null;
			}
			
			MobileGrid.gLogger.putt("found rows: %d\n", count);

		} 
		catch (SQLiteException exc) 
		{
			MobileGrid.gLogger.putt("Can't do selection: %s\n", exc.toString());
		}
		
		return cr;
	}	
	
	/**
	 * Unlike the other cursor methods, this one does not check the row count and can return an
	 * empty cursor, which the caller must close. The name is quoted only when it has a space and
	 * no quote, so schema-qualified names such as userdb.items stay unquoted and still resolve.
	 */
	public Cursor selectColumnCursor(String tableName, String strColumn, String strWhere)
	{
		MobileGrid.gLogger.putt("SQLiteHelper.selectColumnCursor\n");
		if( myDB == null ) 
		{
			MobileGrid.gLogger.putt("Opps! DB not opened!\n");
			return null;
		} 

		Cursor cr = null;
		
		String strSQL; 
		
		if( tableName.contains(" ") && !tableName.contains("\"") ) //we could have space in table name...so check it out
		{
			strSQL= "SELECT " + strColumn + " FROM \""+ tableName+"\"";
		}
		else strSQL= "SELECT " + strColumn + " FROM "+ tableName;
		
		if( strWhere != null )
		{
			strSQL+= " WHERE " + strWhere;
		}
		
		if(!myDB.isOpen() )
		{
			MobileGrid.gLogger.putt("database is not opened\n");
			return null;
		}
		
		
		try
		{
			MobileGrid.gLogger.putt("SQL: %s\n", strSQL );
			
			cr = myDB.rawQuery(strSQL, null);
		} 
		catch (SQLiteException exc) 
		{
			MobileGrid.gLogger.putt("Can't do selection: %s\n", strSQL);
		}
		
		return cr;
	}	
	
	/**
	 * Queries strTableName through SQLiteQueryBuilder, mapping the requested columns through
	 * projectionMap. The second parameter is passed in the selection position, so it acts as the
	 * WHERE clause, with ? placeholders filled from strSelectionArgs. No sort order, grouping or
	 * limit is given. Returns the cursor already moved to its first row, or null when the query
	 * fails or finds nothing.
	 */
	public Cursor query(String strTableName, String strSortOrder, String[] strSelectionArgs, String[] strProjectionIn, Map<String, String> projectionMap) {
		
		SQLiteQueryBuilder qs= new SQLiteQueryBuilder();
		qs.setTables(strTableName);
		qs.setProjectionMap(projectionMap);
		
		Cursor cr = null;
		
		try
		{
			cr = qs.query(myDB, strProjectionIn, strSortOrder, strSelectionArgs, null, null, null);
		}
		catch(Exception e)
		{
			MobileGrid.gLogger.putt("query exception: %s\n", e.toString());
		}
		
		if(cr == null )return cr;
		if(!cr.moveToFirst())
		{
			cr.close();
			return null;
		}
		
		return cr;
	}
	

	/**
	 * Copies the first selected column of each row into an array sized to the row count, and
	 * returns null when nothing matched or the query failed. Unlike select, SQL NULL cells stay
	 * null here. Closes the cursor it gets from selectColumnCursor.
	 */
	public String[] selectColumn(String tableName, String strColumn, String strWhere)
	{
		MobileGrid.gLogger.putt("SQLiteHelper.selectColumn\n");
		Cursor cr = selectColumnCursor(tableName,strColumn, strWhere);
		if( cr == null ) return null;

		String[] rezvals = null;
		
		int count= cr.getCount();
		
		if(count > 0){
			MobileGrid.gLogger.putt("found %d rows\n", count);
			rezvals = new String[count];
			for(int j=0; j<count; j++ ){
				if( cr.moveToPosition(j) )
				{
					rezvals[j]= cr.getString(0);
				}
			}
			
		}
		else MobileGrid.gLogger.putt("Didn't find any row\n");

		cr.close();
		return rezvals;
	}


	/**
	 * Closes the handle but keeps the reference and the path, so isOpened turns false and
	 * reopenLastDB can open the same file again.
	 */
	public void closeDB(){
		MobileGrid.gLogger.putt("SQLiteHelper.closeDB: %s\n", m_DatabaseName);
		if( myDB != null ) if( myDB.isOpen() ) myDB.close();
	}
	
	/**
	 * A table counts as present when getHeader can query it, so any query error reads as absent.
	 */
	public boolean isTablePresent(String strTableName){
		if( myDB == null || !myDB.isOpen()) return false;
		String[] columns=getHeader(strTableName);
		return( columns != null );
	}
	
	/**
	 * Passes ".output" plus the destination to execSQL. Returns true only if that call does not
	 * throw, and false when the database is missing or closed or the call fails.
	 */
	public boolean setOutputDest(String strDestination){
		
		MobileGrid.gLogger.putt("SQLiteHelper.setOutputDest\n");
		
		boolean bRet = false;
		
		String strSQL1= ".output " + strDestination;

		if( myDB != null )
		{
			if(myDB.isOpen() )
			{
				try 
				{
					MobileGrid.gLogger.putt("SQL: %s\n", strSQL1);
					myDB.execSQL(strSQL1);
					bRet = true;
				} 
				catch (SQLiteException exc) 
				{
					MobileGrid.gLogger.putt("Can't set output destination: %s\n", exc.toString());
					return false;
				}
				
			}
		}
		
		return bRet;
	}
	
	/**
	 * Attaches strFname under strDBalias; the path is bound as an argument, while the alias is
	 * spliced into the SQL. The logged statement, with the path in quotes, is built separately
	 * from the one executed.
	 */
	public boolean attachDatabase(String strFname, String strDBalias){
		
		MobileGrid.gLogger.putt("SQLiteHelper.attachDatabase\n");
		
		boolean bRet = false;
		
		String strSQL1= "ATTACH DATABASE \"" + strFname + "\" AS " + strDBalias;

		if( myDB != null )
		{
			if(myDB.isOpen() )
			{
				try 
				{
					MobileGrid.gLogger.putt("SQL: %s\n", strSQL1);
					myDB.execSQL("attach database ? as "+strDBalias, new String[]{strFname});
					bRet = true;
				} 
				catch (SQLiteException exc) 
				{
					MobileGrid.gLogger.putt("Can't attach DB: %s\n", exc.toString());
					return false;
				}
				
			}
		}
		
		return bRet;
	}
	
	
	
	/**
	 * Detaches the schema named strDBalias, passed as a bound argument. Returns false when no open
	 * database exists or SQLite rejects the name, for example when no schema is attached under it.
	 */
	public boolean detachDatabase(String strDBalias){
		
		MobileGrid.gLogger.putt("SQLiteHelper.detachDatabase\n");
		
		boolean bRet = false;
		
		if( myDB != null )
		{
			if( myDB.isOpen() )
			{
				try 
				{
					myDB.execSQL("detach database ?", new String[]{strDBalias});
					bRet = true;
				} 
				catch (SQLiteException exc) 
				{
					MobileGrid.gLogger.putt("Can't detach DB: %s\n", exc.toString());
					return false;
				}
				
			}
		}
		
		return bRet;
	}
	
	/**
	 * Copies rows with INSERT INTO ... SELECT, so strColumns must produce one value per
	 * destination column, in the destination's column order. strWhere, when given, filters the
	 * source rows. Schema-qualified names let source and destination sit in different attached
	 * databases.
	 */
	public boolean copyTable(String strSrcTable, String strDstTable, String strColumns, String strWhere)
	{
		MobileGrid.gLogger.putt("SQLiteHelper.copyTable\n");
		
		boolean bRet = false;
		
		String strSQL1= "INSERT INTO "+strDstTable+" SELECT "+strColumns+" FROM "+strSrcTable;
		if( strWhere != null )strSQL1+=" WHERE "+strWhere;

		if( myDB != null )
		{
			if(myDB.isOpen() )
			{
				try 
				{
					MobileGrid.gLogger.putt("SQL: %s\n", strSQL1);
					myDB.execSQL(strSQL1);
					bRet = true;
				} 
				catch (SQLiteException exc) 
				{
					MobileGrid.gLogger.putt("Can't do selection: %s\n", exc.toString());
					return false;
				}
				
			}
		}
		
		return bRet;
	}
	
	/**
	 * Adds one column with ALTER TABLE; strType is appended as given, so it may carry constraints.
	 * Existing rows get NULL, or the declared default, in the new column.
	 */
	public boolean addColumn(String strTable, String strColumn, String strType)
	{
		MobileGrid.gLogger.putt("SQLiteHelper.addCOlumn\n");
		
		boolean bRet = false;
		
		String strSQL1= "ALTER TABLE "+strTable+" ADD "+strColumn+" "+strType;

		if( myDB != null )
		{
			if(myDB.isOpen() )
			{
				try 
				{
					MobileGrid.gLogger.putt("SQL: %s\n", strSQL1);
					myDB.execSQL(strSQL1);
					bRet = true;
				} 
				catch (SQLiteException exc) 
				{
					MobileGrid.gLogger.putt("Can't add column: %s\n", exc.toString());
					return false;
				}
				
			}
		}
		
		return bRet;
	}
	
	public boolean isColumnExist(String strTable, String strColumn)
	{
		MobileGrid.gLogger.putt("SQLiteHelper. isColumnExist table =%s, column =%s\n", strTable, strColumn);
		if( myDB == null ) 
		{
			MobileGrid.gLogger.putt("Opps! DB not opened!\n");
			return false;
		}
		else if(!myDB.isOpen()){
			return false;
		}
		try{
			String strSQL= "PRAGMA table_info("+strTable+")";
			Cursor cr = myDB.rawQuery(strSQL, null);
			int count= cr.getCount();

			if(count > 0){
				MobileGrid.gLogger.putt("found %d rows\n", count);
				for(int j=0; j<count; j++ ){
					if( cr.moveToPosition(j) )
					{
						if( cr.getString(1).equals(strColumn)) return true;
					}
				}
			}
		}
		catch(SQLiteException exc)
		{
			MobileGrid.gLogger.putt("Can't read is Column Exist: %s\n", exc.toString());
			return false;
		}
		return false;
	} 
	
	/**
	 * Sets one integer column on the rows matching strWHERE. The WHERE keyword is always appended,
	 * so a null strWHERE becomes "WHERE null", which matches no rows.
	 */
	public void setColumnValue(String strTable, String strColumn, int nValue, String strWHERE){
		MobileGrid.gLogger.putt("SQLiteHelper. setColumnValue table =%s, column =%s where =%s value =%d\n", strTable, strColumn, strWHERE, nValue);
		if( myDB == null ) 
		{
			MobileGrid.gLogger.putt("Opps! DB not opened!\n");
			return;
		}
		else if(!myDB.isOpen()){
			return;
		}
		try{
			String strSQL= "UPDATE "+strTable+" SET "+strColumn+" = "+nValue+" WHERE "+strWHERE;
			myDB.execSQL(strSQL);
		}
		catch(SQLiteException exc)
		{
			MobileGrid.gLogger.putt("Can't setColumnValue SQLiteException: %s\n", exc.toString());
		}
		catch(Exception exc)
		{
			MobileGrid.gLogger.putt("Can't setColumnValue Exception: %s\n", exc.toString());
		}
	} 
	
	/**
	 * Reads the integer in strColumn from the first row whose strColumnWhere equals strValueWhere,
	 * which is bound as an argument. Returns -1 for no database, no matching row, a NULL cell or
	 * any exception, so a stored -1 cannot be told apart from those cases.
	 */
	public int getColumnValue(String strTable, String strColumn, String strColumnWhere, String strValueWhere){
		MobileGrid.gLogger.putt("SQLiteHelper. setColumnValue table =%s, column =%s where%s\n", strTable, strColumn, strValueWhere);
		if( myDB == null ) 
		{
			MobileGrid.gLogger.putt("Opps! DB not opened!\n");
			return -1;
		}
		else if(!myDB.isOpen()){
			return -1;
		}
		int res=-1;
		try{
			String strSQL= "SELECT " + strColumn + " FROM " + strTable + " WHERE " + strColumnWhere + " = ?";
			String[] where = {strValueWhere};
			Cursor cursor = myDB.rawQuery(strSQL, where);
			if(cursor.moveToFirst())
			{
				if( cursor.isNull(0)) return -1;
				res = cursor.getInt(0);
				MobileGrid.gLogger.putt("SQLiteHelper. getColumnValue value = %d\n", res);
				return res;
			}
		}
		catch(Exception exc)
		{
			res=-1;
			MobileGrid.gLogger.putt("Can't read getColumnValue: %s\n", exc.toString());
		}
		return res;
	} 
	
	/**
	 * Adds a NOT NULL column with strDefaultValue wrapped in single quotes as its default, which
	 * existing rows then receive. SQLite accepts a NOT NULL column added this way only with a
	 * non-null default.
	 */
	public boolean addColumnWithDefaultValue(String strTable, String strColumn, String strType, String strDefaultValue)
	{
		MobileGrid.gLogger.putt("SQLiteHelper.addColumnWithDefaultValue\n");
		
		boolean bRet = false;
		
		String strSQL1= "ALTER TABLE "+strTable+" ADD "+strColumn+" "+strType+"NOT NULL DEFAULT '"+strDefaultValue+ "'";

		if( myDB != null )
		{
			if(myDB.isOpen() )
			{
				try 
				{
					MobileGrid.gLogger.putt("SQL: %s\n", strSQL1);
					myDB.execSQL(strSQL1);
					bRet = true;
				} 
				catch (SQLiteException exc) 
				{
					MobileGrid.gLogger.putt("Can't add column: %s\n", exc.toString());
					return false;
				}
				
			}
		}
		
		return bRet;
	}
	
}
