/*
 * Shows the known devices with their name, address and state, and connects, disconnects or opens
 * settings from that list. refresh rebuilds the list from the device manager's known devices on
 * create, on resume, after a discovery result and on each connection-state broadcast. A tap
 * disconnects a device found in the active list and connects any other. The menu starts discovery
 * for a result, which onActivityResult connects. The static instance and active fields let other
 * code reach the live screen and tell whether it is in the foreground.
 */
package com.garrobex.serialdevicemanager;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.garrobex.scanners.ScannerHandler;
import com.garrobex.serialdevicemanager.devicemanager.SdmError;
import com.garrobex.serialdevicemanager.devicemanager.SdmHandler;
import com.garrobex.serialdevicemanager.devicemanager.SdmSingleton;
import com.garrobex.serialdevicemanager.devicemanager.SioDevice;
import com.garrobex.serialdevicemanager.settings.CommonSettingsActivitySDM;
import com.garrobex.serialdevicemanager.utilssio.ToastSdm;

/**
 * The device manager's screen: the known devices and their state. A tap connects a device or
 * disconnects it, a long tap opens its settings; the menu discovers devices (DeviceListActivity),
 * opens the common settings, a built-in reader's settings and the unpair screen.
 */
public class DeviceManagerActivity extends MainBroadcastActivity {
    /**
     * Set in onCreate and cleared in onDestroy only if it still points to this activity, so a
     * newer screen created before an older one is destroyed keeps its reference.
     */
    public static DeviceManagerActivity instance;
    /**
     * True only between onResume and onPause.
     */
    private static boolean active;
    private static final int REQUEST_DISCOVER = 1;
    private final SdmHandler sdm = SdmSingleton.getInstance();
    private ArrayAdapter<SioDevice> adapter;

    private final BroadcastReceiver stateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            refresh();
        }
    };

    public static boolean isActive() {
        return active;
    }

    /** Shows the message; the dialog closes itself after autoDismissTime ms. Any thread may call it. */
    public void showAutoDismissDialog(String message, int autoDismissTime) {
        // Dialogs must be built on the UI thread; runOnUiThread runs the block there when called
        // from another thread.
        runOnUiThread(() -> {
            AlertDialog dialog = new AlertDialog.Builder(this).setMessage(message).show();
            new Handler(Looper.getMainLooper()).postDelayed(dialog::dismiss, autoDismissTime);
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        setTitle("Device manager");
        ListView list = new ListView(this);
        list.setId(android.R.id.list);
        adapter = new ArrayAdapter<SioDevice>(this, R.layout.listitem_device) {
            @Override
            public View getView(int position, View view, ViewGroup parent) {
                // Rows are recycled: a view is inflated only when none is passed in, and every
                // field is set on each call so a reused row shows no stale data.
                if (view == null) view = getLayoutInflater().inflate(R.layout.listitem_device, parent, false);
                SioDevice device = getItem(position);
                ((TextView) view.findViewById(R.id.device_name)).setText(device.getDeviceName());
                ((TextView) view.findViewById(R.id.device_address)).setText(device.getDeviceAddr());
                ((TextView) view.findViewById(R.id.device_rssi)).setText(SioDevice.getStateString(device.getDeviceState()));
                return view;
            }
        };
        list.setAdapter(adapter);
        list.setOnItemClickListener((parent, view, position, id) -> {
            SioDevice device = adapter.getItem(position);
            // A device in the active list counts as connected, so the same tap toggles between
            // disconnect and connect.
            int result = sdm.getActiveDeviceList().get(device.getDeviceAddr()) != null
                    ? sdm.disconnect(device.getDeviceAddr())
                    : sdm.connect(device.getDeviceAddr(), device.getDeviceName(), device.getDeviceType());
            if (result != SdmError.SDM_OK) ToastSdm.toastInfo(this, SdmError.getErrorString(result), 1);
        });
        list.setOnItemLongClickListener((parent, view, position, id) -> {
            startActivity(new Intent(this, DeviceSettingsActivity.class).putExtra("address", adapter.getItem(position).getDeviceAddr()));
            return true;
        });
        setContentView(list);
        // Registered here and unregistered in onDestroy, so refreshes still arrive while the
        // screen is paused but not after it is destroyed.
        LocalBroadcastManager.getInstance(this).registerReceiver(stateReceiver,
                new IntentFilter("com.garrobex.serialdevicemanager.action.SDM_MESSAGE_CONNECTION_STATE"));
        refresh();
    }

    void refresh() {
        // The list is cleared and refilled in full, so devices that were removed drop out and
        // state changes show.
        adapter.clear();
        for (SioDevice device : sdm.getKnownDeviceList()) adapter.add(device);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(0, 1, 0, "Discover");
        menu.add(0, 2, 0, "Settings");
        menu.add(0, 3, 0, "Unpair");
        // Adds one item per built-in reader setting with id 10 + i; onOptionsItemSelected maps it
        // back, e.g. id 11 opens readerIndex 1.
        for (int i = 0; i < sdm.getBuiltInScannersSettingsList().size(); i++)
            menu.add(0, 10 + i, 0, "Built-in reader " + (i + 1));
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == 1) startActivityForResult(new Intent(this, DeviceListActivity.class), REQUEST_DISCOVER);
        else if (id == 2) startActivity(new Intent(this, CommonSettingsActivitySDM.class));
        else if (id == 3) startActivity(new Intent(this, UnpairActivity.class));
        else if (id >= 10) startActivity(new Intent(this, BuildInReaderSettingsActivity.class).putExtra("readerIndex", id - 10));
        else return super.onOptionsItemSelected(item);
        return true;
    }

    /** A device chosen in DeviceListActivity is connected: an idChamp DX1 scanner as type 32, any other as 0. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other requests, cancelled picks and missing data are ignored.
        if (requestCode != REQUEST_DISCOVER || resultCode != RESULT_OK || data == null) return;
        String address = data.getStringExtra(DeviceListActivity.EXTRA_DEVICE_ADDRESS);
        BluetoothAdapter bluetoothAdapter = sdm.getBluetoothAdapter(this);
        // Without a Bluetooth adapter the name stays null, and isDeviceDX1 returns false for null,
        // so such a device connects as type 0.
        String name = bluetoothAdapter == null ? null : bluetoothAdapter.getRemoteDevice(address).getName();
        int result = sdm.connect(address, name, ScannerHandler.isDeviceDX1(name) ? 32 : 0);
        if (result != SdmError.SDM_OK) ToastSdm.toastInfo(this, SdmError.getErrorString(result), 1);
        // Refreshes at once, so the list shows the connect attempt without waiting for a
        // broadcast.
        refresh();
    }

    @Override
    protected void onResume() {
        super.onResume();
        active = true;
        refresh();
    }

    @Override
    protected void onPause() {
        active = false;
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(stateReceiver);
        if (instance == this) instance = null;
        super.onDestroy();
    }
}
