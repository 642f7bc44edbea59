/*
 * Shared base activity for the device manager's screens; adds nothing to AppCompatActivity.
 */
package com.garrobex.serialdevicemanager;

import androidx.appcompat.app.AppCompatActivity;

public class MainBroadcastActivity extends AppCompatActivity {
}
