/*
 * Fetches a list of cloud profiles from a remote XML-RPC style server, lets the user tick some of
 * them, then downloads and saves the ticked ones. onCreate shows the list progress dialog right
 * away, and onCreateDialog starts a ProgressThread whose mode matches the dialog id. The thread
 * builds a request, posts it through postDataToIsl and parses the reply into m_profilesInfo, then
 * reports a boolean in a Bundle to handlerMsg on the UI thread. After a successful list fetch the
 * same button switches to download mode, and a successful download finishes the activity with
 * RESULT_OK. m_profilesInfo and m_strLatestMessage are written by the worker thread and read by
 * the UI thread.
 */
package com.garrobex.mobilegrid;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Xml;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.garrobex.mobilegrid.settings.CloudPreferenceActivity;
import com.garrobex.mobilegrid.settings.CloudPreferenceFragment;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;

import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;

public class MgapDownloadManagerActivity extends MainBroadcastActivity {
	// step 1: get list via get Profileslist and parse XML into ProfileInfo list
    static final int DIALOG_PROGRESS_GETLIST = 7001;

    /**
     * Sent as the first parameter of the list request as plain text, not Base64-encoded like the
     * parameters after it.
     */
    private static final String MGAP_CMD_GET_PROFILES_LIST_VER = "3.0";

    
    /**
     * Base64-encoded in the list request but inserted as plain text in the getProfiles request.
     */
    private static final String MGAP_PROFILE_TYPE = "1";
    
    /**
     * True between onStart and onStop; the handler checks it before opening an alert dialog.
     */
    static boolean isActive = false;

    ListView lv;
    private ProgressDialog progressDialog = null;
    private ProgressThread progressThread = null;
    private ArrayList<ProfileInfo> m_profilesInfo = new ArrayList<ProfileInfo>();   /// cloud profiles list obtained from CIH server
    private String[] m_profileNames = null;											/// add on profile list
    /**
     * Holds the last error text, taken either from an exception in postDataToIsl or from the XML
     * handler's latest message; shown to the user only when the list fetch fails and the text is
     * non-empty.
     */
    private String m_strLatestMessage = new String();
    /**
     * Decides what the main button does: false means the next click fetches the list, true means
     * it downloads the checked profiles.
     */
    private boolean m_bProfilesObtained = false;

    @Override
    protected void onStart() {
        super.onStart();
        isActive = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        isActive = false;
    }
    
    protected void showAlert(String msg) {
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this);
        builder.setTitle(R.string.app_name);
        builder.setMessage(msg);
        builder.setPositiveButton("OK",new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Do Nothing
            }
        });
        builder.show();
    }
    
    /**
     * Runs one server request per instance; setMode must be called before start() because run()
     * reads m_iMode only once.
     */
    private class ProgressThread extends Thread {

        Handler handler;
        int m_iMode = 0;

        ProgressThread(Handler h) {
            handler = h;
        }

        public void setMode(int iMode) {
            m_iMode = iMode;
        }

        /**
         * Runs three JSON passes on each downloaded ProfileInfo, then sorts the list by
         * ProfileInfo's own ordering before it is saved.
         */
        private void parseProfilesData() {
        	MobileGrid.gLogger.putt("parseProfilesData\n");
        	for (int i=0;i<m_profilesInfo.size();++i) {
        		ProfileJSONHandler.parseProfile(m_profilesInfo.get(i));
        		ProfileJSONHandler.parseDbRules(m_profilesInfo.get(i));
        		ProfileJSONHandler.parseActions(m_profilesInfo.get(i));
        		MobileGrid.gLogger.putt("name: %s\n", m_profilesInfo.get(i).getName());
        	}
        	Collections.sort(m_profilesInfo);
        }
        /**
         * Writes the whole current list, not just the checked entries, to the app's MGAP file.
         */
        private void saveProfiles() {
        	MobileGrid.gLogger.putt("saveProfiles\n");
        	ProfileJSONHandler.saveProfiles(m_profilesInfo, MobileGridApp.MGAP_FILENAME);
        }

        // work the thread. It is a replacement for doInBackground of AsyncTask  
        @Override
        public void run() {

            try {
                sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // m_iMode holds a single value, so at most one of the two blocks below runs.
            if (m_iMode == DIALOG_PROGRESS_GETLIST) {
            	// get list
            	String data_string = createGetProfilelistXml();
            	// Mode 0 tells the XML handler to read the reply as a profile list.
            	boolean bParsed = postDataToIsl(0, data_string);
            	
                // objects for transfer between threads.
                // A Bundle object is used to allow for different types of info.
                Message msg = handlerMsg.obtainMessage(MESSAGE_MGAPLIST_READY);
                Bundle b = new Bundle();

                // The flag is true only when the reply was parsed and held at least one profile.
                b.putBoolean(PARAM_MGAP_LIST, bParsed);
                
                msg.setData(b);
                handler.sendMessage(msg);

            } // if selector
            if (m_iMode == DIALOG_PROGRESS_DOWNLOAD) {
            	// download selected profiles
            	String data_string = createGetProfilesXml();
            	// Mode 1 tells the XML handler to read the reply as full profile data.
            	boolean bParsed = postDataToIsl(1, data_string);

            	// After a successful parse, m_profilesInfo already holds the downloaded profiles,
            	// so parsing and saving work on that set rather than on the earlier list.
            	if (bParsed) {
            		parseProfilesData();
            	    saveProfiles();
            	}
                // objects for transfer between threads.
                // A Bundle object is used to allow for different types of info.
                Message msg = handlerMsg.obtainMessage(MESSAGE_MGAP_DOWNLOAD);
                Bundle b = new Bundle();

                b.putBoolean(PARAM_MGAP_DOWNLOAD, bParsed);
                
                msg.setData(b);
                handler.sendMessage(msg);
            } // if selector
            
            // removeDialog discards the cached dialog, so the next showDialog with this id calls
            // onCreateDialog again and starts a fresh thread.
            progressDialog.dismiss();
            removeDialog(m_iMode);

        } // run()
    } // ProgressThread

    /**
     * Message codes for handlerMsg; the matching PARAM keys below name the boolean carried in each
     * message's Bundle.
     */
    private static final int MESSAGE_MGAPLIST_READY = 1;
    private static final int MESSAGE_MGAP_DOWNLOAD = 2;
    
    private static final String PARAM_MGAP_LIST = "mgap_list";
    private static final String PARAM_MGAP_DOWNLOAD = "mgap_download";
    
    // Define the Handler that receives messages from the thread and update the progress
    private final Handler handlerMsg = new Handler() {

        public void handleMessage(Message msg) {

            switch (msg.what) {
            case MESSAGE_MGAPLIST_READY:
            	// this message is sent when the profiles list request is finished
                Bundle b_list = msg.getData();
                // Stored in the field so the button click handler picks the download phase next
                // time.
                m_bProfilesObtained = b_list.getBoolean(PARAM_MGAP_LIST);
                {
                    Button mgapdownload = (Button)findViewById(R.id.btnMgapDownload);
                    Button mgapislOptions = (Button)findViewById(R.id.btnMgapIslOptions);
                            
                	// On success the settings button is hidden and the list view is rebuilt from
                	// the new profiles.
                	if (m_bProfilesObtained) {
                        mgapdownload.setText("Download selected profiles");
                        mgapislOptions.setVisibility(View.GONE);
                        runOnUiThread(returnRes);
                	} else if (m_strLatestMessage.length() > 0) {
                		mgapdownload.setText("Get profiles list");
                		mgapislOptions.setVisibility(View.VISIBLE);
                		// A credential error is shown as a toast and the cloud settings screen is
                		// opened so the user can correct the login.
                		if (m_strLatestMessage.contains("Invalid username or password")) {
                            Toast.makeText(getApplicationContext(), m_strLatestMessage, Toast.LENGTH_LONG).show();
                            showISLOptions();
                		} else if (isActive) {
                            showAlert(m_strLatestMessage);
                		}
                		
                	}
                }
                break;
            case MESSAGE_MGAP_DOWNLOAD:
            	// this message is sent when the profiles download is finished
                Bundle b_profiles = msg.getData();
                // On failure nothing happens here; the activity stays open and a network exception
                // has already set a failed result.
                if (b_profiles.getBoolean(PARAM_MGAP_DOWNLOAD)) {
                	// success. Close activity after saving data
                    setResults(true, "");
                    finish();
                }
                break;
            } // switch

        } // handlerMessage

    }; // Handler

    static final int DIALOG_PROGRESS_DOWNLOAD = 7002; 
    /**
     * Rebuilds the list on the UI thread once the profile list has arrived.
     */
    private Runnable returnRes = new Runnable() {

        public void run() {
           setupList();
       }
    };
    
    /**
     * Creating the dialog also starts the worker thread, so a thread only starts when the dialog
     * is built, which is on first show or after removeDialog. Any id other than the two progress
     * ids returns null.
     */
    protected Dialog onCreateDialog(int id) {
    	
    	progressDialog = new ProgressDialog(this);
    	
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

        switch (id) {
            case DIALOG_PROGRESS_GETLIST:
            	progressDialog.setMessage("Getting Profiles list from server");
                progressThread = new ProgressThread(handlerMsg);
                progressThread.setMode(id);
                progressThread.start();
                return progressDialog;
            case DIALOG_PROGRESS_DOWNLOAD:
            	progressDialog.setMessage("Downloading selected Profiles from server");
                progressThread = new ProgressThread(handlerMsg);
                progressThread.setMode(id);
                progressThread.start();
                return progressDialog;
            default:
                return null;
        }
    }

    /**
     * Builds a new adapter over the current m_profilesInfo each time, so the view reflects
     * whatever list the last parse produced.
     */
    protected void setupList() {
    	MobileGrid.gLogger.putt("setupList\n");
    	for (ProfileInfo p : m_profilesInfo) {
    		MobileGrid.gLogger.putt("profile name: %s\n", p.getName());
    	}
        MgapFieldDownloadAdapter adapter = new MgapFieldDownloadAdapter(this, m_profilesInfo);
        lv.setAdapter(adapter);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mgap_downloadmanager);

        Intent from = getIntent();

        lv = (ListView)findViewById(R.id.mgap_manager_list);
        lv.setItemsCanFocus(false);

        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back);


        // Null when the caller passes no "profiles" extra; in that case no profiles are
        // pre-checked after parsing.
        m_profileNames = from.getStringArrayExtra("profiles");
        
        Button mgapdownload = (Button)findViewById(R.id.btnMgapDownload);
        mgapdownload.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
            	int id = DIALOG_PROGRESS_GETLIST;
            	// Once the list has been obtained, the same button starts the download phase.
            	if (m_bProfilesObtained) {
            		id = DIALOG_PROGRESS_DOWNLOAD;
            	}

                showDialog(id);
            }
        });
        Button mgapislOptions = (Button)findViewById(R.id.btnMgapIslOptions);
        mgapislOptions.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                showISLOptions();
            }
        });

        final CheckBox mgapSelectAll = (CheckBox)findViewById(R.id.checkSelectAll);
        mgapSelectAll.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
                    selectAll(mgapSelectAll.isChecked());
            }
        });
        mgapSelectAll.setChecked(false);
        
        // The result stays cancelled unless setResults is called later.
        setResult(RESULT_CANCELED);
        
        // Starts the list request as soon as the screen is built.
        showDialog(DIALOG_PROGRESS_GETLIST);
    }
    
    private void showISLOptions() {
        Intent i = new Intent(getApplicationContext(), CloudPreferenceActivity.class);
        // Opens the cloud settings screen with request code 8.
        startActivityForResult(i, 8);
    }
    /**
     * Sets every profile's checked state; invalidateViews redraws the rows so their checkboxes
     * match.
     */
    private void selectAll(boolean bIsChecked)
    {
        for (ProfileInfo p : m_profilesInfo) {
        	p.setChecked(bIsChecked);
        }
        lv.invalidateViews();
    }

    /**
     * Checks each profile whose name is in m_profileNames and unchecks every other one; the names
     * are read through isProfilePresent.
     */
    private void selectProfiles(String[] szProfileNames)
    {
        for (ProfileInfo p : m_profilesInfo) {
        	p.setChecked(isProfilePresent(p.getName()));
        }
    }
    /**
     * Exact, case-sensitive comparison; the caller must ensure m_profileNames is non-null.
     */
    private boolean isProfilePresent(String szProfileName) {

        for (String pName : m_profileNames) {
        	if (pName.contentEquals(szProfileName))
        		return true;
        }
    	return false;
    }
    /**
     * Always sets RESULT_OK, with success or failure carried in the "result" extra and any error
     * text in "msg".
     */
    public void setResults(boolean result, String message) {

        Uri data = Uri.parse("content://com.garrobex.mobilegrid.islgetprofileslist/");
        
        Intent resultIntent = new Intent(null, data);
        resultIntent.putExtra("msg", message);
        resultIntent.putExtra("result", result);
        setResult(RESULT_OK, resultIntent);
    }
    
    @Override
    public void onBackPressed() {
        // Back navigation is reported as a successful result with an empty message.
        setResults(true, "");
        finish();
    };
    
    /**
     * Builds the list request with five string parameters in this order: version, login, password,
     * profile type and platform. The last four are Base64-encoded.
     */
    private String createGetProfilelistXml() {
    	String str = new String();
    	//request
    	str = str.concat("<?xml version=\"1.0\"?>\n");
    	str += "<methodCall>\n";
    	str += "<methodName>iscanlist.getProfilesList</methodName>\n";
    	str += "<params>\n";
    	str += "<param><value><string>";str += MGAP_CMD_GET_PROFILES_LIST_VER; str += "</string></value></param>\n";
    	str += "<param><value><string>";str += Base64Coder.encodeString(CloudPreferenceFragment.getDecryptedUserLogin(this)); str += "</string></value></param>\n";
    	str += "<param><value><string>";str += Base64Coder.encodeString(CloudPreferenceFragment.getDecryptedUserPW(this)); str += "</string></value></param>\n";
    	str += "<param><value><string>";str += Base64Coder.encodeString(MGAP_PROFILE_TYPE); str += "</string></value></param>\n";
    	str += "<param><value><string>";str += Base64Coder.encodeString("Android"); str += "</string></value></param>\n";
    	str += "</params>\n";
    	str += "</methodCall>\n";
    	return str;
    }

    /**
     * Sends the profile type, login and password, then an array holding one struct for each
     * checked profile.
     */
    private String createGetProfilesXml() {
    	String str = new String();
    	//request
    	str = str.concat("<?xml version=\"1.0\"?>\n");
    	str += "<methodCall>\n";
    	str += "<methodName>iscanlist.getProfiles</methodName>\n";
    	str += "<params>\n";
    	str += "<param><value><string>";	str += MGAP_PROFILE_TYPE;	str += "</string></value></param>\n";
    	str += "<param><value><string>";	str += Base64Coder.encodeString(CloudPreferenceFragment.getDecryptedUserLogin(this));	 str += "</string></value></param>\n";
    	str += "<param><value><string>";	str += Base64Coder.encodeString(CloudPreferenceFragment.getDecryptedUserPW(this));	 str += "</string></value></param>\n";
    	str += "<param>\n";
    	str += "<value>\n";
    	str += "<array>\n";
    	str += "<data>\n";
    	int idx = 0;
    	String profile_str;
    	// getProfileInfoXml returns null only past the end and an empty string for an unchecked
    	// profile, so the loop visits every index. For example, with three profiles and only index
    	// 1 checked, it appends "", one struct and "", then stops at index 3.
    	do {
    		profile_str = getProfileInfoXml(idx++);
    		if (profile_str != null)
    			str += profile_str;
    	} while (profile_str != null);

    	str += "</data>\n";
    	str += "</array>\n";
    	str += "</value>\n";
    	str += "</param>\n";
    	
    	str += "</params>\n";
    	str += "</methodCall>\n";
    	return str;
    }
    /**
     * The null versus empty-string return tells the caller's loop whether index i exists; only
     * checked profiles produce a name/platform/version struct.
     */
    private String getProfileInfoXml(int i) {
    	String str = null;
    	
    	if (m_profilesInfo.size() > i) {
    		str = new String();
    		if (m_profilesInfo.get(i).getChecked()) {
        		str += "<value>\n";
        		
            	str += "<struct>\n";
            	
            	str += "<member>\n";
            	str += "<name>name</name>\n";
            	str += "<value><string>"; str += m_profilesInfo.get(i).getName(); str += "</string></value>\n";
            	str += "</member>\n";

            	str += "<member>\n";
            	str += "<name>platform</name>\n";
            	str += "<value><string>"; str += m_profilesInfo.get(i).getPlatform(); str += "</string></value>\n";
            	str += "</member>\n";
            	
            	str += "<member>\n";
            	str += "<name>version</name>\n";
            	str += "<value><string>"; str += m_profilesInfo.get(i).getVersion(); str += "</string></value>\n";
            	str += "</member>\n";
            	
            	str += "</struct>\n";
            	str += "</value>\n";
    		}
    	}
    	return str;
    }
    /**
     * Returns true only when the reply parsed into at least one profile. Any exception instead
     * stores its message and records a failed activity result, then returns false.
     */
    private boolean postDataToIsl(int iMode, final String data) {
        boolean res = false;
        // the request carries the encoded login and password, so only its size is logged
        MobileGrid.gLogger.putt("postDataToIsl: %d chars\n", data.length());
        //we use HttpClient to send the info
        DefaultHttpClient httpClient = new DefaultHttpClient();
        // The request is sent over HTTPS on port 443, with the body sent as UTF-8 XML.
        HttpHost targetHost = new HttpHost("profiles-server.example", 443, "https");
        HttpPost httpPost = new HttpPost("https://profiles-server.example/upload_scanlist.php");
        httpPost.addHeader("Accept", "text/xml");
        httpPost.addHeader("Content-Type", "text/xml");
        try {
            StringEntity se = new StringEntity(data, "UTF-8");
            se.setContentType("application/xml");
            httpPost.setEntity(se);
            HttpResponse response = httpClient.execute(targetHost, httpPost);
            HttpEntity entity = response.getEntity();
            String strDataReceive = "";

            //we use entity to receive the responce
            if (entity != null) {
                InputStream instream = entity.getContent();
                long len = entity.getContentLength();
                MobileGrid.gLogger.putt("Received bytes %d\n", len);
                //to print we need read the receive info
                BufferedReader reader = new BufferedReader(new InputStreamReader(instream));
                StringBuilder sBuf = new StringBuilder();
                String line = null;
                while ((line = reader.readLine()) != null) {
                    sBuf.append(line);
                }
                MobileGrid.gLogger.putt("Lenght Received string %d\n", sBuf.length());
                // The "&apos;" entity is turned into an apostrophe before parsing.
                strDataReceive = sBuf.toString().replace("&apos;", "'");
                MobileGrid.gLogger.putt("profile Data: \n%s\n", strDataReceive);
                // iMode is passed through unchanged: 0 for the list reply and 1 for the profiles
                // reply.
                res = parse(iMode, strDataReceive);
            }
        } catch (Exception e) {
        	String err_message = e.toString();
        	// Cuts everything up to the first colon. For example, "java.net.UnknownHostException:
        	// Unable to resolve host" becomes " Unable to resolve host", with the leading space
        	// kept.
        	int i=err_message.indexOf(':');
        	if (i != -1)
        		err_message = err_message.substring(i+1);		// skip header
        	
            m_strLatestMessage = err_message;
            MobileGrid.gLogger.putt(err_message + "\n");
            e.printStackTrace();
            android.util.Log.e("CIHMobileGrid", e.toString());
            setResults(false, err_message);
        }
        return res;
    }


    private boolean parse(int iMode, InputStream is) {
        boolean res = false;
        try {
            /* Create a new Sax Handler */
            ProfileXMLHandler myHandler = new ProfileXMLHandler();
            // parse mode: 0-getProfuleslist, 1-getProfiles
            myHandler.setParsingMode(iMode);
            /* Create a new XmlParser */
            Xml.parse(is, Xml.Encoding.UTF_8, myHandler);
            if (m_profilesInfo != null)
            	MobileGrid.gLogger.putt("having %d profiles\n", m_profilesInfo.size());
            m_profilesInfo = myHandler.getProfileInfo();
            MobileGrid.gLogger.putt("parsed %d profiles\n", m_profilesInfo.size());
            res = false;
            if (m_profilesInfo.size() > 0) {
            	res = true;
            }

            m_strLatestMessage = myHandler.getLatestMessage();
            
            if (m_profileNames != null)	{		/// some profiles present in Field data. Already declared. Should check them in list.
            	selectProfiles(m_profileNames);
            	Collections.sort(m_profilesInfo);
            }


        } catch (Exception e) {
            MobileGrid.gLogger.putt("XMLparser exception: %s\n", e.toString());
            e.printStackTrace();
        }
        return res;
    }        
    /**
     * Replaces m_profilesInfo only when the parse produced at least one profile, so an empty reply
     * keeps the earlier list and returns false. The handler's latest message is copied on every
     * successful parse, including successful ones.
     */
    private boolean parse(int iMode, String strXml) {
    	boolean res = false;
    	try {
    		/* Create a new Sax Handler */
    		ProfileXMLHandler myHandler = new ProfileXMLHandler();
            // parse mode: 0-getProfuleslist, 1-getProfiles
    		myHandler.setParsingMode(iMode);
            /* Create a new XmlParser */
    		Xml.parse(strXml, myHandler);
            if (m_profilesInfo != null)
            	MobileGrid.gLogger.putt("having %d profiles\n", m_profilesInfo.size());
            ArrayList<ProfileInfo> parsedProfiles = myHandler.getProfileInfo();
            MobileGrid.gLogger.putt("parsed %d profiles\n", parsedProfiles.size());
    		
    		res = false;
    		if (parsedProfiles.size() > 0) {
    			m_profilesInfo = parsedProfiles;
    			res = true;
    		}
    		m_strLatestMessage = myHandler.getLatestMessage();
    		
    		// Sorting first and then applying the caller's names leaves the pre-checked profiles
    		// in sorted order.
    		if (m_profileNames != null) {		/// some profiles present in Field data. Already declared. Should check them in list.
    			Collections.sort(m_profilesInfo);
    			selectProfiles(m_profileNames);
    		}
    		
    		
    	} catch (Exception e) {
    		// A parse exception returns false and leaves both m_profilesInfo and
    		// m_strLatestMessage as they were.
    		MobileGrid.gLogger.putt("XMLparser exception: %s\n", e.toString());
    		e.printStackTrace();
    	}
    	return res;
    }        

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The toolbar up arrow behaves like back: a successful result with an empty message, then
		// finish.
		if(item.getItemId()==android.R.id.home){
		    setResults(true, "");
		    finish();
		    return true;
		} else {
			return super.onOptionsItemSelected(item);
		}
	}
}
