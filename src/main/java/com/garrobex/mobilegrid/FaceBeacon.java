/*
 * Shows nearby Bluetooth LE devices whose signal is stronger than a threshold the user sets with a
 * slider, dropping each one 13 s after its last qualifying report. onCreate loads the saved slider
 * value and registers this screen as the shared scanner's callback target. onResume builds a fresh
 * list and starts scanning, and onScanFinished restarts each finished pass until onDestroy stops
 * it. Each qualifying report goes to onFoundBLEDevice, which adds the device to the adapter or
 * updates its RSSI. Each list entry owns a timer that removes it from the shared list mLeDevices.
 */
package com.garrobex.mobilegrid;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.garrobex.blelib.BLEDeviceList;
import com.garrobex.blelib.BLEHandlerSingleton;
import com.garrobex.blelib.LIBCallbacksScanner;
import com.garrobex.blelib.LIBHandlerAPIscanner;
import com.garrobex.serialdevicemanager.utilssio.SearchableList;

import java.util.Timer;
import java.util.TimerTask;

public class FaceBeacon extends MainBroadcastActivity implements LIBCallbacksScanner
{
    /**
     * Replaced in every onResume when Bluetooth is available; onFoundBLEDevice dereferences it, so
     * scanning is only started after it exists.
     */
    private LeDeviceListAdapter mLeDeviceListAdapter;
    private BluetoothAdapter mBluetoothAdapter = null;
    private static final int REQUEST_ENABLE_BT = 1;

    /**
     * Shared by the adapter and by every item's removal timer; the adapter constructor replaces
     * it, so each onResume starts from an empty list.
     */
    private SearchableList <LeDeviceAdapterItem> mLeDevices;

    LIBHandlerAPIscanner    mBLEHandler_scan;
    ListView lv;
    private SeekBar seekPower=null;
    private TextView text_rssi_threshold;

    /**
     * Slider position from 0 to 100; the RSSI threshold is m_iPower - iPowerShift, so the default
     * 80 gives -20.
     */
    int m_iPower=80;
    int iPowerShift=100;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        MobileGrid.gLogger.putt("FaceBeacon.onCreate\n");

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_face_beacon);
        lv = (ListView) findViewById(R.id.list_view_beacon);
        Toolbar myChildToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(myChildToolbar);
        // Get a support ActionBar corresponding to this toolbar
        ActionBar ab = getSupportActionBar();
        // Enable the Up button
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setHomeAsUpIndicator(R.drawable.ic_arrow_back);

        // Registers this activity for scanner callbacks before onResume can start a scan.
        mBLEHandler_scan = BLEHandlerSingleton.getInstance();
        if(mBLEHandler_scan!= null) mBLEHandler_scan.SetCallbacksScanner(this);

        // Leaves mBluetoothAdapter null when the device has no Bluetooth, and onResume then skips
        // both list setup and scanning.
        getBluetoothAdapter();
        //load preferences
        loadPreferences();

        seekPower = (SeekBar) findViewById(R.id.SeekBar_rssi_threshold);
        text_rssi_threshold = (TextView) findViewById(R.id.text_rssi_threshold);

        seekPower.setProgress(m_iPower);
        // The listener is attached before the final setProgress below, but progress set from code
        // reports fromUser as false, so the listener ignores it.
        seekPower.setOnSeekBarChangeListener(OnSeekBarProgress);

        seekPower.setMax(100);
        // Clamps a stored preference outside the slider range, e.g. a stored 130 becomes 100,
        // giving a threshold of 0.
        if(m_iPower < 0)
        {
            m_iPower = 0;
        }
        else if(m_iPower > 100)
        {
            m_iPower = 100;
        }

        seekPower.setProgress(m_iPower);
        // With m_iPower 80 the label reads -20, the same value onFoundBLEDevice and getView
        // compare against.
        text_rssi_threshold.setText("Rssi threshold, dBi: " + String.valueOf(m_iPower - iPowerShift));
    }

    private void getBluetoothAdapter()
    {
        final BluetoothManager bluetoothManager = (BluetoothManager) this.getSystemService(Context.BLUETOOTH_SERVICE);
        mBluetoothAdapter = bluetoothManager.getAdapter();

        // Checks if Bluetooth is supported on the device.
        if (mBluetoothAdapter == null)
        {
            MobileGrid.gLogger.putt("DeviceScanActivity. Toast: %s\n", getResources().getString(R.string.error_bluetooth_not_supported));
            Toast.makeText(this, R.string.error_bluetooth_not_supported, Toast.LENGTH_LONG).show();
            return;
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        MobileGrid.gLogger.putt("DeviceScanActivity. onResume\n");
        if (mBluetoothAdapter != null) {
            // A new adapter also resets mLeDevices, so entries from before the pause are gone.
            mLeDeviceListAdapter = new LeDeviceListAdapter();
            lv.setAdapter(mLeDeviceListAdapter);

            // Ensures Bluetooth is enabled on the device. If Bluetooth is not currently enabled,
            // fire an intent to display a dialog asking the user to grant permission to enable it.
            if (!mBluetoothAdapter.isEnabled()) {
                Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                // When Bluetooth is off, scanning is started from onActivityResult once the user
                // answers the dialog.
                startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
            } else {
                if (mBLEHandler_scan != null)
                {
                    // Avoids a second start when resuming while the restart loop in onScanFinished
                    // is still scanning.
                    if (!mBLEHandler_scan.isScanning())
                    {
                        mBLEHandler_scan.startBLEScan();
                        invalidateOptionsMenu();
                    }
                }

            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_ENABLE_BT)
        {
            MobileGrid.gLogger.putt("DeviceScanActivity. onActivityResult REQUEST_ENABLE_BT\n");
            if (requestCode == REQUEST_ENABLE_BT)
            {
                // Any result other than RESULT_OK closes the screen, because nothing can be
                // scanned.
                if (resultCode != Activity.RESULT_OK)
                {
                    // User chose not to enable Bluetooth.
                    Toast.makeText(this, "User decided not to enable Bluetooth - exiting...", Toast.LENGTH_LONG).show();
                    finish();
                } else
                {
                    // Reads the adapter again after the user enabled Bluetooth and starts scanning
                    // without the isScanning check used in onResume.
                    final BluetoothManager bluetoothManager = (BluetoothManager) this.getSystemService(Context.BLUETOOTH_SERVICE);
                    mBluetoothAdapter = bluetoothManager.getAdapter();

                    // Checks if Bluetooth is supported on the device.
                    if (mBluetoothAdapter == null) {
                        MobileGrid.gLogger.putt("DeviceScanActivity. Toast: %s\n", getResources().getString(R.string.error_bluetooth_not_supported));
                        Toast.makeText(this, R.string.error_bluetooth_not_supported, Toast.LENGTH_LONG).show();
                        return;
                    }

                    if (mBLEHandler_scan != null) {
                        mBLEHandler_scan.startBLEScan();
                        invalidateOptionsMenu();
                    }
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The threshold is written on every pause, so the slider value is kept even if the screen
        // never reaches onDestroy.
        savePreferences();
        MobileGrid.gLogger.putt("DeviceScanActivity. onPause\n");
    }

    @Override
    public void onDestroy() {
        MobileGrid.gLogger.putt("DeviceScanActivity.onDestroy\n");
        super.onDestroy();

        // Stops the continuous scan that onScanFinished keeps restarting, then empties the list.
        if ((mBLEHandler_scan != null) && (mBLEHandler_scan.isScanning())) {
            mBLEHandler_scan.stopBLEScan();
        }

        if (mLeDeviceListAdapter != null) {
            mLeDeviceListAdapter.clear();
            mLeDeviceListAdapter.notifyDataSetChanged();
        }
        mBluetoothAdapter = null;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home){
            // The Up arrow just closes this screen.
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onFoundBLEDevice(BluetoothDevice device, int rssi, BLEDeviceList mScanResultsOut) {

        // Strict comparison: with threshold -20, a report of -15 is shown, while -20 or -25 is
        // dropped.
        if(rssi > m_iPower - iPowerShift)
        {
            MobileGrid.gLogger.putt("FaceBeacon.onFoundBLEDevice.[%s] Rssi: %d\n", device.getAddress(), rssi);
            // addDevice inserts a new entry or updates an existing one and restarts its removal
            // timer; the notify then redraws the list.
            mLeDeviceListAdapter.addDevice(new LeDeviceAdapterItem(device, rssi));
            mLeDeviceListAdapter.notifyDataSetChanged();
        }

    }

    @Override
    public void onScanFinished()
    {
        // Restarts scanning after each pass while Bluetooth stays enabled, so scanning runs for
        // the whole life of the screen.
        if ((mBluetoothAdapter != null) && (mBluetoothAdapter.isEnabled())) {
            if (mBLEHandler_scan != null) {
                if (!mBLEHandler_scan.isScanning()) {
                    mBLEHandler_scan.startBLEScan();
                }
            }
        }
    }

    @Override
    public void onErrorScanner(String strErrorMsg)
    {
        Toast.makeText(this, strErrorMsg, Toast.LENGTH_LONG).show();
    }

    /**
     * Caches a row's three TextViews in the row view's tag so recycled rows skip findViewById.
     */
    static class ViewHolder {
        TextView deviceName;
        TextView deviceAddress;
        TextView deviceRSSI;
    }


    public void savePreferences()
    {
        // Save preferences
        SharedPreferences.Editor settings = PreferenceManager.getDefaultSharedPreferences( this).edit();
        // Stored under the same key loadPreferences reads.
        settings.putInt("rssi_threshold", m_iPower);
        // commit writes synchronously before returning.
        settings.commit();
    }

    public void loadPreferences()
    {
        // Restore the RSSI threshold from persistent storage
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences( this);
        // The current field value is the default, so on first run the threshold stays at 80.
        m_iPower = settings.getInt("rssi_threshold", m_iPower);
    }

    /**
     * Results in this form are ignored; only the device/RSSI overload fills the list.
     */
    @Override
    public void onFoundBLEDevice(ScanResult result, BLEDeviceList mScanResultsOut) {
    }

    /**
     * Feeds the ListView from mLeDevices, which it shares with each item's removal timer.
     */
    private class LeDeviceListAdapter extends BaseAdapter
    {
        private LayoutInflater mInflator;

        public LeDeviceListAdapter()
        {
            super();
            mLeDevices = new SearchableList<LeDeviceAdapterItem>();
            mInflator = FaceBeacon.this.getLayoutInflater();
        }

        public void addDevice(LeDeviceAdapterItem item)
        {
            // The Bluetooth address is the lookup key; an item without a device uses the empty
            // string.
            String strAddress = "";
            if(item.BtDev != null)
            {
                strAddress = item.BtDev.getAddress();
            }

            // The address is also what toString returns and what the removal timer removes by.
            LeDeviceAdapterItem itemFound = mLeDevices.get(strAddress);
            if (itemFound == null) {
                mLeDevices.add(item);
                // Fetches the stored instance again so its timer, not the argument's, is started.
                itemFound = mLeDevices.get(strAddress);
            }
            else
            {
                // The existing entry is kept and only its RSSI is replaced; the new item is
                // discarded.
                itemFound.UpdateRssi(item.rssi);
            }

            // Restarting on every report means an entry disappears 13 s after its last report
            // above the threshold.
            itemFound.StartTimerShow();
        }

        public LeDeviceAdapterItem getDevice(int position) {
            return mLeDevices.get(position);
        }

        public void clear() {
            mLeDevices.clear();
        }

        @Override
        public int getCount() {
            return mLeDevices.size();
        }

        @Override
        public Object getItem(int i) {
            return mLeDevices.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The position doubles as the id, so ids are not stable when entries are removed.
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder viewHolder;
            View viewReturn;

            // General ListView optimization code.
            if (view == null) {
                viewReturn = mInflator.inflate(R.layout.listitem_device, null);
                viewHolder = new ViewHolder();
                viewHolder.deviceAddress = (TextView) viewReturn.findViewById(R.id.device_address);
                viewHolder.deviceName = (TextView) viewReturn.findViewById(R.id.device_name);
                viewHolder.deviceRSSI = (TextView) viewReturn.findViewById(R.id.device_rssi);
                viewReturn.setTag(viewHolder);
            } else {
                viewReturn = view;
                viewHolder = (ViewHolder) view.getTag();
            }

            LeDeviceAdapterItem item = mLeDevices.get(i);

            final String deviceName = item.BtDev.getName();
            final int rssiVal = item.rssi;

            if (deviceName != null && deviceName.length() > 0) {
                viewHolder.deviceName.setText(deviceName);
                // Names are green above the threshold and gray otherwise; gray appears only after
                // the slider raises the threshold above an entry's last stored RSSI.
                if (rssiVal > m_iPower - iPowerShift) {
                    viewHolder.deviceName.setTextColor(Color.GREEN);
                } else
                    viewHolder.deviceName.setTextColor(Color.GRAY);

            } else
                viewHolder.deviceName.setText(R.string.unknown_device);
            viewHolder.deviceAddress.setText(item.BtDev.getAddress());
            viewHolder.deviceRSSI.setText("rssi: " + String.valueOf(item.rssi));

            return viewReturn;
        }
    }


    /**
     * One list row: the device, its last accepted RSSI, and the timer that removes the row.
     */
    public class LeDeviceAdapterItem
    {
        public int rssi;
        BluetoothDevice BtDev;

        LeDeviceAdapterItem(BluetoothDevice BtDevIn, int rssiIn)
        {
            rssi = rssiIn;
            BtDev = BtDevIn;
        }
        public void StartTimerShow()
        {
            MobileGrid.gLogger.putt("StartTimerShow\n");
            stopTaskTimerShow();
            // Builds a fresh task on every call because a cancelled TimerTask cannot be scheduled
            // again.
            task_timer_Show = new TimerTask()
            {
                public void run()
                {
                    // The Timer thread only posts; the removal and the redraw run on
                    // handler_timer_Show's looper.
                    handler_timer_Show.post(new Runnable()
                    {
                        public void run()
                        {
                            // Stopping first cancels the repeating schedule, so the removal
                            // happens once.
                            stopTaskTimerShow();
                            mLeDevices.remove(LeDeviceAdapterItem.this.BtDev.getAddress());
                            mLeDeviceListAdapter.notifyDataSetChanged();
                            MobileGrid.gLogger.putt("StartTimerShow. run.  remove. %s\n", LeDeviceAdapterItem.this.BtDev.getAddress());
                        }
                    });
                }
            };

            // fire TimerShow - 13 sec
            try
            {
                ShowTimer = new Timer();
                ShowTimer.schedule(task_timer_Show, 13000, 13000);
            }
            catch(Exception tex)
            {
                MobileGrid.gLogger.putt("doTimerShowk: Exception: %s\n", tex.getMessage());
            }
        }
        /**
         * Created during construction, so it is bound to the looper of the thread that builds the
         * item.
         */
        final Handler handler_timer_Show = new Handler();
        Timer ShowTimer;
        TimerTask task_timer_Show;

        /**
         * Does nothing when nothing is scheduled, so StartTimerShow can call it before every
         * restart.
         */
        public void stopTaskTimerShow()
        {
            MobileGrid.gLogger.putt("stopTaskTimerShow\n");
            if(task_timer_Show != null)
            {
                task_timer_Show.cancel();
                task_timer_Show = null;
            }
            if(ShowTimer != null)
            {
                ShowTimer.cancel();
                ShowTimer = null;
            }
        }

        void UpdateRssi(int rssin)
        {
            rssi = rssin;
        }

        /**
         * Returns the address, the same key addDevice and the removal timer use.
         */
        public String toString()
        {
            String strRet = "";
            if (BtDev != null)
            {
                strRet = BtDev.getAddress();
            }

            return strRet;

        }
    }

    SeekBar.OnSeekBarChangeListener OnSeekBarProgress = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
        {
            // Only drags by the user are handled; the setProgress calls from code are ignored
            // here.
            if(fromUser)
            {
                if(seekBar.getId() == R.id.SeekBar_rssi_threshold)
                {
                    // Progress stays within 0 to max, and the clamp keeps it between 0 and 100.
                    m_iPower = seekBar.getProgress();
                    if(m_iPower < 0)
                    {
                        m_iPower = 0;
                    }
                    else if(m_iPower > 100)
                    {
                        m_iPower = 100;
                    }

                    seekPower.setProgress(m_iPower);
                    text_rssi_threshold.setText("Rssi threshold, dBi: " + String.valueOf(m_iPower - iPowerShift));
                    if (mLeDeviceListAdapter != null) {
                        // Redraws rows so name colours follow the new threshold; rows are not
                        // removed, they expire through their timers.
                        mLeDeviceListAdapter.notifyDataSetChanged();
                    }
                }
            }
        };
    };

}
