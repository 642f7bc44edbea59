// Skeleton: members as the first commit calls them; bodies are filled by later issues.
package com.garrobex.serialdevicemanager;

import androidx.appcompat.app.AppCompatActivity;

public class MainBroadcastActivity extends AppCompatActivity {
}
