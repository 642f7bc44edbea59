/*
 * Sends a database file instead of a log by overriding how the base upload activity builds its
 * request headers and reads the reply; its file handling, retries and result delivery stay as they
 * are. Login and password come from the stored cloud credentials.
 */
package com.garrobex.mobilegrid;

import com.garrobex.mobilegrid.settings.CloudPreferenceFragment;

import org.apache.http.client.methods.HttpPost;

public class iScanListUploadDatabaseActivity extends iScanListUploadFileActivity
{

	@Override
	protected void setupHeader(HttpPost request, String isl_fileName, String version, long fileSize) 
	{
		// Keeps only the last path segment and drops "absent_" from it, so "/data/absent_stock.db"
		// is sent as "stock.db".
		isl_fileName = isl_fileName.substring(isl_fileName.lastIndexOf('/') + 1).replace( "absent_", "" );
		
		request.addHeader("Accept", "text/xml");
		request.addHeader("Content-Type", "text/xml");
		request.addHeader("Isl-Methodname", "iscanlist.uploadDatabase");
		request.addHeader("Isl-Login", Base64Coder.encodeString(CloudPreferenceFragment.getDecryptedUserLogin( this )));
		request.addHeader("Isl-Password", Base64Coder.encodeString(CloudPreferenceFragment.getDecryptedUserPW( this )));
		request.addHeader("Isl-Filename", Base64Coder.encodeString(isl_fileName));
		request.addHeader("Isl-Filesize", String.valueOf(fileSize));
		if(version != null)
		{
			request.addHeader("Cih-Version", version);	
			// Version "2.1", in any case, also marks the database as custom; with a null version
			// neither version header is sent.
			if(version.equalsIgnoreCase("2.1"))
			{
				request.addHeader("Cih-Database-Type",Base64Coder.encodeString("custom"));
			}
		}
		request.addHeader ( "applicationname", "MobileGrid " + MobileGrid.VER_INFO );
		request.addHeader ( "Isl-Application-Name", Base64Coder.encodeString ( "p:" + MobileGrid.VER_INFO ) );
	}
	
	@Override
	protected boolean parseResponse(String result) 
	{
		// The checks run in the order OK, fault, "Error:" text, so an OK value wins even when the
		// reply also carries a fault.
		int pos = result.indexOf("<name>faultString</name>");
	    String strError = getErrorContent( result );
		boolean bOK = false;
		if(result.contains( "<value>OK</value>" ))
		{
			bOK = true;
			setResults ( bOK, "Database uploaded successfully" );
		}
		else if( pos > 0 )
		{
			String subMessage = "<string>";
			// The fault text is the first <string> element in the reply; without one, the "Error:"
			// text or a fixed message is used instead.
			int indexStart = result.indexOf( subMessage );
			int indexEnd = result.indexOf( "</string>", indexStart ); 
			String errorMessage = ( indexStart >= 0 && indexEnd >= 0 )
					? result.substring( indexStart + subMessage.length(), indexEnd )
					: ( strError != null ? strError : "Unexpected response from server" );
			setResults ( bOK, errorMessage );
		}
		else if(strError != null)
		{
			setResults ( bOK, strError );
		}
		else
		{
			setResults ( bOK, "Unexpected response from server" );
		}
		return bOK;
	}
}
