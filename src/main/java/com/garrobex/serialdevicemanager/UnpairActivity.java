/*
 * Lists the phone's bonded Bluetooth devices in a multi-choice list and removes the bond of each
 * checked device. The user can check rows one by one, all at once, or by name prefix for device
 * families. onCreate wires the views, gets the adapter and then loads the list. Every selection
 * change ends in updateUnpairButton, so the button label tracks the checked count. Unpairing walks
 * pairedDevices in the same order used to build the row names, and the list is rebuilt from a
 * fresh bonded set 1.5 seconds later.
 */
package com.garrobex.serialdevicemanager;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;

import com.garrobex.serialdevicemanager.devicemanager.SdmHandler;
import com.garrobex.serialdevicemanager.utilssio.CheckPermissionsBluetooth;

import java.lang.reflect.Method;
import java.util.Set;

public class UnpairActivity extends MainBroadcastActivity {
    /**
     * Stays null until initBluetoothAdapter runs, and also stays null when the system has no
     * Bluetooth adapter; loadPairedDevices then leaves the list as it is.
     */
    private BluetoothAdapter bluetoothAdapter = null;
    Button cancelButton;
    Button unpairButton;
    AbsListView deviceList;
    CheckBox checkBoxAll;
    CheckBox checkBoxScanfob,checkBoxIdChamp,checkBoxBlueSnap;
    String [] deviceNames;
    boolean [] deviceChecked;
    /**
     * Kept from the last successful load so unpairSelectedDevices can map checked row positions
     * back to devices by walking the set in the order the names were built.
     */
    Set<BluetoothDevice> pairedDevices;
    /**
     * Tracks the select-all toggle separately from the checkbox's own checked state; each click
     * flips it and applies the new value to every row.
     */
    boolean allChecked = false;
    ArrayAdapter<String> listAdapter = null;

    void updateUnpairButton(){
        // For example, 3 checked rows give an enabled button reading "Unpair (3)", while 0
        // disables the button and restores the plain label.
        int count = deviceList.getCheckedItemCount();
        if(count>0){
            unpairButton.setEnabled(true);
            String btnTxt = String.format("Unpair (%d)", count);
            unpairButton.setText(btnTxt);
        }
        else {
            unpairButton.setEnabled(false);
            unpairButton.setText("Unpair");
        }
    }
    
    @SuppressLint("MissingPermission")
    void loadPairedDevices(){
        // Without an adapter or the connect permission, the method returns before touching the
        // list, so any earlier adapter and pairedDevices stay in place.
        if(bluetoothAdapter==null || !CheckPermissionsBluetooth.hasBluetoothConnectPermissions(this))
            return;
        pairedDevices = bluetoothAdapter.getBondedDevices();
        int count = pairedDevices.size();
        deviceNames = new String[count];
        deviceChecked = new boolean[count];
        // Reused as the write index so names land in the set's iteration order.
        count = 0;
        for (BluetoothDevice device : pairedDevices){
            deviceChecked[count] = true;
            // A device with no name is shown as the text "null" through %s.
            deviceNames[count] = String.format("%s",device.getName());
            count++;
        }
        SdmHandler.gLogger.putt("loadPairedDevices: %d",count);

        // Each call installs a new adapter, which replaces the previous rows.
        this.listAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_multiple_choice, deviceNames);
        this.deviceList.setAdapter(this.listAdapter);
    }
    @SuppressLint("MissingPermission")
    void unpairSelectedDevices(){
        // Checked states are keyed by row index; i advances for every device, checked or not, so
        // it stays aligned with those positions.
        SparseBooleanArray itemsChecked = deviceList.getCheckedItemPositions();
        int i = 0;
        for (BluetoothDevice device : this.pairedDevices){
            if(itemsChecked.get(i)){
                try {
                    String displayName = deviceList.getItemAtPosition(i).toString();
                    // Compares the live device name with the row text so that only a device
                    // matching row i is unpaired; a null name throws here and lands in the catch.
                    if(device.getName().equals(displayName)) {
                        SdmHandler.gLogger.putt("UNPAIR devices: %s[%s]\n", device.getName(), device.getAddress());
                        // removeBond is hidden API, so it is called via reflection
                        Method m = device.getClass().getMethod("removeBond", (Class[]) null);
                        m.invoke(device, (Object[]) null);
                    }
                } catch (Exception e) {
                    // A failure for one device is logged and the loop goes on to the next device.
                    SdmHandler.gLogger.putt("UNPAIR devices failed: %s\n", e.getMessage());
                }
            }
            i++;
        }
    }

     @Override
     public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_unpair);
         cancelButton = findViewById(R.id.btnUnpairCancel);
         unpairButton = findViewById(R.id.btnUnpair);
         checkBoxAll = findViewById(R.id.checkBoxAll);
         checkBoxScanfob = findViewById(R.id.checkBoxScanfob);
         checkBoxIdChamp = findViewById(R.id.checkBoxIdChamp);
         checkBoxBlueSnap = findViewById(R.id.checkBoxBlueSnap);
         deviceList = (ListView) findViewById(R.id.lvDevices);

         deviceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
             @Override
             public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                updateUnpairButton();
             }
         });
         cancelButton.setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View view) {
                 finish();
             }
         });
         unpairButton.setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View view) {
                unpairSelectedDevices();
                // Disabled at once to block repeat clicks while the bond removals are still
                // pending.
                unpairButton.setEnabled(false);

                 final Handler handler = new Handler();
                 // The reload waits 1500 ms instead of running right away, because the removeBond
                 // calls above return without waiting for the bond to be gone.
                 handler.postDelayed(new Runnable() {
                     @Override
                     public void run() {
                         loadPairedDevices();   // update list view devices
                         updateUnpairButton();
                     }
                 }, 1500);
             }
         });
         checkBoxAll.setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View view) {
                 allChecked = !allChecked;
                 int count = deviceList.getCount();
                 for (int i = 0; i < count; i++){
                     deviceList.setItemChecked(i, allChecked);
                 }
                 updateUnpairButton();
             }
         });
         checkBoxScanfob.setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View view) {
                 int count = deviceList.getCount();
                 for (int i = 0; i < count; i++){
                     // Matches rows by name prefix only and gives each match this box's current
                     // state; all other rows keep their state. For example, a row "SNF12" is
                     // checked when the box turns on.
                     if (deviceList.getItemAtPosition(i).toString().startsWith("Scanfob") ||
                             deviceList.getItemAtPosition(i).toString().startsWith("OPN") ||
                             deviceList.getItemAtPosition(i).toString().startsWith("SUH") ||
                             deviceList.getItemAtPosition(i).toString().startsWith("SNF"))
                         deviceList.setItemChecked(i, checkBoxScanfob.isChecked());
                 }
                 updateUnpairButton();
             }
         });
         checkBoxIdChamp.setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View view) {
                 int count = deviceList.getCount();
                 for (int i = 0; i < count; i++){
                     // Same prefix rule as the Scanfob filter, with the single prefix "idChamp".
                     if (deviceList.getItemAtPosition(i).toString().startsWith("idChamp"))
                         deviceList.setItemChecked(i, checkBoxIdChamp.isChecked());
                 }
                 updateUnpairButton();
             }
         });
         checkBoxBlueSnap.setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View view) {
                 int count = deviceList.getCount();
                 for (int i = 0; i < count; i++){
                     // Same prefix rule, matching either "DB9" or "BlueSnap".
                     if (deviceList.getItemAtPosition(i).toString().startsWith("DB9") ||
                             deviceList.getItemAtPosition(i).toString().startsWith("BlueSnap") )
                         deviceList.setItemChecked(i, checkBoxBlueSnap.isChecked());
                 }
                 updateUnpairButton();
             }
         });
         // Must run before loadPairedDevices, which returns early while bluetoothAdapter is null.
         initBluetoothAdapter();
         loadPairedDevices();
         updateUnpairButton();
     }
    private void initBluetoothAdapter(){
        BluetoothManager bluetoothMan = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        this.bluetoothAdapter = bluetoothMan.getAdapter();
    }
}
