// Skeleton: members as the first commit calls them; bodies are filled by later issues.
package com.garrobex.serialdevicemanager.devicemanager;

import androidx.appcompat.app.AppCompatActivity;

public class RootActivity extends AppCompatActivity {
}
