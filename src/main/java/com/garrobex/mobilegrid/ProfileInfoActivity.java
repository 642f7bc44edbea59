// Skeleton: members as the first commit calls them; bodies are filled by later issues.
package com.garrobex.mobilegrid;

import androidx.appcompat.app.AppCompatActivity;

public class ProfileInfoActivity extends AppCompatActivity {
}
