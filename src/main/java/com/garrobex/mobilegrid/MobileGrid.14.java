package com.garrobex.mobilegrid;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.hardware.Camera;
import android.location.Location;
import android.location.LocationListener;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.navigation.NavigationView;
import com.garrobex.loggerlib.Logger;
import com.garrobex.loggerlib.LoggerSinglton;
import com.garrobex.serialdevicemanager.devicemanager.RootActivity;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Calendar;

// This file shows part of the MobileGrid class. This part handles barcode lookups,
// ticket check-ins, sound and video playback, alert dialogs and quantity entry.
// Members used here that are declared in other parts:
//   private void doProcessNewQty(String upc, String desc, String qty, String[] values)
//   protected void doItemView(String path)
//   private void addGridIfNone(int gridIndex, boolean createIfMissing, String groupId)
public class MobileGrid extends RootActivity implements LocationListener, Camera.PictureCallback ,NavigationView.OnNavigationItemSelectedListener,CheckPermissions.iCheckPermission,MoveFiles.iMoveFiles {
    public static Logger gLogger = LoggerSinglton.getInstance();

    int i = 2;
    SQLiteHelper sqlHelper = null;
    SQLiteHelper sqlHelperTicket= null;
    MediaPlayer mMediaPlayer = null;
    MgapEngine m_MgapEngine = null;
    StorageHeader    m_storageHeader =null;
    int                    iCheckin =-1;
    String m_strLastProdNo;
    Calendar m_Cal;
    MaterialAlertDialogBuilder alertDlg;
    GridMagic m_Grid;
    private MGListContainer m_GridContainer;

    //from options
    String strUPCField;
    String strDescField;
    String strTicketDBFile;
    String strTicketUPCField;
    String strTicketNameField;
    String strCheckingField;
    String strImageField;
    String strDuplicatedSound;
    String strCheckinSound;
    String strNotFoundSound;
    String m_strGridGroupId;
    Boolean bTicketShowAllColumns;
    Boolean bQtyPrompt;
    Boolean bIncludeLocation;
    Boolean bIncludeTimestamp;
    public Location m_lastLocation;
    boolean bProcVibrate;
    public final Handler handler;

    /**
     * Looks up a scanned barcode in the product store and either records it in the grid or opens
     * the audit screen for an unknown item.
     */
    protected void doAuditOrAddMode(String upc) {
        gLogger.putt("MobileGrid.doAuditOrAddMode - %s\n",upc);

        Intent audit_intent = new Intent(this, AuditItemInfoActivity.class);
        // The grid has to exist before getHeaders is read below and before a row is added.
        addGridIfNone(0, true, m_strGridGroupId);
        int pos;
        String desc = "";
        String strLocVal = "N/A";
        String strTimestampVal = "";

        String[] storeHeader = sqlHelper.getHeader("mainFTS");
        String[] gridHeader = m_Grid.getHeaders();

        //audit
        ArrayList<String[]> v;
        // The UPC is put inside a quoted FTS MATCH phrase, and single quotes are doubled so the
        // SQL string literal stays closed. A null result means no row matched, and then only the
        // first row is used.
        v = sqlHelper.select("mainFTS", "\"" + strDescField + "\",*", "\"" + strUPCField + "\" MATCH '\"" + upc.replace("'", "''") + "\"'", false);

        // Found items go to quantity entry, or straight in with a quantity of 1. Unknown barcodes
        // go to the audit screen with the UPC in column 0.
        if (v != null) {
            //get record data
            String[] res = v.get(0);

            String[] resBuf = new String[gridHeader.length];

            //get desc
            desc = res[0];

            for (pos = 0; pos < gridHeader.length; pos++) {
                //for each field from mapping
                for (int match = 0; match < storeHeader.length; match++) {
                    // Each column starts blank and stays blank when no store column has the same
                    // name; only an exact name match fills it.
                    resBuf[pos] = "";

                    //if headers are the same
                    if (gridHeader[pos].contentEquals(storeHeader[match]) ) {
                        // The select asks for the description column first and then every column,
                        // so res is shifted by one against storeHeader; the pre-increment skips
                        // that extra column. With storeHeader {"UPC","Name"} and a match on "Name"
                        // at 1, the value comes from res[2].
                        resBuf[pos] = res[++match];// adjust index due to desc in v
                        break;
                    }
                }
            }

            if (bIncludeLocation) {
                gLogger.putt("include location\n");
                if (null != m_lastLocation) {
                    strLocVal = String.format("%f,%f",m_lastLocation.getLatitude(),m_lastLocation.getLongitude() );
                    gLogger.putt("location is detected: %s\n",strLocVal);
                } else {
                    gLogger.putt("location is NOT detected\n");
                }

                // Location and timestamp take the last grid columns. With both on and six columns,
                // location goes to index 4 and the timestamp to index 5; with only location on,
                // location goes to index 5.
                int loc_pos = resBuf.length-1;
                if (bIncludeTimestamp) {
                    loc_pos--;
                }
                resBuf[loc_pos] = strLocVal;
            }

            if (bIncludeTimestamp) {
                gLogger.putt("include timestamp\n");
                Calendar cal = Calendar.getInstance();
                strTimestampVal = String.format("%tD %tT",cal,cal)  ;
                resBuf[resBuf.length-1] = strTimestampVal;
            }

            if (bQtyPrompt) {
                doShowQuantity(upc, desc, null, null, false, false, true, false, true, false, resBuf);  //scan QTY;
            } else {
                doProcessNewQty(upc, desc, "1", resBuf);   //1 QTY
            }
        }
        else {  //barcode not found in database
            String[] resBuf = new String[gridHeader.length];

            resBuf[0] = upc;

            if (bIncludeLocation) {
                gLogger.putt("include location\n");
                if (null != m_lastLocation) {
                    strLocVal = String.format("%f,%f",m_lastLocation.getLatitude(),m_lastLocation.getLongitude() );
                    gLogger.putt("location is detected: %s\n",strLocVal);
                } else {
                    gLogger.putt("location is NOT detected\n");
                }

                int loc_pos = resBuf.length-1;
                if (bIncludeTimestamp) {
                    loc_pos--;
                }
                resBuf[loc_pos] = strLocVal;
            }

            if (bIncludeTimestamp) {
                gLogger.putt("include timestamp\n");
                Calendar cal = Calendar.getInstance();
                strTimestampVal = String.format("%tD %tT",cal,cal)  ;
                resBuf[resBuf.length-1] = strTimestampVal;
            }

            //conversion string to int
            try {
                // This advances the last product number. A missing or non-numeric value restarts
                // it at "1", so "41" becomes "42" and "" becomes "1".
                int iMax = Integer.parseInt(m_strLastProdNo);
                m_strLastProdNo = String.valueOf(++iMax);
            } catch (NumberFormatException nfe) {
                m_strLastProdNo = "1";
            }

            audit_intent.putExtra("data", resBuf);
            audit_intent.putExtra("header", gridHeader);
            audit_intent.putExtra("UPC", upc);
            audit_intent.putExtra("not_found", true);

            // The request code 34 is what the result handler sees when the audit screen closes.
            startActivityForResult(audit_intent, 34);
        }
    }

    /**
     * Checks in a ticket by barcode. The first scan stamps the check-in field, later scans only
     * play the duplicate sound, and every found ticket is also added as a grid row.
     */
    protected void doTicketCheckin(String strTicketCode) {
        ArrayList<String[]> v;
        String[] res;
        gLogger.putt("MobileGrid.doTicketCheckin - %s\n", strTicketCode);

        String strCurTimeVal = "";
        String strName = "";
        String[] strStoreHeader;
        // The ticket UPC field name goes into the query without quotes, while the name field is
        // compared with its quotes stripped, so that option may contain double quotes.
        v = sqlHelperTicket.select("mainFTS", "*", strTicketUPCField + " MATCH '\"" + strTicketCode.replace("'", "''") + "\"'", false);

        //if found in database
        if (null != v) {
            //get data
            res = v.get(0);
            //get header
            strStoreHeader = sqlHelperTicket.getHeader("mainFTS");

            int iField = -1;
            //search for customer name field
            for (String s : strStoreHeader) {
                // iField starts at -1 so it equals the index of s inside the loop. If the name
                // appears more than once, the last match wins.
                iField++;
                if (s.contentEquals(strTicketNameField.replace("\"", ""))) {
                    strName = res[iField];
                }
            }

            gLogger.putt("check-in field position - %d\n",iCheckin);

            //if check-in field is present
            if (iCheckin != -1) {
                // iCheckin is the position of the check-in column inside a row; -1 means there is
                // none and the value stays empty.
                strCurTimeVal = res[iCheckin];
            }

            gLogger.putt("check-in value - %s\n",strCurTimeVal);

            ItemInfoActivity.setHandler(handler);
            Intent item_intent = new Intent(this, ItemInfoActivity.class);

            //try to update check-in field
            //if field is empty
            if( strCurTimeVal.contains("NULL")) {
                //update check-in
                m_Cal =  Calendar.getInstance();
                strCurTimeVal = String.format("%tF %tT",m_Cal,m_Cal) ;
                gLogger.putt("new check-in value - %s\n",strCurTimeVal);

                //show in new mode
                item_intent.putExtra("new", true);
                // res is updated too, so the item screen and the grid show the new time.
                res[iCheckin] = strCurTimeVal;

                String strWhere;
                strWhere = strTicketUPCField + " MATCH '\"" + strTicketCode.replace("'", "''") + "\"'";
                // The FTS table and the plain "main" table are both updated so they stay in step.
                // The plain table can't use MATCH, so LIKE on the same code is used instead.
                String strLikeWhere = strTicketUPCField + " LIKE '" + strTicketCode.replace("'", "''") + "'";

                gLogger.putt("try to update check-in value\n");
                //update data
                sqlHelperTicket.updateData("mainFTS", strCheckingField, strCurTimeVal, strWhere);
                //update data
                sqlHelperTicket.updateData("main", strCheckingField, strCurTimeVal, strLikeWhere);

                //plays sound
                playsound(0, strCheckinSound);
            } else {
                //plays sound
                playsound(0, strDuplicatedSound);
            }

            item_intent.putExtra("database", strTicketDBFile);
            item_intent.putExtra("data", res);
            item_intent.putExtra("header", strStoreHeader);
            item_intent.putExtra("barcode", strTicketCode);
            item_intent.putExtra("checkin", strCurTimeVal);
            item_intent.putExtra("image", strImageField);

            item_intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
            //start item info activity
            startActivity(item_intent);

            //show order in grid
            addGridIfNone(0, true, m_strGridGroupId);

            if( this.m_Grid.isInEditMode())
                this.m_Grid.stopEdit();


            // getCurrentRow points one past the row being filled, so the row to write is one less;
            // addRow below then moves on.
            int iRow = m_Grid.getCurrentRow() - 1;

            gLogger.putt("current row: %d\n", iRow);

            if (bTicketShowAllColumns) {
                gLogger.putt("show all columns\n");

                for (int i = 0; i < res.length; i++) {
                    // Only ticket columns that also exist in the grid are copied. The grid column
                    // is offset by one, so column 0 is skipped.
                    int col = m_storageHeader.getColumnPos(strStoreHeader[i]);

                    if (col == -1)
                        continue;

                    this.m_Grid.setText( iRow, col + 1, res[i], true );
                }
            } else {
                // In the short form, grid columns 1 to 3 take the barcode, check-in time and name.
                this.m_Grid.setText( iRow, 1, strTicketCode, true );
                this.m_Grid.setText( iRow, 2, strCurTimeVal, true );
                this.m_Grid.setText( iRow, 3, strName, true );
            }
            m_Grid.addRow();

            String strGridName = this.m_Grid.getCurrentListname();
            // The container's row count is kept in step with the grid after each added row.
            m_GridContainer.setListRowNumber(strGridName,m_Grid.getRowCount());

            m_Grid.scrollToLastRow();
        } else {
            //plays sound
            playsound(0, strNotFoundSound);
            Toast.makeText(getApplicationContext(), "Barcode '" + strTicketCode + "' not found in database", Toast.LENGTH_LONG).show();

            ItemInfoActivity.setHandler(handler);
            Intent item_intent = new Intent(this, ItemInfoActivity.class);
            res = new String[]{"*** NO MATCH ***", strTicketCode};
            strStoreHeader = new String[]{"Name", "Barcode"};

            item_intent.putExtra("database", strTicketDBFile);
            item_intent.putExtra("data", res);
            item_intent.putExtra("header", strStoreHeader);
            item_intent.putExtra("barcode", strTicketCode);
            item_intent.putExtra("checkin", "");
            item_intent.putExtra("not_found", true);
            item_intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);

            startActivity(item_intent);
        }
        gLogger.putt("MobileGrid.doTicketCheckin [END]\n");
    }

    /**----------------------------------------------------------------------------------------------------
     * check if field is present in header
     * @param strField - field name
     * @return true if is present
     */
    boolean isFieldInHeader(String strField) {
        boolean bFind = (m_storageHeader.getColumnPos(strField) != -1);

        return bFind;
    }

    /**
     *
     * @param mode
     *            - select output device ( 0 - sound, 1 - video )
     * @param strSoundName
     *            - source file or album to play
     */
    protected void playsound(int mode, String strSoundName) {
        gLogger.putt("playsound: %s\n", strSoundName);
        //close video player activity
        VideoPlayerActivity.close();
        ItemViewActivity.close();

        if( strSoundName.length() == 0 )
            return;

        //is not full path name
        String strVideoName=strSoundName;

        // A name that isn't a content URI or an sdcard path is looked up by title among
        // notification ringtones. Cursor column 1 is the title and column 2 is the URI; the last
        // title that contains the name wins, and with no match the name is parsed as given.
        if (!strSoundName.contains("content://") && !strSoundName.contains("sdcard")) {
            RingtoneManager ringtoneMgr = new RingtoneManager(this);
            ringtoneMgr.setType(RingtoneManager.TYPE_NOTIFICATION);

            Cursor alarmsCursor = ringtoneMgr.getCursor();
            int alarmsCount = alarmsCursor.getCount();

            if (alarmsCount > 0) {
                alarmsCursor.moveToFirst();
                do {
                    if( alarmsCursor.getString(1).contains(strVideoName) ) {
                        strSoundName = alarmsCursor.getString(2);
                        gLogger.putt("sound found:%s\n", strSoundName);
                    }
                } while (alarmsCursor.moveToNext());
            }
            alarmsCursor.close();
        }

        Uri uri = Uri.parse(strSoundName);

        if (mode == 0) {
            gLogger.putt("try to play: %s\n", uri.toString());
            //if not initialized
            if( mMediaPlayer==null) {
                mMediaPlayer = new MediaPlayer();
                mMediaPlayer.stop();
            } else {
                mMediaPlayer.reset();
            }

            try {
                 mMediaPlayer.setDataSource(this, uri);
                 } catch (IllegalArgumentException e1) {
                 e1.printStackTrace();
                 } catch (SecurityException e1) {
                 e1.printStackTrace();
                 } catch (IllegalStateException e1) {
                 e1.printStackTrace();
                 } catch (IOException e1) {
                 e1.printStackTrace();
                 }

            AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

            // Nothing plays while the notification volume is zero. prepare blocks until the player
            // is ready, and a failure is only printed.
            if (am.getStreamVolume(AudioManager.STREAM_NOTIFICATION) != 0) {
                mMediaPlayer.setAudioStreamType(AudioManager.STREAM_NOTIFICATION);
                mMediaPlayer.setLooping(false);

                try {
                    mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                        public void onPrepared(MediaPlayer mp) {
                            gLogger.putt("prepared\n");
                        }
                    });
                    mMediaPlayer.prepare();
                    mMediaPlayer.start();
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } else if (mode == 1) {
            // Video uses the original name, not any ringtone URI found above.
            strSoundName = strVideoName;
            playVideo(strSoundName);
        }
    }

    /**--------------------------------------------------------------------------------------
     * run video player  to view or play file
     * @param strVideoPath - file path name
     */
    private void playVideo(String strVideoPath)
    {
        ItemViewActivity.close();
        playVideoInternal(strVideoPath);
    }

    private void playVideoInternal (String strVideoPath) {
        Intent intent = new Intent(getApplicationContext(), VideoPlayerActivity.class);
        intent.setAction(Intent.ACTION_MAIN);

        Bundle bundle = new Bundle();
        bundle.putString("com.garrobex.mobilegrid.filename", strVideoPath);
        bundle.putInt("media", 5);

        intent.putExtras(bundle);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // The same intent is sent through a PendingIntent and then started directly, so the player
        // may be launched twice; with CLEAR_TOP this brings up a single player.
        PendingIntent pendingIntent = PendingIntent.getActivity( this.getApplicationContext(),  0,  intent, PendingIntent.FLAG_IMMUTABLE);

        try {
            pendingIntent.send();
        } catch (PendingIntent.CanceledException e) {
            e.printStackTrace();
        }

        startActivity(intent);
    }

    /**--------------------------------------------------------------------------------------
     * show image in an external viewer or in the item view
     * @param iType - view mode
     * @param strFileName - path to image
     */
    private  void showImage(int iType, String strFileName) {
        //close video player activity
        VideoPlayerActivity.close();

        gLogger.putt("showImage: %s using viewer %d\n",strFileName,iType);

        //if file not found
        if( !isFilePresent( strFileName ) ) {
            gLogger.putt("file not found\n");
            Toast.makeText(this, "Image file not found", Toast.LENGTH_LONG).show();
            return;
        }

        // Type 0 opens the file in an external image viewer; any other type shows it in the item
        // view.
        if( iType == 0) {
            Uri uri = Uri.parse(strFileName);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.setDataAndType(uri,"image/*");
            startActivity(intent);
        } else {
            doItemView( strFileName );
        }
    }

    private static boolean isFilePresent(String strFileName) {
        File myFile = new File(strFileName);
        return myFile.exists();
    }

    protected void doVibrate(long time)
    {
        Vibrator v = (Vibrator) this.getSystemService(Context.VIBRATOR_SERVICE);

        // bProcVibrate blocks overlapping vibrations; it is cleared after the same duration as the
        // vibration, so scans during a buzz give no extra feedback.
        if (v.hasVibrator() && !bProcVibrate) {
            bProcVibrate = true;
            v.vibrate(time);

            new Handler().postDelayed(new Runnable() {
                                          @Override
                                          public void run() {
                                              bProcVibrate = false;
                                          }
                                      }
                    , time);
        }
    }

    protected  void showAlertBluetooth(String strText, String strTitle) {
        gLogger.putt("showAlert\n");

        alertDlg = new MaterialAlertDialogBuilder(this);
        // The first argument becomes the title and the second the message, despite their names.
        alertDlg.setTitle(strText);
        alertDlg.setMessage(strTitle);

        alertDlg.setPositiveButton("Settings",new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                gLogger.putt("Settings is pressed");

                try {
                    // A Bluetooth settings screen may not exist on the device; the failure only
                    // shows a toast.
                    startActivityForResult(new Intent(Settings.ACTION_BLUETOOTH_SETTINGS), 0);
                } catch (Exception e) {
                    Toast.makeText(getApplicationContext(), "The Bluetooth settings is not present", Toast.LENGTH_LONG).show();
                }
            }
        });
        alertDlg.show();
    }

    /**--------------------------------------------------------------------------------------
     * Show message box with an OK button
     * @param strText - message header
     * @param strTitle - message body
     */
    protected  void showAlert(String strText, String strTitle){
        gLogger.putt("showAlert\n");

        alertDlg = new MaterialAlertDialogBuilder(this);
        alertDlg.setTitle(strText);
        alertDlg.setMessage(strTitle);

        alertDlg.setPositiveButton("OK",new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        alertDlg.show();
    }

    protected  void showAlertError(String strText, String strTitle){
        gLogger.putt("showAlertError\n");

        alertDlg = new MaterialAlertDialogBuilder(this);
        alertDlg.setTitle(strText);
        // As in showAlert, strText is the title and strTitle the body.
        alertDlg.setMessage(strTitle);
        alertDlg.setIcon(R.drawable.error_icon);

        alertDlg.setPositiveButton(android.R.string.ok,new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }

        });
        alertDlg.show();
    }

    /**----------------------------------------------------------------------------------------------------
     * Show quantity activity
     * @param strUPC - UPC code
     * @param strDesc - item description
     * @param strLabel - label description
     * @param strOldQty - last quantity value
     * @param bPassOldQty - use old value
     * @param bUpdate - close when different
     * @param bProcessScan - process scans
     * @param bPassQty - scan quantity
     * @param bNoDecimal - allow decimal point
     * @param bPostOnScan - post each scan
     * @param strRowVal - grid row, put in bundle at "row"
     */
    protected void doShowQuantity(String strUPC, String strDesc, String strLabel, String strOldQty, boolean bPassOldQty, boolean bUpdate
            , boolean bProcessScan, boolean bPassQty, boolean bNoDecimal, boolean bPostOnScan, String[] strRowVal) {
        Intent qty_intent = new Intent(getApplicationContext(), QuantityActivity.class);

        gLogger.putt("doShowQuantity: %s\n",strUPC);

        Bundle bundle = new Bundle();

        bundle.putString("com.garrobex.mobilegrid.upc", strUPC);
        bundle.putString("com.garrobex.mobilegrid.description", strDesc);
        bundle.putString("com.garrobex.mobilegrid.label", strLabel);
        bundle.putString("com.garrobex.mobilegrid.last_value", strOldQty);
        bundle.putBoolean("com.garrobex.mobilegrid.use_old_value", bPassOldQty);
        bundle.putBoolean("com.garrobex.mobilegrid.close_when_diff", bUpdate);
        bundle.putBoolean("com.garrobex.mobilegrid.process_scans", bProcessScan);
        bundle.putBoolean("com.garrobex.mobilegrid.scan_qty", bPassQty);
        bundle.putBoolean("com.garrobex.mobilegrid.allow_dot" , bNoDecimal);
        bundle.putBoolean("com.garrobex.mobilegrid.post_each_scan", bPostOnScan);
        // strRowVal can be null when no row is passed.
        bundle.putStringArray("com.garrobex.mobilegrid.row", strRowVal);
        qty_intent.addCategory(Intent.CATEGORY_DEFAULT);
        qty_intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
        qty_intent.putExtras(bundle);

        startActivity(qty_intent);
    }

    /**----------------------------------------------------------------------------------------------------
     * Show choice dialog and wait until user selects one of predefined choices
     * @param strPrompt - dialog prompt
     * @param strRecords - array of choices
     */
    private void doShowChoice(String strPrompt, String[] strRecords) {
        //make buffer
        final String[] strRes = strRecords.clone();

        gLogger.putt("doshowchoice has %d records\n", strRecords.length);
        //if only 1 choice
        if (strRes.length == 1) {
            m_MgapEngine.setPromptChoice(strRes[0]);
            m_MgapEngine.unlock();
        } else {
            MaterialAlertDialogBuilder alertDialog = new MaterialAlertDialogBuilder(this);
            // The dialog can't be cancelled by tapping outside, so one of the buttons always
            // unlocks the engine.
            alertDialog.setCancelable(false);
            alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    m_MgapEngine.unlock();
                    gLogger.putt("doshowchoice OK\n");
                }
            });

            alertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    gLogger.putt("doshowchoice Cancel\n");
                    m_MgapEngine.setPromptChoice(null);
                    m_MgapEngine.unlock();
                }
            });
            try {
                // The prompt is encoded and decoded in UTF-8 and comes back unchanged. A null
                // prompt would fail here, outside the catch.
                alertDialog.setTitle(new String(strPrompt.getBytes("UTF8"), "UTF8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            // The first item is preselected, so OK without a tap returns strRes[0].
            m_MgapEngine.setPromptChoice(strRes[0]);
            //add dialog
            alertDialog.setSingleChoiceItems(strRes, 0, new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int item) {
                    m_MgapEngine.setPromptChoice(strRes[item]);
                }
            });
            //show dialog
            AlertDialog alert = (AlertDialog) alertDialog.create();
            alert.show();
        }
    }

    /**----------------------------------------------------------------------------------------------------
     * Show choice dialog and wait until user selects one of predefined choices
     * @param strPrompt - dialog prompt
     * @param strRecords - array of choices
     */
    private void doShowChoiceWithFilter(String strPrompt, String[] strRecords) {
        //make buffer
        final String[] strRes = strRecords.clone();

        gLogger.putt("doShowChoiceWithFilter has %d records\n", strRecords.length);

        MaterialAlertDialogBuilder alertDialog = new MaterialAlertDialogBuilder(this);

        try {
            alertDialog.setTitle(new String(strPrompt.getBytes("UTF8"), "UTF8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        alertDialog.setCancelable(false);

        //добавляем EditText
        final EditText et = new EditText(this);
        //добавляем ListView
        final ListView lv = new ListView(this);
        //добавляем адаптер, содержащий данные списка

        final ArrayAdapter adapter = new ArrayAdapter(this, android.R.layout.simple_list_item_1, strRes);
        //создаем LinearLayout
        LinearLayout ll = new LinearLayout(this);
        //устанавливаем ориентацию вертикально
        ll.setOrientation(LinearLayout.VERTICAL);
        //добавляем EditText
        ll.addView(et);
        //добавляем ListView
        ll.addView(lv);
        alertDialog.setView(ll);

        //устанавливаем адаптер на ListView
        lv.setAdapter(adapter);
        //реализуем обработчик нажатий на элементы ListView
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v,
                                    int position, long id) {
                //получаем выбранный элемент
                String selectedItem = (String) parent.getAdapter().getItem(position);
                //установим в поле в текст из выбранного элемента
                et.setText(selectedItem);
            }
        });

        //добавляем addTextChangedListener
        et.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                //фильтруем список с использованием введенного текста
                adapter.getFilter().filter(s);
            }
        });

        alertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                gLogger.putt("doShowChoiceWithFilter Cancel\n");
                m_MgapEngine.setPromptChoice(null);
                m_MgapEngine.unlock();
            }
        });
        alertDialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                m_MgapEngine.setPromptChoice(et.getText().toString());
                m_MgapEngine.unlock();
                gLogger.putt("doShowChoiceWithFilter OK\n");
            }
        });
        alertDialog.show();
    }
}
