/*
 * Fetches account settings and app update information from a remote service on two background
 * tasks, then stores or forwards what comes back. startGetSettings starts GetSettingsTask, which
 * posts an XML-RPC getSettings call for version 1.0 and then 3.0. Each reply's status and JSON
 * payload are read into this engine's fields, and those fields are written to the default
 * SharedPreferences. GetAppUpdateInfoTask posts to a separate update endpoint, builds an
 * iScanListAppUpdateInfo from the reply and sends it to the parent Handler. Both tasks write
 * m_strLatestMessage, so it holds whichever write came last, and both use ParseJSON to read flat
 * JSON objects.
 */
package com.garrobex.mobilegrid;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.JsonReader;
import android.util.Log;

import com.garrobex.mobilegrid.settings.CloudPreferenceFragment;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HTTP;

public class iScanListSettingsEngine {

    /**
     * Version strings sent as the first getSettings parameter; doInBackground requests 1.0 first
     * and 3.0 second.
     */
    private String ISL_CMD_GET_SETTINGS_VER_1_0 = "1.0";
    private String ISL_CMD_GET_SETTINGS_VER_2_0 = "2.0";
    private String ISL_CMD_GET_SETTINGS_VER_3_0 = "3.0";

    /**
     * SharedPreferences keys written by savePreferences, one for each setting field filled from
     * the server's JSON.
     */
    private final String VAR_TICKET_AUTO_UPDATE_ENABLE = "ticket_auto_update";
    private final String VAR_TICKET_AUTO_UPDATE_TIME = "ticket_auto_update_time";
    private final String VAR_TICKET_EACH_UPLOAD_ONE_SESSION = "ticket_each_upload_one_session";
    private final String VAR_TICKET_ONLY_UPLOAD_NEW_SCANS = "upload_new_rows";
    private final String VAR_TICKET_DOWNLOAD_ON_LOGIN = "force_database_download_on_login";

    /**
     * JSON member names looked up by GetSettingsTask.parseJSON; a name missing from the reply
     * leaves the matching field at its previous value.
     */
    private final String ISL_PARAM_DB_AUTO_UPDATE = "Enable database auto-update";
    private final String ISL_PARAM_DB_AUTO_UPDATE_TIME = "Database auto-update time";
    private final String ISL_PARAM_DB_DOWNLOAD_ON_LOGIN = "ForceDatabaseDownloadOnLogin";

    private final String ISL_PARAM_EACH_UPLOAD_ONE_SESSION = "Each upload is one session";
    private final String ISL_PARAM_ONLY_UPLOAD_NEW_SCANS = "Only upload new roster scans";
    private final String ISL_PARAM_NAMED_MULTIPLE_SESSION = "Enable Named/Multiple Sessions";
    private final String ISL_PARAM_SET_GRID_MODE = "SetGridMode";

    /**
     * Public preference keys and JSON names for the settings password; both JSON values are stored
     * as the raw strings received, not converted to booleans.
     */
    public final static String PREF_SDM_PW_ENABLED = "sdm_settings_pw_enabled";
    public final static String PREF_SDM_PW_PHRASE = "sdm_settings_pw_phrase";
    public final static String CIH_PARAM_SDM_SETTINGS_PW_ENABLED = "Password protection enabled";
    public final static String CIH_PARAM_SDM_SETTINGS_PW_PRHASE = "Password phrase";

    /**
     * The context is used to read the stored credentials and the default SharedPreferences; the
     * handler receives the update-info message.
     */
    private Context m_context;
    private Handler m_parentHandler;

    //result information
    private String m_strLatestMessage = "";

    private GetSettingsTask m_getSettingsTask = null;

    /**
     * Setting fields start as false or empty and keep those values if the server never supplies
     * them; savePreferences writes them as they stand.
     */
    private boolean m_bRosterEachUploadOneSession = false;
    private boolean m_bRosterOnlyUploadNewScans = false;

    private boolean m_bTicketDownloadOnLogin = false;
    private boolean m_bTicketAutoUpdate = false;
    private String m_strTicketAutoUpdateTime = "";

    private String m_SDMPasswordProtection = "";
    private String m_SDMPasswordProtectionPhrase = "";

    private GetAppUpdateInfoTask m_getAppUpdateInfoTask = null;

    /**
     * Keys shared by the update-info Bundle and the JSON reply from the update endpoint.
     */
    public final static String ISL_PARAM_APPID = "AppID";
    public final static String ISL_PARAM_VERSION = "Version";
    public final static String ISL_PARAM_DATERELEASE = "DateRelease";
    public final static String ISL_PARAM_NEW = "New";

    /**
     * Set by getAppUpdateInfo on the background thread just before sendResult reads it.
     */
    iScanListAppUpdateInfo m_appInfo;

    /**
     * Construction starts no network work; nothing runs until startGetSettings is called.
     */
    public iScanListSettingsEngine(Context context, Handler parentHandler) {
        m_context = context;
        m_parentHandler = parentHandler;
    }

    /**
     * New task objects are created on every call because an AsyncTask instance can be executed
     * only once. If the first execute throws, the update-info task is never started, and the error
     * is only logged.
     */
    public void startGetSettings() {
        MobileGrid.gLogger.putt("iScanListSettingsEngine.startGetSettings\n");
        try {
            m_getSettingsTask = new GetSettingsTask();
            m_getSettingsTask.execute();

            m_getAppUpdateInfoTask = new GetAppUpdateInfoTask();
            m_getAppUpdateInfoTask.execute();

        } catch (Exception e) {
            MobileGrid.gLogger.putt("error: %s\n", e.toString());
        }
    }

    private void setResult(boolean bSuccess, String message) {
        //prepares the result message for the parent handler; it is not sent
        Message msg = m_parentHandler.obtainMessage(MobileGrid.MESSAGE_ISL_SETTINGS);
        Bundle bundle = new Bundle();
        bundle.putBoolean("result", bSuccess);
        msg.setData(bundle);
    }

    /**
     * isUpdateNew is evaluated here, on the task's background thread, and sendToTarget posts the
     * message to the parent handler's thread. A field absent from the reply goes into the Bundle
     * as null.
     */
    private void sendResult(iScanListAppUpdateInfo appInfo) {
        MobileGrid.gLogger.putt("sendResult\n");
        Message msg = m_parentHandler.obtainMessage(MobileGrid.MESSAGE_ISL_APP_UPDATE_INFO);
        Bundle bundle = new Bundle();
        bundle.putString(ISL_PARAM_APPID, appInfo.getStrAppID());
        bundle.putString(ISL_PARAM_VERSION, appInfo.getStrVersion());
        bundle.putString(ISL_PARAM_DATERELEASE, appInfo.getStrDateRelease());
        bundle.putBoolean(ISL_PARAM_NEW, appInfo.isUpdateNew());
        msg.setData(bundle);
        msg.sendToTarget();
    }

    /**
     * Runs both getSettings requests off the UI thread; only the Boolean result is handed to
     * onPostExecute, which just logs.
     */
    private class GetSettingsTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            MobileGrid.gLogger.putt("GetSettingsTask - preexec\n");
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            MobileGrid.gLogger.putt("GetSettingsTask - doinbackground\n");

            // The 1.0 request gates the rest: if it fails, neither the 3.0 request nor the save
            // happens. The 3.0 result is ignored, so when that request fails the values taken from
            // the 1.0 reply are still saved.
            if (!sendRequest(createGetSettingsXml(ISL_CMD_GET_SETTINGS_VER_1_0)))
                return false;
            sendRequest(createGetSettingsXml(ISL_CMD_GET_SETTINGS_VER_3_0));
            savePreferences();
            setResult(true, m_strLatestMessage);
            return true;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);

            MobileGrid.gLogger.putt("GetSettingsTask - onPostExecute\n");
        }

        /**
         * Builds an XML-RPC methodCall with three string params: the version, then the login and
         * the password from CloudPreferenceFragment, each Base64-encoded. Base64 output holds no
         * XML special characters, so it can be inserted without escaping.
         */
        private String createGetSettingsXml(String version) {
            String xml = new String();
            xml = xml.concat("<?xml version=\"1.0\"?>\n");
            xml += "<methodCall>\n";
            xml += "<methodName>iscanlist.getSettings</methodName>\n";
            xml += "<params>\n";
            xml += "<param><value><string>";
            xml += version;
            xml += "</string></value></param>\n";
            xml += "<param><value><string>";
            xml += Base64Coder.encodeString(CloudPreferenceFragment.getDecryptedUserLogin(m_context));
            xml += "</string></value></param>\n";
            xml += "<param><value><string>";
            xml += Base64Coder.encodeString(CloudPreferenceFragment.getDecryptedUserPW(m_context));
            xml += "</string></value></param>\n";
            xml += "</params>\n";
            xml += "</methodCall>\n";
            return xml;
        }

        /**
         * Returns true only when a response body arrived and parse accepted it.
         */
        private boolean sendRequest(String xml) {

            boolean bResult = false;

            // the request carries the user's credentials, so its body is not logged
            MobileGrid.gLogger.putt("sendRequest\n");

            // A new client is created for each request.
            DefaultHttpClient httpClient = new DefaultHttpClient();

            HttpHost target = new HttpHost("sync-service.example",
                    443, "https");
            HttpPost request = new HttpPost("https://sync-service.example/upload_scanlist.php");

            request.addHeader("Accept", "text/xml");
            request.addHeader("Content-Type", "text/xml");

            try {

                StringEntity se = new StringEntity(xml, HTTP.UTF_8);
                se.setContentType("application/xml");
                request.setEntity(se);

                // The request goes to the given target host on port 443 over https.
                HttpResponse response = httpClient.execute(target, request);

                HttpEntity resEntity = response.getEntity();

                // With no entity, bResult stays false and m_strLatestMessage is left unchanged.
                if (resEntity != null) {
                    InputStream is = resEntity.getContent();
                    // getContentLength is -1 when the server sends no length; the value is only
                    // logged.
                    int nLen = (int) resEntity.getContentLength();
                    MobileGrid.gLogger.putt("Received bytes %d\n", nLen);
                    BufferedReader br =
                            new BufferedReader(new InputStreamReader(is));
                    StringBuilder sb = new StringBuilder();
                    String line;
                    while ((line = br.readLine()) != null) {
                        sb.append(line);
                    }

                    MobileGrid.gLogger.putt("Lenght Received string %d\n", sb.length());
                    // Lines are joined without their line breaks, and only the &apos; entity is
                    // decoded here; any other entity reaches the parser unchanged.
                    String resultString = sb.toString().replace("&apos;", "'");

                    // the profile data may hold the settings password, so its content is not logged
                    MobileGrid.gLogger.putt("profile Data received\n");

                    // parse returns false when the reply carries an "Error:" status, such as a
                    // refused login; a false result also means that the request or the reading of
                    // the body threw.
                    bResult = parse(resultString);
                }
            } catch (Exception e) {
                // e.toString() has the form "ClassName: message", and only the text after the
                // first colon is kept. For example, "java.net.UnknownHostException: Unable to
                // resolve host" becomes " Unable to resolve host", leading space included. An
                // exception with no message has no colon, so its class name is kept whole.
                String msg = e.toString();
                int idxcol = msg.indexOf(':');
                if (idxcol != -1)
                    msg = msg.substring(idxcol + 1);
                m_strLatestMessage = msg;
                MobileGrid.gLogger.putt(msg + "\n");
                e.printStackTrace();
                Log.e("CIHMobileGrid", e.toString());
                setResult(false, msg);
            }
            return bResult;
        }

        /**
         * Accepts two reply shapes. In one, the first param is an array holding the status at
         * index 0 and the JSON at index 1. In the other, the status is param 0 and the JSON is
         * param 1.
         */
        boolean parse(String sxml) {
            MobileGrid.gLogger.putt("iScanListSettingsEngine.parse\n");
            XMLRPCParser xmlParser = XMLRPCParser.parse(sxml);

            int nParams = xmlParser.getParamsNum();
            for (int i = 0; i < nParams; i++) {
                MobileGrid.gLogger.putt("param%d: %s\n", i, xmlParser.getParamType(i));
            }

            // With zero params nothing is read, m_strLatestMessage keeps its earlier value, and
            // the method returns true.
            if(nParams > 0) {
                String type = xmlParser.getParamType(0);

                if (type.equalsIgnoreCase("array")) {
                    int ar_size = xmlParser.getParamArraySize(0);
                    MobileGrid.gLogger.putt("array size %d\n", ar_size);
                    m_strLatestMessage = xmlParser.getParamArrayValue(0, 0);

                    // Only a status exactly equal to "OK" causes the JSON to be read and saved.
                    if (m_strLatestMessage.contentEquals("OK"))
                        parseJSON(xmlParser.getParamArrayValue(0, 1));

                } else {
                    m_strLatestMessage = (String) xmlParser.getParamValue(0);
                    if (m_strLatestMessage.contentEquals("OK"))
                        parseJSON((String)xmlParser.getParamValue(1));
                }
            }

            // A status of "OK" gives true; a status such as "Error: invalid login" gives false. A
            // status that is neither still gives true, but its settings are not read.
            return nParams == 0 || !m_strLatestMessage.contains("Error:");
        }

        /**
         * Reads the settings JSON into the fields and saves them at once. Each field is
         * overwritten only when its name is present. A flag becomes true only for the exact string
         * "1", so "true" or "0" both give false.
         */
        private void parseJSON(String str) {

            ParseJSON parser = new ParseJSON();
            parser.parse(str);

            String strValue;
            strValue = parser.getValueByName(ISL_PARAM_DB_AUTO_UPDATE);
            if(strValue != null)
                m_bTicketAutoUpdate = strValue.contentEquals("1");

            strValue = parser.getValueByName(ISL_PARAM_DB_DOWNLOAD_ON_LOGIN);
            if(strValue != null)
                m_bTicketDownloadOnLogin = strValue.contentEquals("1");

            strValue = parser.getValueByName(ISL_PARAM_DB_AUTO_UPDATE_TIME);
            if(strValue != null)
                m_strTicketAutoUpdateTime = strValue;

            strValue = parser.getValueByName(ISL_PARAM_EACH_UPLOAD_ONE_SESSION);
            if(strValue != null)
                m_bRosterEachUploadOneSession = strValue.contentEquals("1");

            strValue = parser.getValueByName(ISL_PARAM_ONLY_UPLOAD_NEW_SCANS);
            if(strValue != null)
                m_bRosterOnlyUploadNewScans = strValue.contentEquals("1");

            // The two password values are kept as the strings received, with no conversion.
            strValue = parser.getValueByName(CIH_PARAM_SDM_SETTINGS_PW_ENABLED);
            if(strValue != null)
                m_SDMPasswordProtection = strValue;

            strValue = parser.getValueByName(CIH_PARAM_SDM_SETTINGS_PW_PRHASE);
            if(strValue != null)
                m_SDMPasswordProtectionPhrase = strValue;

            MobileGrid.gLogger.putt("ticket auto update: %d\n", m_bTicketAutoUpdate ? 1 : 0);
            MobileGrid.gLogger.putt("ticket auto update time: %s\n", m_strTicketAutoUpdateTime);
            MobileGrid.gLogger.putt("each upload one session: %d\n", m_bRosterEachUploadOneSession ? 1 : 0);
            MobileGrid.gLogger.putt("only upload new scans: %d\n", m_bRosterOnlyUploadNewScans ? 1 : 0);
            MobileGrid.gLogger.putt("ForceDatabaseDownloadOnLogin: %d\n", m_bTicketDownloadOnLogin ? 1 : 0);
            MobileGrid.gLogger.putt("SDM pw enabled: %s\n", m_SDMPasswordProtection);

            // Saves right after each OK reply, so a successful 3.0 reply overrides values stored
            // from the 1.0 reply.
            savePreferences();
        }
    }


    /**
     * Reads one flat JSON object into a name-to-string map; a repeated name keeps its last value.
     */
    private static class ParseJSON {
        private HashMap<String, String> m_map = new HashMap<String, String>();

        public void parse(String json) {
            // the content may hold the settings password, so it is not logged
            MobileGrid.gLogger.putt("parse JSON\n");
            // nextString accepts string and number values. A boolean, null, array or nested object
            // makes it throw IllegalStateException, which is not caught here and so reaches the
            // caller.
            JsonReader jsonReader = new JsonReader(new StringReader(json));
            try {
                jsonReader.beginObject();
                while (jsonReader.hasNext()) {
                    String name = jsonReader.nextName();
                    String value = jsonReader.nextString();
                    m_map.put(name, value);
                }
                jsonReader.endObject();
            } catch (IOException ioe) {
                ioe.printStackTrace();
            }
        }

        /**
         * Returns null for a name that was absent or never reached.
         */
        public String getValueByName(String name) {
            return m_map.get(name);
        }
    }

    /**
     * Writes the current field values to the default SharedPreferences. commit writes
     * synchronously, which is acceptable because the callers run on background threads.
     */
    private void savePreferences() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(m_context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(VAR_TICKET_AUTO_UPDATE_ENABLE, m_bTicketAutoUpdate);
        editor.putBoolean(VAR_TICKET_DOWNLOAD_ON_LOGIN, m_bTicketDownloadOnLogin);
        editor.putString(VAR_TICKET_AUTO_UPDATE_TIME, m_strTicketAutoUpdateTime);
        editor.putBoolean(VAR_TICKET_EACH_UPLOAD_ONE_SESSION, m_bRosterEachUploadOneSession);
        editor.putBoolean(VAR_TICKET_ONLY_UPLOAD_NEW_SCANS, m_bRosterOnlyUploadNewScans);
        editor.putBoolean(VAR_TICKET_EACH_UPLOAD_ONE_SESSION, m_bRosterEachUploadOneSession);
        editor.putBoolean(VAR_TICKET_ONLY_UPLOAD_NEW_SCANS, m_bRosterOnlyUploadNewScans);
        editor.putString(PREF_SDM_PW_ENABLED, m_SDMPasswordProtection);
        editor.putString(PREF_SDM_PW_PHRASE, m_SDMPasswordProtectionPhrase);
        editor.commit();
    }

    /**
     * Fetches update information and posts it to the parent handler only on success; a failure
     * sends no message.
     */
    private class GetAppUpdateInfoTask extends AsyncTask<Void, Void, Boolean> {
        @Override
        protected Boolean doInBackground(Void... voids) {
            MobileGrid.gLogger.putt("GetSettingsTask - doinbackground\n");
            if (getAppUpdateInfo()) {
                sendResult(m_appInfo);
                return true;
            }
            return false;
        }

        /**
         * Returns true as soon as a response body has been read and wrapped, whatever its content.
         */
        private boolean getAppUpdateInfo() {
            boolean bResult = false;

            MobileGrid.gLogger.putt("getAppUpdateInfo\n");

            DefaultHttpClient httpClient = new DefaultHttpClient();

            HttpHost target = new HttpHost("sync-service.example",
                    443, "https");
            // The POST carries no body; the application is identified only by the appID header.
            HttpPost request = new HttpPost("https://sync-service.example/update/update.php");

            request.addHeader("Accept", "text/xml");
            request.addHeader("Content-Type", "text/xml");
            request.addHeader("appID", "MobileGrid");

            try {

                HttpResponse response = httpClient.execute(target, request);

                HttpEntity resEntity = response.getEntity();

                if (resEntity != null) {
                    InputStream is = resEntity.getContent();
                    int nLen = (int) resEntity.getContentLength();
                    MobileGrid.gLogger.putt("Received bytes %d\n", nLen);
                    BufferedReader br =
                            new BufferedReader(new InputStreamReader(is));
                    StringBuilder sb = new StringBuilder();
                    String line;
                    while ((line = br.readLine()) != null) {
                        sb.append(line);
                    }

                    MobileGrid.gLogger.putt("Length of received string %d\n", sb.length());
                    String resultString = sb.toString().replace("&apos;", "'");

                    MobileGrid.gLogger.putt("app info: \n%s\n", resultString);

                    // Unlike the settings reply, this body is parsed directly as a JSON object,
                    // not as XML-RPC.
                    m_appInfo = new iScanListAppUpdateInfo(resultString);

                    bResult = true;
                }
            } catch (Exception e) {
                // Trims the exception text the same way as sendRequest, so " message" is stored
                // without the class name.
                String msg = e.toString();
                int idxcol = msg.indexOf(':');
                if (idxcol != -1)
                    msg = msg.substring(idxcol + 1);
                m_strLatestMessage = msg;
                MobileGrid.gLogger.putt(msg + "\n");
                e.printStackTrace();
                Log.e("CIHMobileGrid", e.toString());
            }
            return bResult;
        }
    }




    /**
     * Holds AppID, Version and DateRelease from the update reply; any that are absent stay null.
     */
    public static class iScanListAppUpdateInfo {
        private String strAppID;
        private String strVersion;
        private String strDateRelease;

        public iScanListAppUpdateInfo(String jsonValues) {
            parseJSON(jsonValues);
        }

        public String getStrAppID() {
            return strAppID;
        }

        public String getStrVersion() {
            return strVersion;
        }

        public String getStrDateRelease() {
            return strDateRelease;
        }

        /**
         * Reports an update when the server's release date is strictly later than
         * MobileGrid.UPDATE_DATE. Otherwise it compares dotted versions part by part. A date not
         * in MM/dd/yyyy form is caught as a ParseException, and the result is false.
         */
        public boolean isUpdateNew() {
            boolean bNew = false;
            if(strDateRelease != null) {
                SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy");
                try {
                    //be sure we remove letters below and just leave numbers and .
                    String alphabet = "[a-z]";
                    // Only lowercase ASCII letters are removed, so local "2.1.3b" becomes "2.1.3";
                    // an uppercase letter stays and later fails parseInt.
                    String strVerLocaltmp = MobileGrid.VER.replaceAll(alphabet, "");
                    String strVerServertmp = strVersion.replaceAll(alphabet, "");
                    String[] strVerLocal = strVerLocaltmp.split("\\.");
                    String[] strVerServer = strVerServertmp.split("\\.");

                    // server version data
                    Date date = sdf.parse(strDateRelease);

                    // Any later release date makes the update new, whatever the version strings
                    // say.
                    if (date.getTime() > MobileGrid.UPDATE_DATE.getTime())
                        bNew = true;
                    else{
                        //otherwise compare versions
                        if(strVerLocal.length != strVerServer.length)
                            return false;
                        // Compares parts numerically from left to right and stops at the first
                        // difference. Local 2.1.3 against server 2.1.4 gives true at the third
                        // part. Local 2.10 against server 2.9 gives false because 10 > 9. Equal
                        // versions end the loop with false.
                        for(int i = 0;bNew == false && i < strVerLocal.length;i++) {
                            int verLocal = 0;
                            int verServer = 0;
                            try{
                                verLocal = Integer.parseInt(strVerLocal[i]);
                                verServer = Integer.parseInt(strVerServer[i]);
                            } catch (NumberFormatException nfe) {
                                //wrong version
                                return false;
                            }
                            if(verLocal < verServer)
                                bNew = true;
                            else if(verLocal > verServer)
                                return false;
                        }
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
            return bNew;
        }

        /**
         * Called from the constructor, so the three fields are set before any getter is used. A
         * missing name leaves its field null.
         */
        public void parseJSON(String jsonValues) {
            ParseJSON parser = new ParseJSON();
            parser.parse(jsonValues);
            strAppID = parser.getValueByName(ISL_PARAM_APPID);
            strVersion = parser.getValueByName(ISL_PARAM_VERSION);
            strDateRelease = parser.getValueByName(ISL_PARAM_DATERELEASE);

            MobileGrid.gLogger.putt("%s: %s\n", ISL_PARAM_APPID, strAppID);
            MobileGrid.gLogger.putt("%s: %s\n", ISL_PARAM_VERSION, strVersion);
            MobileGrid.gLogger.putt("%s: %s\n", ISL_PARAM_DATERELEASE, strDateRelease);
        }
    }
}
