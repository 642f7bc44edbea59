/*
 * Lets the user choose which event one profile entry is assigned to, from twelve ids running from
 * 0 (not assigned) to 11, and set the options some of those events carry. onCreate reads the
 * current event id and profile position from the launching intent, fills in the options for that
 * event, checks its radio button and shows its option panel. Each radio click then stores a new id
 * in m_iEventId and shows at most one of the scan, time, tap-trigger and hotkey panels. Done runs
 * setResults, which packs the id, that id's options and the profile position into the result
 * intent, then finishes; leaving any other way returns RESULT_CANCELED.
 */
package com.garrobex.mobilegrid;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Spinner;

import java.util.HashMap;

public class EventManagerActivity extends MainBroadcastActivity
{

    /**
     * Currently selected event id. It starts as the incoming value, each radio button click
     * overwrites it, and setResults uses it to decide which option extras are returned.
     */
    private int  m_iEventId = 0;
    /**
     * Profile position given by the caller. It is never changed here and is handed back as
     * "profile_pos" so the result can be matched to its entry; it is -1 when the caller gave none.
     */
    private int  m_iProfilePos = -1;
    private EditText editPeriodTime = null;
    private CheckBox checkDevice1 = null;
    private CheckBox checkDevice2 = null;
    private CheckBox checkDevice3 = null;
    private CheckBox checkDevice4 = null;
    private CheckBox checkTrigPlay = null;
    private CheckBox checkTrigStop = null;
    /**
     * Whether each device checkbox may be shown. These are read from the intent only for the scan
     * event (id 1) and otherwise stay true; a scan result returns them unchanged.
     */
    private boolean m_bShowDevice1 = true;
    private boolean m_bShowDevice2 = true;
    private boolean m_bShowDevice3 = true;
    private boolean m_bShowDevice4 = true;
    /**
     * Hotkey choice; setResults returns its selected position, not the key text.
     */
    private Spinner spinnerHotkey = null;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Get the event id and profile position passed to this activity
        Intent intent = getIntent();
        // A missing event extra falls back to 0, which checks Not Assigned in the switch below.
        m_iEventId = intent.getIntExtra("com.garrobex.mobilegrid.event", 0);
        m_iProfilePos = intent.getIntExtra("com.garrobex.mobilegrid.profile_pos", -1);

        setContentView(R.layout.event_manager);
        // Set before any widget is wired, so leaving the screen without a successful Done reports
        // a cancel.
        setResult(RESULT_CANCELED);

        final RadioButton rbNotAssigned = (RadioButton)findViewById(R.id.rbEventNotAssigned);
        final RadioButton rbAssignOnScan = (RadioButton)findViewById(R.id.rbEventAssignOnScan);
        final RadioButton rbAssignOnTime = (RadioButton)findViewById(R.id.rbEventAssignOnTime);
        final RadioButton rbAssignOnGihLaunch = (RadioButton)findViewById(R.id.rbEventAssignOnGihLaunch);
        final RadioButton rbAssignOnGihEdit = (RadioButton)findViewById(R.id.rbEventAssignOnGihEdit);
        final RadioButton rbAssignOnGihUpload = (RadioButton)findViewById(R.id.rbEventAssignOnGihUpload);
        final RadioButton rbAssignOnConnect = (RadioButton)findViewById(R.id.rbEventAssignOnConnect);
        final RadioButton rbAssignOnSessionEnd = (RadioButton)findViewById(R.id.rbEventAssignOnSessionEnd);
        final RadioButton rbAssignOnTapTrig = (RadioButton)findViewById(R.id.rbEventAssignOnTapTrig);
        final RadioButton rbAssignOnFind = (RadioButton)findViewById(R.id.rbEventAssignOnFind);
        final RadioButton rbAssignOnHotKey = (RadioButton)findViewById(R.id.rbEventAssignOnHotKey);
        final RadioButton rbAssignOnSoftTrigger = (RadioButton)findViewById(R.id.rbEventAssignOnSoftTrigger);
        final LinearLayout llTapTrig = (LinearLayout)findViewById(R.id.llEventTapTrig);
        checkTrigPlay = (CheckBox)findViewById(R.id.checkTapTrigPlay);
        checkTrigStop = (CheckBox)findViewById(R.id.checkTapTrigStop);

        // tap trigger
        if (m_iEventId == 8)
        {
            // Tap-trigger options are read only when the incoming event is id 8; otherwise the
            // checkboxes keep their layout state.
            checkTrigPlay.setChecked(intent.getBooleanExtra("tap_trig_play", true));
            checkTrigStop.setChecked(intent.getBooleanExtra("tap_trig_stop", false));
        }
        final LinearLayout llTime = (LinearLayout)findViewById(R.id.llEventTime);
        editPeriodTime = (EditText)findViewById(R.id.editTimePeriod);

        if (m_iEventId == 2)
        {
            // Time, passed in milliseconds and shown in seconds
            float fTimeSecs = intent.getIntExtra("period", 6000);
            // The extra is in milliseconds and is shown as seconds, so the default 6000 appears as
            // "6.0" and 2500 as "2.5". It is read from "period", while setResults returns the
            // value under "period_time".
            String sString = String.valueOf(fTimeSecs/1000.0f);
            editPeriodTime.setText(sString);
        }

        // device checks
        final LinearLayout llScan = (LinearLayout)findViewById(R.id.llEventScan);
        checkDevice1 = (CheckBox)findViewById(R.id.checkDevice1);
        checkDevice2 = (CheckBox)findViewById(R.id.checkDevice2);
        checkDevice3 = (CheckBox)findViewById(R.id.checkDevice3);
        checkDevice4 = (CheckBox)findViewById(R.id.checkDevice4);

        // on scan
        if (m_iEventId == 1)
        {
            // Only the scan event restores the checks and visibility. By default device 1 alone is
            // enabled and all four are shown.
            checkDevice1.setChecked(intent.getBooleanExtra("enable_device1", true));
            checkDevice2.setChecked(intent.getBooleanExtra("enable_device2", false));
            checkDevice3.setChecked(intent.getBooleanExtra("enable_device3", false));
            checkDevice4.setChecked(intent.getBooleanExtra("enable_device4", false));
            m_bShowDevice1 = intent.getBooleanExtra("show_device1", true);
            m_bShowDevice2 = intent.getBooleanExtra("show_device2", true);
            m_bShowDevice3 = intent.getBooleanExtra("show_device3", true);
            m_bShowDevice4 = intent.getBooleanExtra("show_device4", true);
            // GONE takes a hidden device out of the layout, but its checked state is still
            // returned in a scan result.
            checkDevice1.setVisibility(m_bShowDevice1 ? View.VISIBLE : View.GONE);
            checkDevice2.setVisibility(m_bShowDevice2 ? View.VISIBLE : View.GONE);
            checkDevice3.setVisibility(m_bShowDevice3 ? View.VISIBLE : View.GONE);
            checkDevice4.setVisibility(m_bShowDevice4 ? View.VISIBLE : View.GONE);
        }

        // hotkey spinner
        final LinearLayout llHotkey = (LinearLayout)findViewById(R.id.llEventHotKey);
        spinnerHotkey = (Spinner)findViewById(R.id.spinner_hotkey);
        // The spinner lists the values of the trigger key map in the order the map iterates them.
        // The position stored as "hotkey_num" therefore indexes that list, not a key of the map.
        HashMap triggerMap = ((MobileGridApp)getApplication()).
                        loadTriggerKeyMap();
        String[] sKeyList = (String[])triggerMap.values().toArray(
                                      new String[triggerMap.values().size()]);
        ArrayAdapter<String> keyFuncNmAdapter = new ArrayAdapter<String>(this,
                                 android.R.layout.simple_spinner_item, sKeyList);
        keyFuncNmAdapter.setDropDownViewResource(
                                 android.R.layout.simple_spinner_dropdown_item);
        spinnerHotkey.setAdapter(keyFuncNmAdapter);
        // hot key
        if (m_iEventId == 10)
        {
            int iHotkeyNum = intent.getIntExtra("hotkey_num", 0);
            // The saved hotkey number is used directly as a spinner position; the default 0
            // selects the first entry.
            spinnerHotkey.setSelection(iHotkeyNum);
        }

        final Button btnDone = (Button)findViewById(R.id.btnDone);

        // Checks the radio button that matches the incoming id and shows the one option panel that
        // id needs; ids 3 to 7, 9 and 11 have no options. Any id outside 0 to 11 checks Not
        // Assigned, but m_iEventId keeps the incoming value until a radio button is clicked.
        switch (m_iEventId)
        {
            case 1:
                rbAssignOnScan.setChecked(true);
                llScan.setVisibility(View.VISIBLE);
                break;

            case 2:
                rbAssignOnTime.setChecked(true);
                llTime.setVisibility(View.VISIBLE);
                break;

            case 3:
                rbAssignOnGihLaunch.setChecked(true);
                break;

            case 4:
                rbAssignOnGihEdit.setChecked(true);
                break;

            case 5:
                rbAssignOnGihUpload.setChecked(true);
                break;

            case 6:
                rbAssignOnConnect.setChecked(true);
                break;

            case 7:
                rbAssignOnSessionEnd.setChecked(true);
                break;

            case 8:
                rbAssignOnTapTrig.setChecked(true);
                llTapTrig.setVisibility(View.VISIBLE);
                break;

            case 9:
                rbAssignOnFind.setChecked(true);
                break;

            case 10:
                rbAssignOnHotKey.setChecked(true);
                llHotkey.setVisibility(View.VISIBLE);
                break;

            case 11:
                rbAssignOnSoftTrigger.setChecked(true);
                break;

            case 0:
            default:
                rbNotAssigned.setChecked(true);
                break;
        }

        // Every radio listener below follows one pattern: hide the option panels of other events,
        // show its own panel if it has one, and store its id. Hidden widgets keep their values, so
        // switching back shows what was entered before.
        rbNotAssigned.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                llTime.setVisibility(View.GONE);
                llScan.setVisibility(View.GONE);
                llTapTrig.setVisibility(View.GONE);
                llHotkey.setVisibility(View.GONE);
                m_iEventId = 0;
            }
        });

        rbAssignOnScan.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                m_iEventId = 1;
                llScan.setVisibility(View.VISIBLE);
                // The show flags are applied again here because onCreate only applied them when
                // the incoming event was the scan.
                checkDevice1.setVisibility(m_bShowDevice1 ? View.VISIBLE : View.GONE);
                checkDevice2.setVisibility(m_bShowDevice2 ? View.VISIBLE : View.GONE);
                checkDevice3.setVisibility(m_bShowDevice3 ? View.VISIBLE : View.GONE);
                checkDevice4.setVisibility(m_bShowDevice4 ? View.VISIBLE : View.GONE);
                llTime.setVisibility(View.GONE);
                llTapTrig.setVisibility(View.GONE);
                llHotkey.setVisibility(View.GONE);
           }
        });

        rbAssignOnTime.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                m_iEventId = 2;
                llScan.setVisibility(View.GONE);
                llTime.setVisibility(View.VISIBLE);
                llTapTrig.setVisibility(View.GONE);
                llHotkey.setVisibility(View.GONE);
            }
        });

        rbAssignOnGihLaunch.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                llTime.setVisibility(View.GONE);
                llScan.setVisibility(View.GONE);
                llTapTrig.setVisibility(View.GONE);
                llHotkey.setVisibility(View.GONE);
                m_iEventId = 3;
            }
        });

        rbAssignOnGihEdit.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                llTime.setVisibility(View.GONE);
                llScan.setVisibility(View.GONE);
                llTapTrig.setVisibility(View.GONE);
                llHotkey.setVisibility(View.GONE);
                m_iEventId = 4;
            }
        });

        rbAssignOnGihUpload.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                llTime.setVisibility(View.GONE);
                llScan.setVisibility(View.GONE);
                llTapTrig.setVisibility(View.GONE);
                llHotkey.setVisibility(View.GONE);
                m_iEventId = 5;
            }
        });


        rbAssignOnConnect.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                llTime.setVisibility(View.GONE);
                llScan.setVisibility(View.GONE);
                llTapTrig.setVisibility(View.GONE);
                llHotkey.setVisibility(View.GONE);
                m_iEventId = 6;
            }
        });

        rbAssignOnSessionEnd.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                llTime.setVisibility(View.GONE);
                llScan.setVisibility(View.GONE);
                llTapTrig.setVisibility(View.GONE);
                llHotkey.setVisibility(View.GONE);
                m_iEventId = 7;
            }
        });

        rbAssignOnTapTrig.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                m_iEventId = 8;
                llTapTrig.setVisibility(View.VISIBLE);
                llTime.setVisibility(View.GONE);
                llScan.setVisibility(View.GONE);
                llHotkey.setVisibility(View.GONE);
            }
        });

        rbAssignOnFind.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                llTime.setVisibility(View.GONE);
                llScan.setVisibility(View.GONE);
                llTapTrig.setVisibility(View.GONE);
                llHotkey.setVisibility(View.GONE);
                m_iEventId = 9;
            }
        });

        rbAssignOnHotKey.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                llTime.setVisibility(View.GONE);
                llScan.setVisibility(View.GONE);
                llTapTrig.setVisibility(View.GONE);
                llHotkey.setVisibility(View.VISIBLE);
                m_iEventId = 10;
            }
        });

        rbAssignOnSoftTrigger.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                llTime.setVisibility(View.GONE);
                llScan.setVisibility(View.GONE);
                llTapTrig.setVisibility(View.GONE);
                llHotkey.setVisibility(View.GONE);
                m_iEventId = 11;
            }
        });

        // The result is committed only when setResults completes, and finish runs only after the
        // result is set.
        btnDone.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                try
                {
                    // For the time event, setResults parses the period first. If the parse throws,
                    // RESULT_OK is never set and finish is skipped.
                    setResults();
                    finish();
                }
                catch (NumberFormatException e)
                {
                    // The period field is not a number, so the screen stays open for correction.
                }
            }
        });

       setResult(RESULT_CANCELED);

    }

    /**
     * Builds the result intent from m_iEventId and only that event's widgets, so options entered
     * earlier for another event are dropped, then sets RESULT_OK. The time event (id 2) can throw
     * NumberFormatException before the result is set.
     */
    private void setResults()
    {
        // Put all the flags into an intent
        Intent intent = new Intent();
        intent.putExtra("event", m_iEventId);

        switch (m_iEventId)
        {
            case 1:
                intent.putExtra("enable_device1", checkDevice1.isChecked());
                intent.putExtra("enable_device2", checkDevice2.isChecked());
                intent.putExtra("enable_device3", checkDevice3.isChecked());
                intent.putExtra("enable_device4", checkDevice4.isChecked());
                // The show flags are sent back so the caller's visibility settings survive the
                // round trip.
                intent.putExtra("show_device1", m_bShowDevice1);
                intent.putExtra("show_device2", m_bShowDevice2);
                intent.putExtra("show_device3", m_bShowDevice3);
                intent.putExtra("show_device4", m_bShowDevice4);
                break;

            case 2:
                // seconds entered by the user, returned in milliseconds
                String sTime = editPeriodTime.getText().toString();
                // parseFloat throws NumberFormatException on empty or non-numeric text, which the
                // Done handler catches. The cast then truncates toward zero: "2.5" gives 2500, and
                // "1.2345" gives 1234.
                float fTime = Float.parseFloat(sTime);
                intent.putExtra("period_time", (int)(fTime * 1000.0f));
                break;

            case 8:
                intent.putExtra("tap_trig_play", checkTrigPlay.isChecked());
                intent.putExtra("tap_trig_stop", checkTrigStop.isChecked());
                break;

            case 10:
                // This is a position in the spinner list built from the trigger key map, not a key
                // of that map.
                int iHotkeyNum = spinnerHotkey.getSelectedItemPosition();
                intent.putExtra("hotkey_num", iHotkeyNum);
                break;

            // These events carry no options, so only the id and profile position are returned.
            case 0:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 9:
            case 11:
            default:
                break;
        }

        // Added for every event, including Not Assigned and ids outside 0 to 11.
        intent.putExtra("profile_pos", m_iProfilePos);
        setResult(RESULT_OK, intent);
    }

    @Override
    public void onBackPressed()
    {
        // Back always reports a cancel, whatever radio button or options are currently selected.
        setResult(RESULT_CANCELED);
        super.onBackPressed();
    }
}
