// Skeleton: members as the first commit calls them; bodies are filled by later issues.
package com.garrobex.mobilegrid;

public class GridManagerActivity extends MainBroadcastActivity {
}
