// Skeleton: members as the first commit calls them; bodies are filled by later issues.
package com.garrobex.serialdevicemanager;

public class WriteTagActivity extends MainBroadcastActivity {
}
