package com.garrobex.serialdevicemanager;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * Takes a line of text and returns it as the result's extra "…bt_message_data": a command to send
 * (this screen) or the tag data to write (WriteTagActivity).
 */
public class SendCommandActivity extends MainBroadcastActivity {
    EditText edit;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        edit = new EditText(this);
        edit.setId(R.id.edt);
        edit.setSingleLine(true);
        Button button = new Button(this);
        button.setId(android.R.id.button1);
        // The button's label is the activity's title.
        button.setText(getTitle());
        button.setOnClickListener(v -> {
            // The text goes back as typed; the caller adds any command word and line end.
            setResult(RESULT_OK, new Intent().putExtra("com.garrobex.serialdevicemanager.bt_message_data", edit.getText().toString()));
            finish();
        });
        layout.addView(edit);
        layout.addView(button);
        setContentView(layout);
        // Cancelled until the button is pressed, so back returns RESULT_CANCELED.
        setResult(RESULT_CANCELED);
    }
}
