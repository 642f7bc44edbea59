/*
 * Runs one sync command against a remote server and hands the outcome back to the calling
 * activity. The command is picked by the "command" intent extra and can fetch the file list,
 * download a database file, acknowledge a download or fetch a logo. onCreate copies the extras
 * into fields and shows the progress dialog. onCreateDialog then starts ProgressThread, which
 * builds the request, posts it through postXmlRequest and finishes the activity. postXmlRequest
 * streams the reply, writing file bodies to disk chunk by chunk, and passes the outcome to
 * setResults. setResults unzips or merges downloaded databases and stores the result intent. Every
 * step reads the shared fields cmd, isl_filename, strDBFilename and isl_changesDB, so these must
 * be set before the dialog is shown.
 */
package com.garrobex.mobilegrid;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.garrobex.mobilegrid.settings.CloudPreferenceFragment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.apache.http.HttpEntity;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * The activity's result is always set with RESULT_OK, so the caller must read the "status" extra
 * to tell success from failure.
 */
public class iScanListGetDatabaseActivity extends MainBroadcastActivity {
	
	/**
	 * Dialog id passed to showDialog in onCreate and matched in onCreateDialog; any other id
	 * yields no dialog.
	 */
	final static int DIALOG_PROGRESS_DIALOG = 7001;
    ProgressDialog  progressDialog = null;
    ProgressThread  progressThread = null;
    
    /**
     * Command codes read from the "command" extra and echoed back in the result intent under the
     * same key.
     */
    public final static int CMD_GET_FILELIST_OIH       = 1;
    public final static int CMD_GET_FILELIST           = 2;
    public final static int CMD_DOWNLOAD_FILE          = 3;
    public final static int CMD_SEND_ACK               = 4;
    public final static int CMD_DOWNLOAD_LOGO          = 5;
    
    /**
     * Stays CMD_GET_FILELIST when the intent carries no "command" extra.
     */
    private int cmd = CMD_GET_FILELIST;
    
    /**
     * Values of the "db_type" extra; only CHANGES_DB changes behaviour, through the temporary
     * filename and the merge in setResults.
     */
    public final static int FULL_DB     = 0;
    public final static int CHANGES_DB  = 1;
    public final static int NEW_DB      = 2;
    // db type constants:
    // 0 - full db; 
    // 1 - changes db; 
    // 2 - New db
    static final String PROTOCOL_VER = "1.1";
    
    /**
     * isl_filename is the name sent to the server and reported back; strDBFilename is the local
     * file the download is written to, e.g. "a.sql" with db_type 1 becomes "a.sql.tmp".
     */
    String   isl_filename ="";
    String   strDBFilename ="";
    
    String   m_strProtocol = PROTOCOL_VER;
    /**
     * Copied from the "active" extra and returned unchanged in the result.
     */
    int      m_iActive = 0;
    int      isl_changesDB = 0;
    int      isl_forcedownload = 0;
  
    /**
     * Keeps network work off the UI thread; the Handler argument is not stored, and since cmd
     * holds one value at most one branch of run posts a request.
     */
    private class ProgressThread extends Thread {

    	ProgressThread(Handler h) {
        }

        public void run() {
        	
        	if (cmd == CMD_GET_FILELIST || cmd == CMD_GET_FILELIST_OIH) {
        		postXmlRequest("https://sync.example/upload_scanlist.php", makeRequestGetFilelist(isl_forcedownload, m_strProtocol).toString());
        	} 
        	if (cmd == CMD_DOWNLOAD_FILE) {
        		postXmlRequest("https://sync.example/upload_scanlist.php", makeRequestDownloadFile(isl_filename, String.valueOf(isl_changesDB)).toString());
        	} 
        	if (cmd == CMD_SEND_ACK) {
        		postXmlRequest("https://sync.example/upload_scanlist.php", makeRequestSendAck(isl_filename, String.valueOf(isl_changesDB)).toString());
        	}             
        	
        	if (cmd == CMD_DOWNLOAD_LOGO) {
        		postXmlRequest("https://sync.example/logo.php", "");
        	}
        	

            // Every path through postXmlRequest calls setResults, which calls setResult, before
            // this finish, so the caller always receives an intent.
            finish();
        }
   }    
    /**
     * Writes one chunk into the logo folder or the DB folder depending on cmd; with append false
     * an existing file is deleted and recreated, while with append true the stream opens in append
     * mode and so creates a missing file.
     */
    protected void savePartToFile(String aFilename, byte[] aBytesPart, boolean append)
    {
        File sd = null; 
        if( cmd == CMD_DOWNLOAD_LOGO ) sd = new File(MobileGridApp.MEDIA_LOGO_PATH, aFilename);
        else                           sd = new File(MobileGridApp.DB_PATH, aFilename);
        try {

            if (sd.exists() && !append) {
                MobileGrid.gLogger.putt("File is existing... delete it\n");
                if(sd.delete())
                {
                    MobileGrid.gLogger.putt("...deleted.\n");
                }
                else
                {
                    MobileGrid.gLogger.putt("Could not delete file!\n");
                }
            }
            
            // If the delete failed, createNewFile returns false and the chunk is dropped without
            // writing.
            if ((append) || (sd.createNewFile())) {
                FileOutputStream outputStream = new FileOutputStream(sd, append );
                outputStream.write(aBytesPart);
                outputStream.flush();
                outputStream.close();
            }  
        }
        catch(IOException ioex) 
        { 
            // Errors are only logged, so the caller carries on with the next chunk and the file
            // can end up incomplete.
            MobileGrid.gLogger.putt("Error: %s\n", ioex.toString());
            ioex.printStackTrace(); 
        }
    }
 //============================================================================================
 // unzip zip file 
 //============================================================================================ 
 public static boolean unzip(String archiveFile, String destinationFolder) {

     // rc becomes true once any entry is extracted, so an empty archive returns false; an
     // IOException after some entries keeps the true already set.
     boolean rc = false;
     MobileGrid.gLogger.putt("unzip: %s to %s\n",archiveFile, destinationFolder);
     ZipFile zip;
	try {
        zip = new ZipFile(archiveFile);
	     Enumeration<? extends ZipEntry> zipFileEntries = zip.entries();
	
	     // Process each entry
	     while (zipFileEntries.hasMoreElements())
	    {
	         // grab a zip file entry
	         ZipEntry entry = (ZipEntry) zipFileEntries.nextElement();
	         MobileGrid.gLogger.putt("Try to extract file: %s\n", entry.getName());
	         InputStream is = zip.getInputStream(entry);
	         // A fixed-size buffer is used, and the loop repeats until read returns nothing.
	         byte[] bytes = new byte[10000];
	
	         // Entry names may contain subfolders or "..", which are resolved on the next line.
	         File destinationFilePath = new File(destinationFolder + "/" + entry.getName());
	         
	         // The canonical path resolves ".." segments; an entry that lands outside
	         // destinationFolder stops the whole unzip with false, and entries written before it
	         // stay on disk.
	         String canonicalPath = destinationFilePath.getCanonicalPath();
	         if(!canonicalPath.startsWith(destinationFolder)) {
	        	 String error = String.format("Found Zip Path Traversal Vulnerability with %s\n", canonicalPath);
	        	 MobileGrid.gLogger.putt(error);
	        	 return false;
	         }
	         
	         // The existing file is deleted so that FileOutputStream starts from an empty file.
	         if( destinationFilePath.exists() )
	         {
	             MobileGrid.gLogger.putt("File is ixisting: %s\n", entry.getName());
	             
	             destinationFilePath.delete();
	             MobileGrid.gLogger.putt("...deleted\n");
	         }   
	
	         FileOutputStream fos = new FileOutputStream(destinationFilePath);
	         int numBytes = 0;
	         // Copies in 10000-byte blocks until read returns 0 or -1, marking the end of the
	         // entry.
	         do
	         {
	             numBytes = is.read(bytes, 0, bytes.length);
	             if ( numBytes > 0 ) {
	                 fos.write(bytes, 0, numBytes);
	             }
	         } while( numBytes > 0 );           
	         fos.flush();
	         fos.close();
	         is.close();
	         
	         MobileGrid.gLogger.putt("Extracted file: %s\n", entry.getName());
	
	         rc = true;
	     }
	     zip.close();
     
	} catch (IOException e) {
		MobileGrid.gLogger.putt("error: %s\n", e.toString());
		e.printStackTrace();		
	}
     
     return rc;
 }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Creating the dialog also starts the worker thread, so the request begins exactly when
        // showDialog is first handled.
        switch (id) {
            case DIALOG_PROGRESS_DIALOG:
                progressDialog = new ProgressDialog(this);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                switch(cmd)
                {
                    case CMD_GET_FILELIST: case CMD_GET_FILELIST_OIH:
                        progressDialog.setMessage("Getting update from sync.example");
                        break;
                    case CMD_DOWNLOAD_LOGO:
                            // Ensures the logo folder exists before postXmlRequest deletes and
                            // appends into it.
                            MobileGrid.createAppFolder(MobileGridApp.MEDIA_LOGO_PATH);
                            progressDialog.setMessage("Downloading " + isl_filename);
                            break;
                    case CMD_DOWNLOAD_FILE:
                        // The stale local file is removed because download chunks are appended;
                        // for a changes database this deletes the ".tmp" name.
                        MobileGrid.createAppFolder(MobileGridApp.DB_PATH);
                        File sd = new File(MobileGridApp.DB_PATH + "/" + strDBFilename);
                        if(sd.exists())
                        {
                            sd.delete();
                        }    
                        // Shows the name without ".sql", e.g. "Downloading main" for "main.sql".
                        progressDialog.setMessage("Downloading " + isl_filename.replace(".sql", ""));
                        break;   
                    case CMD_SEND_ACK:
                        progressDialog.setMessage("Sending acknowledge " + (isl_filename).replace(".sql", ""));
                        break;
                    
                }
                progressThread = new ProgressThread(handler);
                progressThread.start();
                
                return progressDialog;
            default:
                return null;
        }
    }

    // Handler passed to the progress thread
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Does nothing beyond the default handling; no messages are sent to it here.
            super.handleMessage(msg);
        }
    };
    

    /**
     * Called on the worker thread after each request; the file work runs only for a download whose
     * message contains no "Error".
     */
    public void setResults(Boolean aStatus, String  aMsg)
    {   
        if( cmd == CMD_DOWNLOAD_FILE && aMsg.indexOf("Error") == -1)
        {
        	// The zip test comes first, so a zipped changes database is unzipped and never merged;
        	// on success the reported name changes, e.g. "main.zip" to "main.sql".
        	if (isl_filename.toLowerCase().endsWith(".zip")) {  
        		
        		String originalFullPath = MobileGridApp.DB_PATH + "/" + strDBFilename;
        		MobileGrid.gLogger.putt("This is ZIP file, try to unzip it\n");
        		MobileGrid.createAppFolder(MobileGridApp.DB_PATH);
    	    	if (unzip(originalFullPath, MobileGridApp.DB_PATH)) {
    	    		isl_filename = isl_filename.replace(".zip", ".sql");
    	    	}
	    	}
            else
            if(isl_changesDB == CHANGES_DB) // changes only...
            {
                // strDBFilename ends in ".sql.tmp" only when the server name ended in ".sql" and
                // db_type was CHANGES_DB.
                if(strDBFilename.toLowerCase().endsWith(".sql.tmp"))
                {
                    String  changesDBFullName = MobileGridApp.DB_PATH + "/" + isl_filename;
                    String  originalDBFullName = MobileGridApp.DB_PATH + "/" + strDBFilename;
                    
                    // The file under the server name is passed first and the downloaded ".tmp"
                    // file second; the ".tmp" file is deleted only when the merge reports true.
                    if( MobileGrid.mergeChangesDatabases(changesDBFullName, originalDBFullName) )
                    {
                        File sd = new File(MobileGridApp.DB_PATH, strDBFilename);
                        sd.delete();
                    }
                }
            }
        }
              
        // The result carries the command, status, message, the unchanged active value and the
        // possibly renamed filename.
        Uri contentUri = Uri.parse("content://com.garrobex.mobilegrid.islupload/");
        Intent result  = new Intent(null, contentUri);
        result.putExtra("command", cmd);
        result.putExtra("status", aStatus);
        result.putExtra("msg",  aMsg);
        result.putExtra("active",  m_iActive);
        result.putExtra("filename",  isl_filename);
        
        setResult(RESULT_OK, result);
        
    }

    
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        Intent aIntent = getIntent();
        // Fields are filled according to the command; other codes leave the defaults from the
        // field initialisers.
        cmd = aIntent.getIntExtra("command", cmd);
        m_iActive = aIntent.getIntExtra("active", 0);
        switch(cmd)
        {
            case CMD_GET_FILELIST:
            case CMD_GET_FILELIST_OIH:
                isl_forcedownload = aIntent.getIntExtra("force_download", 0);            
                m_strProtocol = aIntent.getStringExtra("protocol");
                // A missing "protocol" extra falls back to PROTOCOL_VER, which is sent as the
                // first getFileList parameter.
                if( m_strProtocol == null )
                {
                    m_strProtocol = PROTOCOL_VER;
                }
                break;
            case CMD_DOWNLOAD_FILE: case CMD_SEND_ACK:
                isl_filename = aIntent.getStringExtra("filename");
                // Starts as a copy of the server name so the temporary suffix below changes only
                // the local name.
                strDBFilename = new String(isl_filename);
                isl_changesDB = aIntent.getIntExtra("db_type", 0);  
                
                if( isl_changesDB == CHANGES_DB )
                {    // create temporary filename...
                    strDBFilename += ".tmp";
                }
                break;
            case CMD_DOWNLOAD_LOGO:
                isl_filename = aIntent.getStringExtra("filename");
                strDBFilename = new String(isl_filename);
                break;
        }
        
		// Must come after all fields are set, because it leads to onCreateDialog starting the
		// worker thread, which reads them.
		showDialog(DIALOG_PROGRESS_DIALOG);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
    
    /**
     * Builds an XML-RPC style methodCall; the protocol version is sent as plain text while the
     * login, password and force flag are Base64-encoded, e.g. force flag 1 is formatted as "1" and
     * then encoded.
     */
    protected StringBuffer makeRequestGetFilelist(int aForceDownload, String strProtocolVer)
    {
        StringBuffer strReq = new StringBuffer();
        strReq.append("<?xml version=\"1.0\"?>\n<methodCall>\n<methodName>");
        strReq.append("iscanlist.getFileList");
        strReq.append("</methodName>\n<params>\n");
        
        strReq.append("<param><value><string>");
        strReq.append(strProtocolVer);
        strReq.append("</string></value></param>\n");        
        
        strReq.append("<param><value><string>");
        strReq.append(Base64Coder.encodeString(CloudPreferenceFragment.getDecryptedUserLogin(this)));
        strReq.append("</string></value></param>\n");
        
        strReq.append("<param><value><string>");
        strReq.append(Base64Coder.encodeString(CloudPreferenceFragment.getDecryptedUserPW(this)));
        strReq.append("</string></value></param>\n");
        
        strReq.append("<param><value><string>");
        String strParam = String.format("%d", aForceDownload);
        strReq.append(Base64Coder.encodeString(strParam));
        strReq.append("</string></value></param>\n");
        
        strReq.append("</params>\n</methodCall>\n");
        
        return strReq;
    }
    
    /**
     * Same layout as the acknowledge request apart from the method name: login, password, file
     * name and database type string, all Base64-encoded.
     */
    protected StringBuffer makeRequestDownloadFile(String aDBFileName, String aDBTypeStr)
    {

        StringBuffer strReq = new StringBuffer();

        strReq.append("<?xml version=\"1.0\"?>\n<methodCall>\n<methodName>");
        strReq.append("iscanlist.download"); 
        strReq.append("</methodName>\n<params>\n");

        strReq.append("<param><value><string>");
        strReq.append(Base64Coder.encodeString(CloudPreferenceFragment.getDecryptedUserLogin(this)));
        strReq.append("</string></value></param>\n");

        strReq.append("<param><value><string>");
        strReq.append(Base64Coder.encodeString(CloudPreferenceFragment.getDecryptedUserPW(this)));
        strReq.append("</string></value></param>\n");

        strReq.append("<param><value><string>");
        strReq.append(Base64Coder.encodeString(aDBFileName));
        strReq.append("</string></value></param>\n");

        strReq.append("<param><value><string>");
        strReq.append(Base64Coder.encodeString(aDBTypeStr));
        strReq.append("</string></value></param>\n");

        strReq.append("</params>\n</methodCall>\n");

        return strReq;
    }

    
    /**
     * Sent after a download so the server can record it; it uses the server-side name, never the
     * ".tmp" local name.
     */
    protected StringBuffer makeRequestSendAck(String aDBFileName, String aDBTypeStr)
    {
        StringBuffer strReq = new StringBuffer();
        strReq.append("<?xml version=\"1.0\"?>\n<methodCall>\n<methodName>");
        strReq.append("iscanlist.downloadACK"); 
        strReq.append("</methodName>\n<params>\n");

        strReq.append("<param><value><string>");
        strReq.append(Base64Coder.encodeString(CloudPreferenceFragment.getDecryptedUserLogin(this)));
        strReq.append("</string></value></param>\n");

        strReq.append("<param><value><string>");
        strReq.append(Base64Coder.encodeString(CloudPreferenceFragment.getDecryptedUserPW(this)));
        strReq.append("</string></value></param>\n");
        
        strReq.append("<param><value><string>");
        strReq.append(Base64Coder.encodeString(aDBFileName));
        strReq.append("</string></value></param>\n");
        
        strReq.append("<param><value><string>");
        strReq.append(Base64Coder.encodeString(aDBTypeStr));
        strReq.append("</string></value></param>\n");
        
        
        strReq.append("</params>\n</methodCall>\n");
        
        return strReq;        
    }

    /**
     * Returns the text from "Error" to the next "</string>", e.g. "<string>Error: bad
     * login</string>" gives "Error: bad login"; returns null when nothing matches, which the
     * caller treats as success.
     */
    protected String getErrorMessage(String  retValue )
    {
        String strError = null;
        
        int iSubStr = retValue.indexOf("<string>Error");
        
        // The test is greater than zero, so a marker at index 0 is ignored; the replies handled
        // here start with "<?xml", so the marker is never at index 0.
        if(iSubStr > 0)
        {
            int iEndStr = retValue.indexOf("</string>", iSubStr);
            if(iEndStr > 0)
            {
                strError = retValue.substring(iSubStr+"<string>".length(), iEndStr);
            }
        }
        else
        {
            // These phrases are checked only when no "<string>Error" marker was found.
            if( retValue.contains("No files") )
            {
                strError = new String("No files to update.");
            }
            else
            if( retValue.contains("Invalid request") )
            {
                strError = new String("Invalid request");
            }
        }
        
        return strError;
    }

    public Boolean postXmlRequest(String aUrlName, String aRequest)
    {
        // These parameters are passed to the client that executes the post below.
        HttpParams parameters = new DefaultHttpClient().getParams(); 
        // Both the connect and the read wait are capped at 15 seconds; a timeout ends in the catch
        // block below.
        HttpConnectionParams.setConnectionTimeout(parameters, 15000);
        HttpConnectionParams.setSoTimeout(parameters,         15000);
        
        // rc is never set to false in this method, so the return value is always true; success is
        // reported only through setResults.
        Boolean rc = true;
        // the request body carries the encoded credentials, so only the target is logged
        MobileGrid.gLogger.putt("iScanList request:\n%s\n", aUrlName);
        HttpResponse response = null;
        
        DefaultHttpClient client = new DefaultHttpClient(parameters);

        HttpPost post = new HttpPost(aUrlName);
        
        StringEntity entity;
        try {
        	
        	// A logo request ignores aRequest and sends login and password as form fields instead
        	// of XML.
        	if( cmd == CMD_DOWNLOAD_LOGO) 
        	{
        		// delete file is existing                
    			File sd = new File(MobileGridApp.MEDIA_LOGO_PATH, strDBFilename);
    			// The old logo is removed first because chunks are appended to it.
    			if(sd.exists())
    			{
    				sd.delete();
    			} 	
    			
        		 List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
        		 nameValuePairs.add(new BasicNameValuePair("login",     CloudPreferenceFragment.getDecryptedUserLogin(this)));
                 nameValuePairs.add(new BasicNameValuePair("password", CloudPreferenceFragment.getDecryptedUserPW(this)));
  
                 post.setEntity(new UrlEncodedFormEntity(nameValuePairs));
        		
        	} else {        	
        	// Add your data 
        		post.addHeader("Accept", "text/xml");
        		post.addHeader("Content-Type","text/xml");
	        	// The body is encoded as UTF-8, and the entity content type replaces the
	        	// Content-Type header added above.
	        	entity = new StringEntity(aRequest,"UTF-8");
	            entity.setContentType("application/xml");
				post.setEntity(entity);
        	}
			response = client.execute(post);
			
            HttpEntity resEntity = response.getEntity();
            
            if (resEntity != null)  {    
            	
            	MobileGrid.gLogger.putt("Have result from iScanList\n");
            	
            	String  response_str = "";
            	int     iAllReceivedLen = 0; 
            	InputStream contentStream = resEntity.getContent();
            	// The advertised length is only logged; reading ends when the stream ends.
            	int found_content_len = (int) resEntity.getContentLength();
            	MobileGrid.gLogger.putt("Content length %d\n", found_content_len);
                final int read_buf_len = 10000;
                int  bytes_read = 0;
                byte[] bytes = new byte[read_buf_len];
                response_str = new String("");
                MobileGrid.gLogger.putt("try to read content\n");
                while((bytes_read = contentStream.read(bytes, 0, bytes.length)) > 0) {
                	
                	// Copies only the bytes actually read, so a short final chunk is not padded
                	// with stale buffer contents.
                	byte[] aBytesPart = new byte[bytes_read];
                    for(int i = 0; i < bytes_read; i++) {
                        aBytesPart[i] = bytes[i];
                    }
                	
                	// Decoded with the default charset and used only for the prefix test below.
                	String tmp_str = new String(aBytesPart);
                	
                	// For downloads, chunks go to the file until a chunk or the collected text
                	// starts with "<?xml"; from then on the rest is kept as text, so a reply
                	// starting "<?xml" leaves the file empty and is treated as an error reply.
                	if( cmd == CMD_DOWNLOAD_FILE || cmd == CMD_DOWNLOAD_LOGO) {
                		if( !tmp_str.startsWith("<?xml") && !response_str.startsWith("<?xml")) {
                			savePartToFile(strDBFilename, aBytesPart, true);
                		} else {
                			// server returned error message :-(
                			response_str += new String(aBytesPart);
                		}
                	} else {
                		response_str += new String(aBytesPart);
                	}
                	
                	iAllReceivedLen += bytes_read;   
                }
            	MobileGrid.gLogger.putt("received all data\n");
                
                // Successful downloads leave response_str empty because the bytes went to disk, so
                // this usually logs the short form.
                if(response_str.length() < 3000)
                {
                    MobileGrid.gLogger.putt("iScanList response (%d):\n%s", iAllReceivedLen, response_str);
                }
                else
                {
                    MobileGrid.gLogger.putt("iScanList response length %d\n", iAllReceivedLen);
                }
                
                
                // An XML reply is checked for an error message, an empty body is a failure, and
                // any other body, such as a saved file, counts as success.
                if( response_str.startsWith("<?xml") )
                {
                    String retValue = getErrorMessage(response_str);
                    if( retValue == null )
                    { 
                        setResults(true, response_str);
                    }
                    else
                    {                        
                        setResults(false, retValue);
                    }
                    rc = true;
                }
                else
                if( iAllReceivedLen == 0 )
                { 
                    MobileGrid.gLogger.putt("content is empty\n");
                    setResults(false, "Wrong response from server");
                    rc = true;
                }
                else
                {
                    setResults(true, response_str.toString());
                    rc = true;
                }
            } else {
            	// No entity means no body was returned, which is reported as a failure.
            	MobileGrid.gLogger.putt("null results from ISL\n");
            	Log.e( "CIHMobileGrid", "null results from ISL");
        		setResults(false, "Fail: null reply from server");
            }
        
            
		} catch (Exception e) {
            // Any exception, including timeouts, is reported to the caller as a connection
            // problem, so the activity still gets a result before finishing.
            MobileGrid.gLogger.putt("download exception: %s\n", e.toString());
            e.printStackTrace();
            Log.e( "CIHMobileGrid", e.toString());
            setResults(false, "Can't connect to data server, please check network settings");
        }
        
        return rc;
    }

}
