/*
 * Reads one image column of the "mainFTS" table in a local SQLite database on a background thread,
 * and downloads each referenced image that is not already stored locally. A horizontal progress
 * dialog with a Stop button is shown meanwhile, and a summary dialog follows. setContext must be
 * called before download, because onPreExecute and the summary use m_context. Rows whose value
 * contains '/' set a base URL that later rows without one reuse, so results depend on row order.
 * Counters and the missed-URL list are filled in the background and read afterwards on the UI
 * thread.
 */
package com.garrobex.mobilegrid;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.Time;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import java.io.BufferedInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class DownloadImagesTask extends AsyncTask<Void, Void, Boolean>
{
	Context m_context = null;
	public void setContext(Context context)
	{
		m_context = context;
	}
	
	ProgressDialog dlgProgress = null;
	private String m_strDbname = null;
	private String m_strImageField = null;
	/**
	 * Base URL carried from row to row in cursor order; it stays null until the first row
	 * containing '/'.
	 */
	private String m_strLastUsedURL = null;
	
	/**
	 * True from onPreExecute until onPostExecute or onCancelled runs.
	 */
	private boolean 					m_bWorking = false;
    private int 						m_iDownloadedNum = 0;    
    private int 						m_iTotalFiles = 0;
    /**
     * Raised only when downloadImage throws; it controls the "Not found" line and the button that
     * opens the missed-file list.
     */
    private int 						m_iErrorDownload = 0;
    /**
     * Full URLs whose download failed, passed to MissedImagesActivity as "missed_files".
     */
    private ArrayList<String> 			m_arMissedFiles 	= new ArrayList<String>();
	Date m_BeginTime = null;
	
	public void download(String strDbname, String strImageField)
	{
		// A null or empty database name returns without starting the task. An AsyncTask instance
		// can be executed only once, so each run needs a new instance.
		if(strDbname == null || strDbname.length() <= 0)
			return;
		m_strDbname = strDbname;
		m_strImageField = strImageField;
		this.execute();
	}
	
	public boolean isWorking()
	{
		return m_bWorking;
	}
	 
	@Override
	protected Boolean doInBackground(Void... params) 
	{
		MobileGrid.gLogger.putt("try to download images from DB\n");
		
		SQLiteHelper sql = new SQLiteHelper(m_strDbname, false, true);
		if(sql.isOpened() == false)
			sql.openDB(MobileGridApp.DB_PATH +"/" +m_strDbname, true);
		Cursor cursor = sql.selectColumnCursor("mainFTS", m_strImageField, null);
		// A cancelled AsyncTask delivers to onCancelled instead of onPostExecute, so this return
		// value is not shown to the user.
		if(isCancelled())
		{
			MobileGrid.gLogger.putt("downloading images canceled\n");
			sql.closeDB();
			return true;
		}

		
		// A null cursor returns false, but onPostExecute ignores the flag and still shows the
		// summary.
		if(cursor == null)
		{
			MobileGrid.gLogger.putt("no items to download\n");
			sql.closeDB();
			return false;
		}
		else
		if(cursor.getCount() > 0)
		{
			dlgProgress.setMax(cursor.getCount());
			MobileGrid.gLogger.putt("DB has %d images\n", cursor.getCount());
			
			cursor.moveToFirst();
			
			int iProgress = 0;
			m_iTotalFiles = 0;
			while (!cursor.isAfterLast() && isCancelled() == false) 
			{
				String filename = cursor.getString(0);
				MobileGrid.gLogger.putt("image from DB %s\n", filename);
				
				// Only non-empty values count toward the total. Null rows skip the checks below
				// but still advance progress.
				if(filename != null && filename.length() > 0)
					m_iTotalFiles++;
				
				// 1. if server used download full url
				if(filename != null && isUrlPresent(filename))
				{	
					m_strLastUsedURL = extractURLPath(filename);
					//removing url
					filename = filename.replace(m_strLastUsedURL, "");
				}				 
				// The presence check uses only the last path segment of the name.
				if(filename != null && !isFilepresent(filename))
				{					
					dlgProgress.setProgress(iProgress);
					MobileGrid.gLogger.putt("file is not found on SD\n");
					String strFullUrlToDownload = m_strLastUsedURL + filename;
					if(downloadImage(strFullUrlToDownload))
					{
						MobileGrid.gLogger.putt("image downloaded\n");
						m_iDownloadedNum++;
					}
					else
					{
						MobileGrid.gLogger.putt("image NOT downloaded\n");
						m_arMissedFiles.add(strFullUrlToDownload);
					}
				}
				cursor.moveToNext();
				iProgress++;
			}
			// Sets the final value so the bar ends at the row count.
			dlgProgress.setProgress(iProgress);
		} 
		cursor.close();
		sql.closeDB();
		return true;
	}
	
	@Override
	protected void onPreExecute() 
	{
		// Runs on the UI thread before doInBackground and records the start time used for the
		// elapsed-time summary.
		m_bWorking = true;
		Calendar cal = Calendar.getInstance();
		m_BeginTime = new Date(cal.getTimeInMillis());
		m_iErrorDownload = 0;
		
		dlgProgress = new ProgressDialog(m_context);
		dlgProgress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		dlgProgress.setMessage("Downloading images...");
		dlgProgress.setIndeterminate(false);
		dlgProgress.setCancelable(false);
		dlgProgress.setButton("Stop", new DialogInterface.OnClickListener() 
		{
			@Override
			public void onClick(DialogInterface dialog, int which) 
			{
				MobileGrid.gLogger.putt("user canceled downloading\n");
				// cancel(true) interrupts the worker; doInBackground tests isCancelled once per
				// row, so the loop stops after the current row.
				DownloadImagesTask.this.cancel(true);
				dlgProgress.cancel();
			}
		});
		dlgProgress.show();
	}

	@Override
	protected void onCancelled()
	{
		// Reached after Stop; the progress dialog is already cancelled there and no summary is
		// shown.
		m_bWorking = false;
	}

	@Override
	protected void onPostExecute(final Boolean success) 
	{
		super.onPostExecute(success);
		m_bWorking = false;
		dlgProgress.dismiss();
		Calendar cal = Calendar.getInstance();
		Date mEndTime = new Date(cal.getTimeInMillis());
		
		// The elapsed milliseconds are held as a Date, whose getters use the default time zone, so
		// the hour field is corrected by the zone offset. E.g. 90 000 ms prints 00:01:30.
		Date diffTime = new Date(mEndTime.getTime() - m_BeginTime.getTime());
		Time time = new Time(cal.getTimeZone().getID());
		time.set(mEndTime.getTime() - m_BeginTime.getTime());		
		String strTime = String.format("Image download: %02d:%02d:%02d", diffTime.getHours() - cal.getTimeZone().getOffset(diffTime.getTime()) / (1000 * 60 * 60), diffTime.getMinutes(), diffTime.getSeconds());
		strTime += String.format("\nTotal: %d\nDownloaded: %d", m_iTotalFiles, m_iDownloadedNum);
		if(m_iErrorDownload > 0)
			strTime += "\nNot found: " + m_iErrorDownload;
		showDownloadFinish("Grid-In-Hand\u00ae Mobile Grid", strTime);
	}
	
	private boolean isLinkGDocs(String strURL)
	{
		// Used by downloadImage to take the file name from the Content-Disposition header instead
		// of from the URL.
		return strURL.contains("docs.google.com");
	}
	
	private void showDownloadFinish(String header, String text)
	{
		MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(m_context);
		builder.setTitle(header);
		builder.setMessage(text);
		builder.setPositiveButton("OK", null);
		
		if(m_iErrorDownload > 0)
		{
			builder.setNeutralButton("Show not found",new DialogInterface.OnClickListener() 
			{
				@Override
				public void onClick(DialogInterface dialog, int which) 
				{
					Intent i = new Intent(m_context, MissedImagesActivity.class);
					Bundle b = new Bundle();
					b.putStringArrayList("missed_files", m_arMissedFiles);
					i.putExtras(b);
					m_context.startActivity(i);
				}
			});
		}
		builder.show();
	}
	
	private void fillMissedFiles(String strURL, int iCnt)
	{
		for(int i = 0; i < iCnt; ++i)
		{
			m_arMissedFiles.add(strURL);
		}
	}
	
	private boolean isUrlPresent(String strName)
	{
		// Any '/' counts, so a relative path such as "img/a.png" is also split into a base and a
		// file name.
		if(strName.contains("/"))
			return true;
		return false;
	}
	
	private boolean isFilepresent(String strName)
	{
		int index = strName.lastIndexOf('/');
		// E.g. "dir/a.png" is checked as "a.png"; a name whose only '/' is its first character is
		// checked unchanged.
		if(index > 0)
		{
			strName = strName.substring(index + 1);
		}
		return HashImageTool.isFilePresent(strName);
	}
	
	//search for '/' and take all symbols before
	private String extractURLPath(String strPath)
	{		
		// Keeps the trailing slash so that base + filename forms a full URL; "a/b/c.png" gives
		// "a/b/".
		return strPath.substring(0, strPath.lastIndexOf('/') + 1);
	}
	
	public static String getURLFile(String strPath)
	{		
		int index = 0;
		// A string without '/' is returned unchanged.
		if((index = strPath.lastIndexOf('/')) >= 0)
		{
			strPath = strPath.substring(index + 1);
		}
		return strPath;
	}
	
	private boolean downloadImage(String strURL)
	{  
		// Stays true when the file is skipped as not newer, when a Google Docs file is already
		// present, or after a full copy; only an exception sets it false, which also raises
		// m_iErrorDownload.
		boolean bResult = true;
		InputStream input = null;
		OutputStream output = null;
		HttpURLConnection connection = null;		
		
		MobileGrid.gLogger.putt("try to download file: %s\n", strURL);
		
	    try 
	    {
	        URL url = new URL(strURL);
	        connection = (HttpURLConnection) url.openConnection();
	        connection.setAllowUserInteraction(true);
	        connection.connect();
	        
	        //check if remote file is newer than local, if not - do not copy it
	        
	        String strDateHeader = connection.getHeaderField("Last-Modified");
	        MobileGrid.gLogger.putt("last modification time: %s\n", strDateHeader);
	        if(isFileNew(strURL, strDateHeader))
	        {	        
		        // download the file
		        input = new BufferedInputStream(url.openStream());
		        String filename = getURLFile(strURL);
		        
		        //in case of google docs, the filename is taken from the header, e.g.
		        //Content-Disposition: attachment; filename="SodiumDocs.txt"
		        
		        if(isLinkGDocs(strURL))
		        {
		        	MobileGrid.gLogger.putt("google docs file is detected\n");
		        	String strContentDispositionHeader = connection.getHeaderField("Content-Disposition");
		        	MobileGrid.gLogger.putt("Content-Disposition: %s\n", strContentDispositionHeader);
		        	
		        	// E.g. the header "attachment; filename=\"SodiumDocs.txt\"" yields
		        	// "\"SodiumDocs.txt\"", which becomes SodiumDocs.txt once the quotes are
		        	// removed and it is trimmed.
		        	filename = getParamFromContent(strContentDispositionHeader, "filename");
		        	filename = filename.replace("\"", "");
		        	filename = getURLFile(filename.trim());
		        	MobileGrid.gLogger.putt("filename from headers: %s\n", filename);
		        	
		        	if(isFilepresent(filename))
		        	{
		        		MobileGrid.gLogger.putt("file is present on mobile, don't download it\n");
		        		input.close();
		        		return true;
		        	}
		        }
		        // HashImageTool picks the folder, and its result is prefixed to the bare name to
		        // form the output path.
		        filename = HashImageTool.getOutputFolderForFile(filename) + filename;
		        MobileGrid.gLogger.putt("download file to: %s\n", filename);
		        // Output stream
		        output = new FileOutputStream(filename);	        
		        byte data[] = new byte[1024];
		        int count;
		        int iFileTotal = 0;
		        
		        // Copies in 1024-byte chunks until read returns -1, counting the bytes only for
		        // the log.
		        while ((count = input.read(data)) != -1) 
		        {
		        	iFileTotal += count;
		            output.write(data, 0, count);
		        }
		        MobileGrid.gLogger.putt("downloaded %d bytes of file\n", iFileTotal);
		        output.flush();
		        output.close();
		        input.close();
	        }	        
	    } 
	    catch (Exception e) 
	    {
	    	MobileGrid.gLogger.putt("exception during downloading image: %s\n", e.toString());
	    	m_iErrorDownload++;
	        bResult = false;
	    }
	    return bResult;
	}
	
	private String getParamFromContent(String strHeaderString, String strSearchedParam)
	{
	    // Splits on ';' and then on '=', returning the untrimmed value of the first key that
	    // matches case-insensitively, or "" when none matches.
	    String [] values = strHeaderString.split(";");
	    for(String s: values)
	    {
	    	String [] pair = s.split("=");
	    	if(pair[0].trim().equalsIgnoreCase(strSearchedParam))
	    		return pair[1];
	    }
	    return "";
	}
	
	private boolean isFileNew(String strRemoteFilepath, String strServerLastModified)
	{
		// Without a Last-Modified header the file is always treated as new.
		if(strServerLastModified == null)
			return true;
		Date dLocalFileLastModified = HashImageTool.getLastMidifiedDate(strRemoteFilepath.substring(strRemoteFilepath.lastIndexOf('/') + 1));
		Date dServerFileLastModified = new Date(Date.parse(strServerLastModified));
		MobileGrid.gLogger.putt("local file date: %s, remote file date: %s\n", dLocalFileLastModified.toString(), dServerFileLastModified.toString());
		// Downloads only when the server time is strictly later than that of the local file named
		// by the URL's last segment.
		return dServerFileLastModified.after(dLocalFileLastModified);
	}
}
