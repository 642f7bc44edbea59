/*
 * Uploads stored grids to the iScanList server one at a time and reports each outcome to the
 * caller. onCreate opens the grid container database, restores the persisted sequence number and
 * calls doStartUploading. That call takes the next queued grid, refilling the queue from container
 * rows with status 2 when it is empty, and hands it to an UploadDbTask. The task's background step
 * opens the grid, builds an XML-RPC request with createXml, posts it in doUploadGrid and writes
 * status 4 or 5 back to the container. Its completion step shows the message and calls
 * doStartUploading again, so the chain runs until nothing is left and the activity finishes;
 * mLastMessage and m_iSeqNum are shared between the upload code and the task.
 */
package com.garrobex.mobilegrid;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import com.garrobex.mobilegrid.settings.CloudPreferenceFragment;

import java.io.InputStream;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class iScanListUploadActivity extends MainBroadcastActivity 
{
	public static final String BTRC_MESSAGE_DATA = "com.garrobex.mobilegrid.btrc_message_data";
	public static final String ERROR_INVALID_LOGIN = "Error: Invalid username or password";
	
	GridManager			mGridManager;
	
	/**
	 * Record-type labels sent with each attached picture: ATTACH_IMAGE for file names ending in
	 * ".jpg" in any case, ATTACH_SIGNATURE for every other attached file.
	 */
	String 				ATTACH_IMAGE		= "IMAGE";
	String 				ATTACH_SIGNATURE	= "SIGNATURE";
	
	SQLiteHelper		sqlContainer		= null;
	/**
	 * Queue of grids still to upload; getNextWaitingForUpload takes from the front, and
	 * loadGridsWithStatus refills it only while it is empty.
	 */
	ArrayList<MGBasicList>	gridsUpload		= new ArrayList<MGBasicList> ( 0 );
	
	/**
	 * Scanner serial number taken from the launching intent and sent, Base64-encoded, as the fifth
	 * request parameter.
	 */
	private String      strScannerSN        = "";
	/**
	 * Request sequence number, restored from preferences in onCreate, advanced after each
	 * successful upload and kept in the range 0 to 999.
	 */
	private int         m_iSeqNum           = 0;
	
	private static final String MG_ISL_SEQNUM = "isl_seqnum";

	/**
	 * Outcome text of the most recent doUploadGrid call; the task passes it to setResults and
	 * returns it for the toast.
	 */
	String mLastMessage 	= "";

	/**
	 * save results of the upload
	 */
	public void setResults ( boolean bOK, String msg )
	{
		// The number saved here is the one just sent, because the task increments it only after
		// this call; onDestroy saves the advanced value.
		savePreferences ();
		
		// The result intent carries a content URI as its data plus the "msg" and "upload_ok"
		// extras; each call replaces the previous result, so the caller sees the outcome of the
		// last grid processed.
		Uri contentUri  = Uri.parse( "content://com.garrobex.mobilegrid.islupload/"); 
        Intent mServiceIntent = new Intent(null, contentUri);

        mServiceIntent.putExtra("msg", msg);
        mServiceIntent.putExtra("upload_ok", bOK );
    	setResult (RESULT_OK, mServiceIntent );
	}
	
	/*
	 * read settings from the preferences
	 */
	public void loadPreferences ()
	{
		SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences( this );
		// Defaults to 0 when no number has been stored yet.
		m_iSeqNum = sharedPrefs.getInt ( MG_ISL_SEQNUM, 0 );
	} 
	
	/*
	 * save settings to the preferences
	 */
	public void savePreferences ()
	{
		SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences( this );
		SharedPreferences.Editor editor = sharedPrefs.edit ();
		editor.putInt ( MG_ISL_SEQNUM, m_iSeqNum ); 
		// commit writes synchronously, so the number is stored before the method returns.
		editor.commit ();
	}
	
    @Override
    public void onCreate ( Bundle savedInstanceState ) 
    {
		super.onCreate ( savedInstanceState );
		mGridManager = new GridManager ();
		// The container keeps one row per grid in table "main" with its name, status and row
		// number; it must be open before doStartUploading queries it.
		sqlContainer = new SQLiteHelper ( MobileGridApp.MGAP_PATH + "/" + "gridcontainer.sql", false, true );
        
		loadPreferences ();
		MobileGrid.gLogger.putt ( "iScanListUploadActivity.onCreate\n" );
		Intent intent = getIntent();
	    
		// Read before the first upload starts, since createXml puts it into every request.
		strScannerSN = intent.getStringExtra ( "com.garrobex.mobilegrid.scannersn" );
	    // With nothing to upload the activity closes at once without calling setResults.
	    if ( !doStartUploading () )
	    	finish ();
    }
    
    @Override
    public void onDestroy()
    {
    	savePreferences ();
    	super.onDestroy();
    	// releaseResources checks isOpened first, so it does nothing when the container is already
    	// closed.
    	releaseResources();
    }
    
    public void releaseResources()
    {
    	if(sqlContainer.isOpened()) 
    		sqlContainer.closeDB();
    }

    @SuppressWarnings ( "unchecked" )
    public boolean doStartUploading ()
    {
		MobileGrid.gLogger.putt ( "doStartUploading\n" );
	    
    	// The queue is checked first, so grids already loaded are used before the container is
    	// queried again.
    	MGBasicList sndGrid = getNextWaitingForUpload ();
    	if ( sndGrid == null ) 
    	{
    		MobileGrid.gLogger.putt ( "incoming grid is empty, try to load waiting for upload grid\n" );
    		// try to take grids waiting for upload (status 2) from the Container
    		if ( loadGridsWithStatus ( 2 ) <= 0 )
    		{
    			// there is no waiting for upload grid. do nothing.
        		MobileGrid.gLogger.putt ( "there is no waiting for upload grid. quit.\n" );
    			return false;
    		}
    		else
    			sndGrid = getNextWaitingForUpload ();
    	}
    	MobileGrid.gLogger.putt ( "try to execute task for grid: %s\n", sndGrid.getListName () );

		// create the task
    	UploadDbTask task = new UploadDbTask ();
		// and run it
        try 
        {
            // execute returns at once; the grid is uploaded on a worker thread, and onPostExecute
            // calls this method again for the next grid.
            task.execute ( sndGrid );
        } 
        catch ( IllegalStateException e ) 
        {
            MobileGrid.gLogger.putt("Error, can't start task: %s\n", e.toString() );
        }
        catch(Exception e)
        {
            MobileGrid.gLogger.putt("can't start task: %s\n", e.toString() );
        }
        return true;
    }
    
    public int getSeqNum ()
    {
    	return m_iSeqNum;
    }
    
    private int loadGridsWithStatus ( int status )
    {
    	ArrayList<String[]> names = null;
    	int loaded = 0;
    	// Querying only when the queue is empty keeps grids from being queued twice; with a
    	// non-empty queue the method returns 0 and leaves the queue alone.
    	if(gridsUpload.size() == 0)
    	{
    		// The status number is concatenated into the WHERE clause, giving for example
    		// status=2.
    		names = sqlContainer.select( "main", "*", "status=" + String.valueOf ( status ), false );
    		if(names!= null)
    		{
    			loaded = names.size();
    			// columns: 1 - list name, 2 - status, 3 - row number
    			for(String[] name : names)
        		{
    				MGBasicList listItem = new MGBasicList();
    				listItem.setListName( name[1] );
    				// Integer.valueOf throws NumberFormatException if the status or row-number
    				// column is not numeric.
    				listItem.setListStatus( Integer.valueOf( name[2] ) );
    				listItem.setListRowNumber( Integer.valueOf( name[3] ) );
    				
    				gridsUpload.add( listItem );
        		}
    		}
    	}
    	return loaded;
    }
    
    private MGBasicList getNextWaitingForUpload ( )
    {
    	if ( gridsUpload.size() > 0 )
    		return gridsUpload.remove( 0 );
    	return null;
    }

    private void setGridStatus ( String strName, int status  )
    {
    	// Matches the grid by its name in double quotes, e.g. listname="Stock A".
    	sqlContainer.updateData( "main", "status", String.valueOf ( status ), String.format ( "listname=\"%s\"", strName ) );
    }
    
    private boolean doLoadGrid ( String strName  )
    {
    	// openGrid's result decides whether the grid is uploaded at all; a grid that opened is
    	// closed again straight away.
    	boolean bOK = mGridManager.openGrid( strName, false );
    	if ( bOK )
    		mGridManager.closeGrid();
    	return bOK;
    }
    
    private String createXml ( String sheetName )
    {
    	// Builds a call to iscanlist.send_multimapping with six parameters: login, password, sheet
    	// name, a nested array holding an empty three-string row and a "products" row with
    	// headers, cell data and pictures, then the scanner serial and the sequence number, each
    	// leaf Base64-encoded.
    	StringBuffer sb = new StringBuffer ();
    	String seqNum = String.valueOf(m_iSeqNum);
    
    	try
    	{
    		sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?><methodCall>");
    		sb.append("<methodName>iscanlist.send_multimapping</methodName>");
    		sb.append("<params><param><value><string>");
    		sb.append(new String ( Base64Coder.encode ( CloudPreferenceFragment.getDecryptedUserLogin( this ).getBytes () ) ));		// login 
    		sb.append("</string></value></param><param><value><string>");
    		sb.append(new String ( Base64Coder.encode ( CloudPreferenceFragment.getDecryptedUserPW( this ).getBytes () ) ));		// password 
    		sb.append("</string></value></param><param><value><string>");
    		sb.append( new String ( Base64Coder.encode ( sheetName.getBytes () ) ));		// sheet name 
    		sb.append("</string></value></param><param><value><array><data><value><array><data><value><string></string></value><value><string></string></value>");
    		sb.append("<value><string></string></value></data></array></value>");                
    		sb.append("<value><array><data><value><string>");
    		sb.append( new String ( Base64Coder.encode ( "products".getBytes() ) ) );
    		sb.append("</string></value><value><string>");
    
    		StringBuffer sbHeaders = new StringBuffer ();
    		final String [] headers = mGridManager.getHeaders ();
    		
    		// Column 0 is left out of headers, data and pictures; headers {"#", "Code", "Qty"}
    		// give b64("Code") + "," + b64("Qty"), and the whole string is Base64-encoded again
    		// when appended.
    		sbHeaders.append( new String ( Base64Coder.encode ( headers[1].getBytes() ) ) );
    		for ( int i = 2; i < headers.length; i++ )
    		{
    			sbHeaders.append ( "," );
    			sbHeaders.append ( new String ( Base64Coder.encode ( headers[i].getBytes() ) ) );
    		}
    		
    		StringBuffer sbData = new StringBuffer ();
    		int nRows = mGridManager.getRowNumber ();
    		int nCols = mGridManager.getColumnNumber ();
    		// Cells are joined with "," inside a row and each row ends with ";": with nCols 3,
    		// every row adds b64(c1) + "," + b64(c2) + ";".
    		for ( int i = 0; i < nRows; i++ )
    		{
    			for ( int c = 1; c < nCols; c++ )
    			{
    				String strData = mGridManager.getData( i, c );
    				sbData.append ( new String ( Base64Coder.encode ( strData.getBytes() ) ) );
    				sbData.append ( c < nCols -1 ? "," : ";" );
    			}
    		}
    		
    		StringBuffer sbPics = new StringBuffer ();
    		for ( int i = 0; i < nRows; i++ )
    		{
    			for ( int c = 1; c < nCols; c++ )
    			{
    				// The picture block uses the same separators as the data, so each cell
    				// position stays aligned; a cell with no readable file adds only its
    				// separator.
    				String imageName = mGridManager.getImage ( i, c );
    				String filePic = MobileGridApp.MGAP_PATH +"/" + imageName;
    				if ( Utils.isFilePresent( filePic ) )
    				{
    					byte []picData = Utils.readFromFile(filePic);
    
    					if ( picData != null )
    					{
    						String shortFileName = filePic.substring ( filePic.lastIndexOf ( '/' ) +1 );
    
    						String recordType = shortFileName.toLowerCase ().endsWith ( ".jpg" ) ? ATTACH_IMAGE : ATTACH_SIGNATURE;
    
    						// An attached picture is written as b64(file name) + ":" + b64(record
    						// type) + ":" + b64(file bytes).
    						sbPics.append ( new String ( Base64Coder.encode ( shortFileName.getBytes() ) ) ).append ( ":" );
    						sbPics.append ( new String ( Base64Coder.encode ( recordType.getBytes() ) ) ).append ( ":" );
    						sbPics.append ( new String ( Base64Coder.encode ( picData ) ) );
    					}
    				}
    				sbPics.append( c < nCols -1 ? "," : ";" );
    			}
    		}

    		sb.append(new String ( Base64Coder.encode ( sbHeaders.toString().getBytes() ) ) );
    		sb.append("</string></value><value><string>");
    
    		sb.append(new String ( Base64Coder.encode ( sbData.toString().getBytes() ) ) ); // data 
    		sb.append("</string></value><value><string>");
    
    		// Unlike headers and data, the picture block is not Base64-encoded a second time,
    		// since its parts are already encoded.
    		sb.append( sbPics.toString () ); // images
    		
    		sb.append("</string></value>");             
    		sb.append("</data></array></value>");
    
    		
    		sb.append("</data></array></value></param>");             
    		sb.append("<param><value><string>");
    		sb.append( new String ( Base64Coder.encode ( this.strScannerSN.getBytes() ) ) );
    		sb.append("</string></value></param>"); 
    		sb.append("<param><value><string>");
    		sb.append( new String ( Base64Coder.encode ( seqNum.getBytes() ) ) );
    		sb.append("</string></value></param></params></methodCall>");
    	}
    	catch(Exception exp)
    	{
    		// An exception here leaves the XML unfinished; the partial string is still returned
    		// and sent.
    		Log.e ( "CIHMobileGrid", "iScanList IO Exception prior to upload" );
    	}
    	return sb.toString();
    }
    
    private boolean doUploadGrid ( String strName )
    {
    	String sendXML = createXml ( strName );
		// the request carries the user's credentials, so only its size is logged
		MobileGrid.gLogger.putt ( "iScanList request: %d bytes\n", sendXML.length () );
    	boolean bResult = false;
    	
		// Both the connect timeout and the read timeout are 15 seconds.
		int timeoutConnection = 15000;
		int timeoutSocket = 15000;
		
	    // Parameters from a throwaway client are reused, so the new client keeps those defaults
	    // with the two timeouts overridden.
	    HttpParams httpParameters = new DefaultHttpClient().getParams();
	    HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
	    HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);	    
		DefaultHttpClient client = new DefaultHttpClient(httpParameters);
		
		// The request goes to this host over HTTPS on port 443, and the POST's URI supplies the
		// path.
		HttpHost target = new HttpHost ( "upload-server.example", 443, "https" );
		
		HttpPost request = new HttpPost ( "https://upload-server.example/upload_scanlist.php" );

		request.addHeader ( "Accept", "text/xml" );
		request.addHeader ( "Content-Type", "text/xml" );
		request.addHeader ( "applicationname", "MobileGrid " + MobileGrid.VER_INFO );
		String response = "";
		try 
		{
			StringEntity requestEntity = new StringEntity( sendXML, "UTF-8" );
			requestEntity.setContentType( "application/xml" );
			request.setEntity( requestEntity );
			
			HttpEntity answerEntity = client.execute ( target, request ).getEntity();
			if ( answerEntity != null )
			{
				MobileGrid.gLogger.putt ( "Have result from iScanList\n" );
				InputStream content = answerEntity.getContent();
				byte[]	buff = new byte[1024];
				int len = content.read(buff, 0, 1023);

				byte [] buff2 = new byte [ len ];
				for ( int j = 0; j < len; j++ )
					buff2[j] = buff[j]; 
				response = new String ( buff2 );
				MobileGrid.gLogger.putt ( "iScanList response:\n%s", response );
				response = response.replace ( "&apos;", "'" );
				// getMessage keeps only the text of the first string value, so the checks below
				// run on the server's message rather than on the whole XML.
				response = getMessage ( response );
				
				MobileGrid.gLogger.putt ( "message extracted: %s\n", response );
				
				if ( response.contains ( "<string>Invalid request</string>" ) )
				{
					mLastMessage = "Upload failed: Invalid request";
				}
				else if(response.contains( "Error:" ) )
				{
					mLastMessage = response;
					MobileGrid.gLogger.putt ( "Error detected: %s\n", mLastMessage );
					// A row limit on a restricted account still counts as success: the grid is
					// marked uploaded and the sequence number advances, while the server's error
					// text stays the message.
					if( response.contains("Please upgrade this account to send more rows.") )
					{
						MobileGrid.gLogger.putt ( "Limited account detected.\n" );
						// limited account detected.
						bResult = true;
					}
				}
				else
				{
					// The row count is read from mGridManager when the message is built, e.g.
					// "Uploaded 12 rows to upload-server.example".
					mLastMessage = "Uploaded " + mGridManager.getRowNumber () + " rows to upload-server.example";
					bResult = true;
				}
			}
			else
			{
				MobileGrid.gLogger.putt ( "null results from ISL\n" );
				Log.e("MobileGrid", "null results from ISL");
				mLastMessage = "Upload Failed: null reply from server";
			}
			Log.e("MobileGrid", "+++ upload-server.example upload done");
		}
		catch ( Exception e )
		{
    		String ms = e.toString();
    		// Only the text after the first colon of the exception string is kept, so
    		// "java.net.UnknownHostException: host" becomes " host" and the message reads "Upload
    		// failed: host".
    		int index = ms.indexOf( ':' );
    		if ( index != -1 )
    			ms = ms.substring( index+1 );

    		MobileGrid.gLogger.putt ( ms );
    		mLastMessage = "Upload failed:" + ms;
			e.printStackTrace ();
			Log.e ("MobileGrid", e.toString ());
		}
		return bResult;
    }
    
    /**
     * Returns the text between the first "<value><string>" and the first "</string></value>", e.g.
     * "<r><value><string>Done</string></value>" gives "Done"; if the opening tag is missing or
     * sits at index 0, or the closing tag is missing, the input comes back unchanged.
     */
    private String getMessage ( String str )
    {
    	String subStr = "<value><string>";
    	int indexOf1 = str.indexOf( subStr );
    	if ( indexOf1 > 0 )
    	{
        	int indexOf2 = str.indexOf( "</string></value>" );
    		if ( indexOf2 > 0 )
    		{
  				return str.substring ( indexOf1 + subStr.length (), indexOf2 );
    		}
    	}
    	return str;
    }
    
	/**
	 * onPreExecute and onPostExecute run on the UI thread and doInBackground on a worker thread;
	 * each execute call handles the grids passed to it.
	 */
	private class UploadDbTask extends AsyncTask <MGBasicList, Void, String> 
	{
	    private ProgressDialog dlgProgress = null;
	    
		@Override
		protected String doInBackground ( MGBasicList ... grids ) 
	    {
       	    
       	    // doStartUploading passes a single grid, but every grid given is handled in turn.
       	    int length = grids.length;
       	    for ( int i = 0; i < length; i++ )
       	    {
       	    	String strName = grids[i].getListName();
	       	    if ( doLoadGrid ( strName ) )
	       	    {
	   	       	    int status;
	           	    if(doUploadGrid ( grids[i].getListName () ))
	           	    {
	           	    	// The success result is set before the sequence number advances; after an
	           	    	// upload with number 999 it becomes 1000 and wraps to 0.
	           	    	setResults ( true, mLastMessage );
	           	    	// next sequence number
	           	    	m_iSeqNum++; m_iSeqNum = m_iSeqNum % 1000;
	           	    	// uploaded
	           	    	status = 4;
	           	    }
	           	    else
	           	    {
	           	    	setResults ( false, mLastMessage );
	           	    	// upload failed
	           	    	status = 5;
	           	    }
	           	    // set grid status
	           	    setGridStatus ( strName, status );
	       	    }
	       	    else
	       	    {
	       	    	// grid could not be opened, mark upload failed
	       	    	setGridStatus ( strName, 5 );
	       	    }
       	    }
            // A grid that could not be opened leaves mLastMessage and the activity result as they
            // were, so the returned text comes from an earlier grid or is empty.
            return mLastMessage;
        }
	      
	    @Override
	    protected void onPreExecute ()
	    {
            dlgProgress = new ProgressDialog( iScanListUploadActivity.this );
            dlgProgress.setProgressStyle( ProgressDialog.STYLE_SPINNER );
            dlgProgress.setMessage ( "Uploading grid..." );
            dlgProgress.setIndeterminate( false );
            // The user cannot dismiss the spinner; onPostExecute removes it.
            dlgProgress.setCancelable( false );
            dlgProgress.show();
	    }
	     
	    @Override
	    protected void onPostExecute( String result )
	    {
	    	// Each processed grid has left status 2 once its row is updated, so when the queue
	    	// runs dry the reload in doStartUploading does not pick it up again and the chain can
	    	// stop.
	    	super.onPostExecute(result);
	    	// The dialog is dismissed before doStartUploading, because that call can start a new
	    	// task whose onPreExecute shows a fresh one.
	    	dlgProgress.dismiss();
	    	// show messages
	    	Toast.makeText( iScanListUploadActivity.this, result, Toast.LENGTH_LONG ).show();
	    	
	    	// try to upload other grids
	    	if ( !doStartUploading () )
	    	{
		    	// finish 
		    	iScanListUploadActivity.this.finish ();
	    	}
	    }
	}
}
