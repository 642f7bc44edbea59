/*
 * Settings screen for the diagnostic log. It turns the shared file logger on and off, stores a
 * maximum log size, clears the log files, and collects a login and password before handing the log
 * files to the application for upload. onCreatePreferences loads the saved login, shows the stored
 * size and attaches the click handlers, and each handler opens a dialog built from one of three
 * reusable builders. State shared between dialogs lives in fields: setLogging reads logging_size,
 * and the login and password dialogs fill m_strIslLog and m_strLogPassword for the upload. An
 * upload result comes back through onActivityResult, which on success offers to clear the log.
 */
package com.garrobex.mobilegrid.settings;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;
import androidx.preference.SwitchPreference;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.garrobex.mobilegrid.MobileGrid;
import com.garrobex.mobilegrid.MobileGridApp;
import com.garrobex.mobilegrid.R;
import com.garrobex.mobilegrid.iScanListUploadFileActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.Map;

public class LoggingPreferenceFragment extends PreferenceFragmentCompat {

    MobileGridApp app;

    /**
     * The builders are created once in onCreatePreferences and reused. Each show method sets the
     * view, message and buttons again before showing, so the values from an earlier dialog are
     * overwritten. askForIslLogin and askForLogPassword both use dlgAskLogPassword.
     */
    MaterialAlertDialogBuilder dlgAskLogClear = null;
    MaterialAlertDialogBuilder dlgAskLogPassword = null;
    MaterialAlertDialogBuilder logSizeSelectDialog = null;
    /* iScanList data for upload password */

    private String m_strLogPassword = "";
    /**
     * Login name for the upload. savePreferences stores it under isl_user_log and loadPreferences
     * reads it back. An empty string means no login has been entered yet.
     */
    private String m_strIslLog = "";
    boolean blogging = false;
    String noteStr = "";
    /**
     * Size limit the user enters in KB. 4096 is used when nothing is stored. It reaches the logger
     * only when logging is switched on through setLogging.
     */
    long logging_size = 4096L;

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        addPreferencesFromResource(R.xml.preference_logging);
        dlgAskLogClear = new MaterialAlertDialogBuilder(getActivity());
        dlgAskLogPassword = new MaterialAlertDialogBuilder(getActivity());
        logSizeSelectDialog = new MaterialAlertDialogBuilder(getActivity());
        // The cast is needed because LOG_FULLPATH, isLoggingEnabled, getFileSize, isFileExists and
        // doSendLog are used on the app's own Application subclass.
        app = (MobileGridApp)getActivity().getApplication();

        /*
         Load values
         */
        loadPreferences();

        Preference loggingSize = findPreference("logging_size");
        // The stored long under logging_size, or 4096 if the key is absent, becomes both the field
        // value and the row summary. showLogSizeSelectDialog uses the same key and default.
        logging_size = getPreferenceManager().getSharedPreferences().getLong("logging_size", 4096L);
        loggingSize.setSummary(String.valueOf(logging_size));
        loggingSize.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                showLogSizeSelectDialog();
                return true;
            }
        });
        Preference pref = findPreference("pref_delete_log_btn");
        pref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                askClearLog();
                return true;
            }
        });

        pref = findPreference("pref_send_log_btn");
        pref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // Sending needs a stored login. With one, the password dialog opens directly.
                // Without one, a toast is shown and the login dialog opens, and its OK button
                // chains on to the password dialog.
                if (isIslLoginFilled()) {
                            askForLogPassword();
                } else {
                    Toast.makeText(getActivity(), "skyport.example login not filled.", Toast.LENGTH_LONG).show();
                    askForIslLogin();
                }
                return true;
            }
        });

        SwitchPreference switchPref = (SwitchPreference) findPreference("logging");
        switchPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // Returning true lets the switch keep its new value. setLogging only opens or
                // closes the shared logger.
                setLogging((boolean) newValue);
                return true;
            }
        });
    }

    /**
     * Enabling pushes the current size limit to the logger every time. It opens the file at
     * app.LOG_FULLPATH with a start header only if the logger is not open yet, and then logs the
     * size. Disabling does nothing when the logger is already closed.
     */
    void setLogging(boolean enable){
        if (enable) {
            MobileGrid.gLogger.setFileLengthLimit(logging_size);

            if (!MobileGrid.gLogger.isOpened()) {
                MobileGrid.gLogger.open(app.LOG_FULLPATH, true);
                MobileGrid.gLogger.putt(String.format("=== Start log [max size: %d]===\n", logging_size));
            }
            MobileGrid.gLogger.putt(String.format("log max size: %d\n", logging_size));
        } else {
            if (MobileGrid.gLogger.isOpened()) {
                /*
                 * Write closing information in log file.
                 */
                MobileGrid.gLogger.putt(String.format("LoggingPreferenceFragment.setLogging.Close log\n"));
                // The closing line is written first so that it still reaches the file before the
                // logger shuts.
                MobileGrid.gLogger.close();
            }
        }
    }

    /**
     * Shows a number field filled with the stored size. The OK button's listener is replaced in
     * onShow, so pressing OK does not close the dialog on its own. The handler decides when to
     * dismiss, which lets a confirmation dialog appear on top first.
     */
    void showLogSizeSelectDialog() {
        /*
         Read stored log size
         */
        long storedLogSize=  getPreferenceManager().getSharedPreferences().getLong("logging_size", 4096L);

        logSizeSelectDialog.setCancelable(true);
        final EditText input = new EditText(getActivity());
        input.setInputType(InputType.TYPE_CLASS_NUMBER);
        input.setText(String.valueOf(storedLogSize));
        input.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));

        logSizeSelectDialog.setView(input);
        logSizeSelectDialog.setMessage("Max size log (KB)");
        // Null listeners here: Cancel just dismisses, and the real OK behaviour is attached once
        // the dialog is shown.
        logSizeSelectDialog.setPositiveButton(android.R.string.ok, null);
        logSizeSelectDialog.setNegativeButton(android.R.string.cancel, null);
        final AlertDialog editAlert = logSizeSelectDialog.create();
        // Touches outside do not close the editor, so it is left through its buttons or back.
        editAlert.setCanceledOnTouchOutside(false);
        editAlert.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {

                // getButton returns the button only after the dialog is shown, which is why the
                // listener is attached here.
                Button b = editAlert.getButton(AlertDialog.BUTTON_POSITIVE);

                b.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        SharedPreferences.Editor editor = getPreferenceManager().getSharedPreferences().edit();
                        try{
                            // TYPE_CLASS_NUMBER limits the keyboard, but an empty field or a
                            // number beyond the long range still throws NumberFormatException,
                            // which is caught below.
                            final long logging_sizetmp = Long.parseLong(input.getText().toString());

                            // Free external storage in KB is available blocks times block size
                            // divided by 1024. For example, 1000 blocks of 4096 bytes give 4000
                            // KB.
                            File path = Environment.getExternalStorageDirectory();
                            StatFs stat = new StatFs(path.getPath());
                            double blockSize = stat.getBlockSize();
                            double availableBlocks = stat.getAvailableBlocks();
                            double availableKb = availableBlocks * blockSize / 1024;
                            // Equal counts as too large. With 4000 KB free, entering 4000 asks for
                            // confirmation, while 3999 is saved at once.
                            if (logging_sizetmp >= availableKb) {
                                MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(getActivity());
                                builder.setMessage(String.format("Your device has %.0f kB of free memory. Are you sure you want to set max size of log %d kB?", availableKb, logging_sizetmp));
                                builder.setTitle("Warning");
                                builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // user clicked OK
                                        logging_size = logging_sizetmp;
                                        // Only this OK path stores the value, and it closes both
                                        // the warning and the size editor.
                                        editor.putLong("logging_size", logging_size);
                                        editor.commit();
                                        findPreference("logging_size").setSummary(String.valueOf(logging_size));

                                        dialog.dismiss();
                                        editAlert.dismiss();
                                    }
                                });
                                builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // user clicked Cancel
                                        input.setText(String.valueOf(logging_size));
                                        dialog.dismiss();
                                        editAlert.dismiss();
                                    }
                                });
                                // Runs whenever the warning closes, after either button too. It
                                // resets the field to logging_size, which after OK already holds
                                // the new value.
                                builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                    @Override
                                    public void onDismiss(DialogInterface alert) {
                                        input.setText(String.valueOf(logging_size));
                                        alert.dismiss();
                                        editAlert.dismiss();
                                    }
                                });
                                AlertDialog confirmDialog = builder.create();
                                confirmDialog.show();
                                // Returning skips the editAlert.dismiss below, so the editor stays
                                // open under the warning until one of the warning's handlers
                                // closes it.
                                return;
                            }
                            else{
                                // Within the free space the value is stored at once. commit writes
                                // synchronously, so the summary and the stored value agree.
                                logging_size = logging_sizetmp;
                                editor.putLong("logging_size", logging_size);
                                editor.commit();
                                findPreference("logging_size").setSummary(String.valueOf(logging_size));
                            }
                        }
                        catch (NumberFormatException e) {
                            // After bad input an alert is shown and the editor is still dismissed
                            // below, so the stored size stays as it was.
                            showAlert(getString(R.string.app_name), "Wrong log size. Please correct.");
                        }
                        editAlert.dismiss();
                    }
                });
            }
        });
        editAlert.show();
    }
    /**
     * Asks before clearing both the main log and the grid log. Only the main log file is checked
     * for existence, and its size is shown in whole KB by integer division, so 1500 bytes show as
     * 1 kB.
     */
    void askClearLog() {
        dlgAskLogClear.setCancelable(true);
        File log = new File(MobileGrid.gLogger.getFilename());
        if(log.exists() == false) {
            Toast.makeText(getActivity(), "Log file not found", Toast.LENGTH_LONG).show();
            return;
        }
        long logSize = log.length() / 1024;
        dlgAskLogClear.setMessage(String.format("Do you want to clear Log file (size:%d kB)?",logSize));
        dlgAskLogClear.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                MobileGrid.gLogger.clear();
                MobileGrid.gridLogger.clear();
            }
        });
        dlgAskLogClear.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        });
        dlgAskLogClear.show();
    }

    /**
     * Reuses the log password layout as a plain-text login field with the logcat checkbox hidden.
     * On OK the login is saved before the password dialog opens, so it is kept even if the upload
     * is then cancelled.
     */
    private void askForIslLogin() {
        LayoutInflater li = (LayoutInflater)getActivity().getApplicationContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = li.inflate(R.layout.log_password, null);

        final EditText editPassword = (EditText)view.findViewById(R.id.editLogPassword);
        final CheckBox checkSendLogcat = (CheckBox)view.findViewById(R.id.checkSendLogcat);
        editPassword.setInputType(InputType.TYPE_CLASS_TEXT);
        checkSendLogcat.setVisibility(View.GONE);
        dlgAskLogPassword.setCancelable(true);
        dlgAskLogPassword.setView(view);
        dlgAskLogPassword.setMessage("Please enter skyport.example Login");
        dlgAskLogPassword.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                /* Get login string */
                m_strIslLog = editPassword.getText().toString();
                savePreferences();
                /*
                 Show dialog for asking log password
                 */
                askForLogPassword();

            }
        });
        dlgAskLogPassword.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                /*
                 User cancel. Do nothing.
                 */
            }
        });
        dlgAskLogPassword.show();

    }

    /**
     * Upload is refused only when logging is off and the main log file is empty or missing. With
     * logging off but a non-empty log left over, the password dialog still opens.
     */
    private void askForLogPassword() {
        /**
         *  Check log file availability
         */
        String gLogFileName = MobileGrid.gLogger.getFilename();
        if ((app.isLoggingEnabled() == false)
                && ((app.getFileSize(gLogFileName) == 0) || (app.isFileExists(gLogFileName) == false))) {
            showAlert("Logging", "Logging is OFF. Please enable logging to use upload option");
            return;
        }

        LayoutInflater li = (LayoutInflater)getActivity().getApplicationContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = li.inflate(R.layout.log_password, null);

        final EditText editPassword = (EditText)view.findViewById(R.id.editLogPassword);
        final CheckBox checkSendLogcat = (CheckBox)view.findViewById(R.id.checkSendLogcat);
        final EditText editTextDescription = (EditText)view.findViewById(R.id.editTextDescription);
        // The logcat checkbox starts checked. Its state when OK is pressed decides whether
        // doSendLog is asked to include logcat.
        checkSendLogcat.setChecked(true);
        dlgAskLogPassword.setCancelable(true);
        dlgAskLogPassword.setView(view);
        dlgAskLogPassword.setMessage("Please enter password for Log");
        dlgAskLogPassword.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // All values are read from the views when OK is pressed. Unless the password
                // equals the login, the main and grid log file names, the logcat flag, the login,
                // the password and the note go to app.doSendLog.
                boolean checkLogcat = checkSendLogcat.isChecked();
                m_strLogPassword = editPassword.getText().toString();
                noteStr = editTextDescription.getText().toString();
                /*
                 Check log password vs isl login
                 */
                if (m_strLogPassword.contentEquals(m_strIslLog)) {
                    /*
                     The same string for isl login and log password.
                     */
                    Toast.makeText(getActivity(), "Skyport login must be different from log upload password", Toast.LENGTH_LONG).show();
                    // When the password equals the login, a toast is shown and the login dialog
                    // opens again. Its OK leads back to the password dialog, so the check repeats
                    // until the two differ or the user cancels.
                    askForIslLogin();
                } else {
                    /**
                     *  Send log for upload
                     */
                    app.doSendLog(getActivity(), MobileGrid.gLogger.getFilename(), MobileGrid.gridLogger.getFilename(), checkLogcat, m_strIslLog, m_strLogPassword, noteStr);
                }
            }
        });
        dlgAskLogPassword.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                /*
                 User cancel. Do nothing.
                 */
            }
        });
        dlgAskLogPassword.show();
    }

    /**
     * Only the login is persisted. The log password stays in m_strLogPassword alone.
     */
    public void savePreferences() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
        SharedPreferences.Editor spEditor = sp.edit();
        spEditor.putString("isl_user_log", m_strIslLog);
        spEditor.commit();
    }
    /**
     * A missing key yields an empty string, which isIslLoginFilled treats as not filled.
     */
    public void loadPreferences() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
        m_strIslLog = sp.getString("isl_user_log", "");
    }
    boolean isIslLoginFilled(){
        if ((m_strIslLog == null) ||
                (m_strIslLog.length() <= 0)){
            return false;
        } else {
            return true;
        }
    }
    /**
     * Starts the upload activity with the password, login and file name as extras under
     * log_password, isl_user and file_name. Its answer arrives in onActivityResult with
     * REQUEST_ISL_UPLOAD_FILE.
     */
    void doShowUploadFile(String sFile) {
        /**
         *  Show intent for iScanList upload
         */
        Intent intent = new Intent(getActivity(), iScanListUploadFileActivity.class);

        Bundle extras = new Bundle();
        extras.putString("log_password", m_strLogPassword);
        extras.putString("isl_user", m_strIslLog);
        extras.putString("file_name", sFile);

        intent.putExtras(extras);
        startActivityForResult(intent, MobileGrid.REQUEST_ISL_UPLOAD_FILE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result carries msg and upload_ok. A missing upload_ok counts as failure and shows
        // msg in an alert. Success shows msg as a toast and then offers to clear the log. A null
        // result intent is ignored.
        if(requestCode == MobileGrid.REQUEST_ISL_UPLOAD_FILE) {
            if(data != null) {
                String strMessage = data.getStringExtra("msg");
                boolean bResult = data.getBooleanExtra("upload_ok",false);
                if(!bResult)
                    showAlert(getString(R.string.app_name), strMessage);
                else {
                    Toast.makeText(getActivity(), strMessage, Toast.LENGTH_LONG).show();
                    /*
                     Show dialog with clear log request
                     */
                    askClearLog();
                }
            }
        }
    }

    /**
     *  Alert
     */
    private void showAlert(String title, String message) {
        // Every alert's title and text is also written to the shared log.
        MobileGrid.gLogger.putt(String.format("showAlert. Title:%s  Content:%s \n", title, message));
        MaterialAlertDialogBuilder dialogBuilder = new MaterialAlertDialogBuilder(getActivity());
        dialogBuilder.setTitle(title);
        dialogBuilder.setMessage(message);
        dialogBuilder.setPositiveButton(android.R.string.ok, null);
        dialogBuilder.show();
    }
    private static String extractAddressFromUrl(String url) {
        String urlToProcess;
        String domain;
        int protocolEndIndex = url.indexOf("://");
        if (protocolEndIndex > 0) {
            urlToProcess = url.substring(protocolEndIndex + 3);
        }
        else {
            urlToProcess = url;
        }
        domain = urlToProcess;
        int portIndex = domain.indexOf(':');
        if (portIndex >= 0) {
            domain = domain.substring(0, portIndex);
        }
        int slashIndex = domain.indexOf('/');
        if (slashIndex >= 0) {
            domain = domain.substring(0, slashIndex);
        }
        int eqIndex = domain.indexOf('?');
        if (eqIndex >= 0) {
            domain = domain.substring(0, eqIndex);
        }
        return domain;
    }
    /**
     * Writes every preference as one "key: value" line, with null values left blank, through
     * OutputStreamWriter's default charset. Returns true only after the text is written and both
     * streams are flushed.
     */
    private boolean saveSharedPreferencesToFile(File dst) {
        boolean res = false;
        FileOutputStream fos = null;
        OutputStreamWriter writer = null;
        try {
            fos = new FileOutputStream(dst);
            writer = new OutputStreamWriter(fos);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        // If the open failed, writer stays null, so the method returns false before any preference
        // is read.
        if (writer == null)
            return false;
        String preferenceData = "";
        Map<String, ?> allEntries = getPreferenceManager().getSharedPreferences().getAll();
        for (Map.Entry<String, ?> entry : allEntries.entrySet()) {
            String key = entry.getKey();
            Object value = entry.getValue();
            preferenceData += String.format("%s: %s\n", key, (value == null) ? "" : value.toString());
        }
        try {
            writer.write(preferenceData, 0, preferenceData.length());
            writer.flush();
            fos.flush();
            res = true;
        } catch (IOException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return res;
    }
}
