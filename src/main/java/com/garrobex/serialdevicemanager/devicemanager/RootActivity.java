/*
 * An AppCompatActivity base type that adds no members of its own.
 */
package com.garrobex.serialdevicemanager.devicemanager;

import androidx.appcompat.app.AppCompatActivity;

public class RootActivity extends AppCompatActivity {
}
