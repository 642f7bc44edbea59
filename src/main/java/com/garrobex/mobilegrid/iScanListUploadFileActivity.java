/*
 * Uploads one file, named by the launching intent, as the raw body of an HTTPS POST whose metadata
 * travels in Isl- headers. onCreate reads the extras, rejects a missing or empty file and shows
 * the progress dialog. Creating that dialog starts ProgressThread, which calls uploadFile up to
 * three times and then finishes the activity. uploadFile sends the request through setupHeader and
 * passes the whole reply to parseResponse, both of which subclasses can override to change the
 * kind of upload. Every outcome reaches the caller through setResults, which stores it on the
 * launch intent as the activity result.
 */
package com.garrobex.mobilegrid;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.garrobex.mobilegrid.settings.CloudPreferenceFragment;

import java.io.File;
import java.io.InputStream;
import java.net.SocketTimeoutException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.FileEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

public class iScanListUploadFileActivity extends MainBroadcastActivity
{
	final static int DIALOG_PROGRESS_DIALOG = 7001;
	
	/**
	 * Set by each uploadFile call and read by ProgressThread to delete the file after a successful
	 * upload.
	 */
	File file;
	
	ProgressDialog progressDialog = null;
	
	ProgressThread progressThread=null;
	
	static final private Handler handler = new Handler() {
  	  @Override
  	  public void handleMessage(Message msg) {
  	  super.handleMessage(msg);
  	  
  	  }
  	};
  	
	private String isl_user = "";
	/**
	 * Fixed login sent for log uploads; the password comes from the "log_password" extra.
	 */
	private String isl_loglogin = "Log";
	private String isl_logpassword = "";
	private String isl_filename = "";
	private String isl_Version;
	/**
	 * Whether the file is deleted after a successful upload; the "remove_uploaded_file" extra
	 * defaults to true.
	 */
	private boolean m_bRemoveUploadedFile = true;
	private final String isl_devicetype = "Android";
	private String strMD5 = "MD5";
	
	@Override
	protected Dialog onCreateDialog ( int id )
	{
		switch ( id )
		{
		case DIALOG_PROGRESS_DIALOG:
		{
			progressDialog = new ProgressDialog( this );
			progressDialog.setProgressStyle( ProgressDialog.STYLE_SPINNER );
			progressDialog.setMessage( "Sending log to:\nupload-server.example" );
			progressDialog.setCancelable( false );
			progressDialog.setCanceledOnTouchOutside( false );
	
			// The upload begins as a side effect of creating this dialog, so it starts when
			// onCreate calls showDialog.
			progressThread = new ProgressThread( handler );
		    progressThread.start();
		    return progressDialog;
		}
		default:
			return null;
		}
	}
	
	/**
	 * Each call overwrites the extras, so the activity returns whatever the last call set; every
	 * message, successes included, is logged under the "CIH error" label.
	 */
	public void setResults ( boolean bOK, String msg )
	{
		MobileGrid.gLogger.putt ( "CIH error: %s\n", msg );
        // Reuses the launching intent as the result, so the caller also gets back the extras it
        // sent.
        Intent intent = getIntent();
        intent.putExtra("msg", msg );
        intent.putExtra("upload_ok", bOK );
        setResult(RESULT_OK, intent );
	}
	
    @Override
    public void onCreate ( Bundle savedInstanceState ) 
    {
		super.onCreate ( savedInstanceState );
		
		Intent intent = getIntent();
		
		isl_logpassword = intent.getStringExtra( "log_password" );
		isl_filename = intent.getStringExtra( "file_name" );
		String isl_username = intent.getStringExtra( "isl_user" );
		isl_Version = intent.getStringExtra( "isl_version" );
		m_bRemoveUploadedFile = intent.getBooleanExtra( "remove_uploaded_file", true );
		
		// An empty or absent "isl_user" extra falls back to the stored cloud login.
		if ( isl_username != null && isl_username.length () > 0 )
		{
			isl_user = isl_username;
		}
		else
		{
			isl_user = CloudPreferenceFragment.getDecryptedUserLogin( this );
		}
		
		
		File f = new File( isl_filename );
        // Both checks set a failing result and return before showDialog, so no thread starts for a
        // missing or zero-length file.
        if ( !f.exists() )
        {
        	setResults ( false, String.format ( "File: %s doesn't exists.", isl_filename ) );
        	finish ();
        	return;
        }
        if ( f.length() == 0 )
        {
        	setResults ( false, String.format ( "File: %s is empty.", isl_filename ) );
        	finish();
        	return;
        }
        showDialog( DIALOG_PROGRESS_DIALOG );
    }
	
	private class ProgressThread extends Thread 
	{
		
		// Class constructor
		ProgressThread( Handler h ) 
		{
		}

		@Override
		public void run() 
		{
			// up to 3 attempts; a successful upload interrupts the thread so later attempts are skipped
			boolean bUploaded = false;
			for(int i = 0; i < 3; i++)
			{
				// uploadFile returns true whenever the server sent a reply body, even a rejection,
				// so only failures without a reply are retried; a timeout on attempt one and a
				// reply on attempt two skips attempt three.
				if(!isInterrupted() && uploadFile())
				{
					bUploaded = true;
					interrupt();
					finish ();
				}
			}
			// The file is removed only after an attempt got a reply, when removal was requested
			// and delete succeeds.
			if(bUploaded && file != null && m_bRemoveUploadedFile && file.delete())
	        {
	            Log.d("UploadLog", "File removed successfully");
	        }
    		// finish runs on every path, also after three failed attempts; the caller sees the
    		// result set by the last setResults call.
    		finish();
		}
	}
	
	private boolean uploadFile() 
    {
		MobileGrid.gLogger.putt("uploadFile\n");
		boolean bResult = false;
		file = new File( isl_filename);
		long isl_fileLength = file.length();
		String url = "https://upload-server.example/upload_scanlist.php";
		
		int timeoutConnection = 30000;
		int timeoutSocket = 30000;
		BasicHttpParams httpParameters = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
		HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);	   

		DefaultHttpClient client = new DefaultHttpClient(httpParameters);
		
		HttpHost target = new HttpHost ( "upload-server.example", 443, "https" );
		HttpPost request = new HttpPost ( url );
		
		// setupHeader is called before the body is attached, and subclasses replace it to send
		// different headers.
		setupHeader(request, isl_filename, isl_Version, isl_fileLength);
		
        try
        {
        	HttpResponse response = null;
        	HttpEntity answerEntity;
			// FileEntity streams the file from disk as the request body.
			FileEntity requestEntity = new FileEntity(file, "application/xml");
			request.setEntity( requestEntity );				
			MobileGrid.gLogger.putt("try to send data to server\n");
			response = client.execute( target, request );
			MobileGrid.gLogger.putt("have response\n");
			answerEntity = response.getEntity ();
			if ( answerEntity != null )
			{
				MobileGrid.gLogger.putt ( "Have result from iScanList\n" );
				InputStream content = answerEntity.getContent();
				// getContentLength is -1 when the server sends no length; the value is only
				// logged, and the read loop does not depend on it.
				int nLen = (int) answerEntity.getContentLength();
				MobileGrid.gLogger.putt ( "Content length %d\n", nLen );
				byte[]	buff = new byte[1024];
				int nRead = 0;
				String result = new String ( "" );
				while ( true )
				{
					// Reading continues until read returns 0 or -1; each chunk is decoded on its
					// own and appended, and the full reply goes to parseResponse once the stream
					// ends.
					int len = content.read(buff, 0, 1024);
					if ( len > 0 )
					{
						byte [] buff2 = new byte [ len ];
						for ( int j = 0; j < len; j++ )
							buff2[j] = buff[j]; 
						result += new String ( buff2 );
						nRead += len;
						MobileGrid.gLogger.putt ( "received length %d\n", len );
						MobileGrid.gLogger.putt ( "total length %d\n", nRead );
						continue;
					}
					
					MobileGrid.gLogger.putt ( "iScanList response:\n%s\n", result );
					result = result.replace ( "&apos;", "'" );
				
					parseResponse(result);
					break;
				}
				// the request went through; the server's verdict is reported by parseResponse
				bResult = true;
			}
        }
        catch(SocketTimeoutException e)
        {
        	// A timed-out attempt reports a fixed message and returns false, so ProgressThread
        	// tries again while attempts remain.
        	MobileGrid.gLogger.putt("CIH send XML exception: %s\n", e.toString ());
        	setResults ( false, "Socket timeout error" );
        }
        
        catch(Exception e)
        {
        	String ms = e.toString();
	    	// Only the text after the first colon of the exception string is kept for the result
	    	// message.
	    	int index = ms.indexOf( ':' );
	    	if ( index != -1 )
	    		ms = ms.substring( index+1 );

	        MobileGrid.gLogger.putt("ISL send XML exception: %s\n", e.toString ());
        	setResults(false, ms);
        }
        return bResult;
    }
	
	protected void setupHeader(HttpPost request, String isl_fileName, String version, long filesize)
	{
		// Only the file's name, without directories, is sent, e.g. "/sdcard/logs/app.log" as
		// "app.log".
		isl_fileName = isl_fileName.substring(isl_fileName.lastIndexOf('/') + 1);
		
		request.addHeader("Accept", "text/xml");
		request.addHeader("Content-Type", "text/xml");
		request.addHeader("Isl-Methodname", "iscanlist.uploadLog");		
		// Header values are Base64-encoded except the file size, which is sent as a plain decimal,
		// and the fixed ones such as Accept.
		request.addHeader("Isl-Login", Base64Coder.encodeString(isl_loglogin));
		request.addHeader("Isl-Password", Base64Coder.encodeString(isl_logpassword));
		request.addHeader("Isl-Filename", Base64Coder.encodeString(isl_fileName));
		request.addHeader("Isl-Filesize", String.valueOf(filesize));
		request.addHeader("Isl-MD5", Base64Coder.encodeString(strMD5));
		request.addHeader("Isl-Device", Base64Coder.encodeString(isl_devicetype));
		request.addHeader("Isl-Username", Base64Coder.encodeString(isl_user));
		request.addHeader ( "Isl-Application-Name", Base64Coder.encodeString ( "p:" + MobileGrid.VER_INFO ) );
		request.addHeader ( "applicationname", "MobileGrid " + MobileGrid.VER_INFO );
	}
	
	protected boolean parseResponse(String result)
	{
		boolean bOK = false;
		// An "Error:" text in the reply wins over every later check, including an OK value.
		String strError = getErrorContent( result );
		if(strError != null)
		{
			setResults ( bOK, strError );
		}
		else if(result.contains("<string>Invalid request</string>"))
		{
			setResults ( bOK, "Upload failed: Invalid request" );
		}
		else if(result.contains( "Wrong file size." ))
		{
			setResults ( bOK, "Upload failed: Wrong file size." );
		}
        else if(result.contains( "<value>OK</value>" ))
		{
			// File uploaded
			bOK = true;
			setResults ( bOK, "Log uploaded successfully" );
		}
		else
		{
			setResults ( bOK, "Wrong response from server" );
		}
		return bOK;
	}
	
	/**
	 * Returns the text from "Error:" up to the next "</string>", prefix included, so
	 * "<string>Error: Bad login</string>" yields "Error: Bad login"; without both markers it
	 * returns null.
	 */
	protected String getErrorContent ( String result )
	{
		String strError = "Error:";
		int indexOf = result.indexOf( strError );
		if(indexOf >= 0 && result.indexOf( "</string>", indexOf ) >= 0)
		{
			int posEnd = result.indexOf( "</string>", indexOf );
			String strTmp = result.substring( indexOf, posEnd );
			return strTmp;
		}
		return null;
	}
}
