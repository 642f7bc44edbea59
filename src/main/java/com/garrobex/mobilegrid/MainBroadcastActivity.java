/*
 * Base class of the app's screens.
 */
package com.garrobex.mobilegrid;

import androidx.appcompat.app.AppCompatActivity;

public class MainBroadcastActivity extends AppCompatActivity {
}
