package com.garrobex.serialdevicemanager;

/** Takes the EPC (hex) to write to a tag and returns it as the result's extra "…bt_message_data". */
public class WriteTagActivity extends SendCommandActivity {
}
