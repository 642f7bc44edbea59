package com.garrobex.mobilegrid;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;

/**
 * Pairs an item with a tag UID. Scans (handler message 1) fill the item first, then the UID;
 * Associate posts the pair to the parent as a row (message 5, as PromptContainerTagActivity
 * posts its columns) and clears the fields for the next pair; Done closes.
 */
public class PromptAssociationUIDActivity extends MainBroadcastActivity {
	/**
	 * True only between onResume and onPause.
	 */
	private static boolean m_bVisible = false;
	private static Handler m_tmpHandler;						// handler for this dialog

	private static Handler m_parentHandler;						// handler of the parent

	private EditText m_editItem;
	private EditText m_editUID;

	/**
	 * Created on the main thread, so scan messages are handled on its looper.
	 */
	private final Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				// The first scan fills an empty item. Every later scan overwrites the UID until
				// Associate clears both fields.
				if (m_editItem.getText().length() == 0)
					m_editItem.setText((String) msg.obj);
				else
					m_editUID.setText((String) msg.obj);
			}
		}
	};

	public static boolean isVisible() {
		return m_bVisible;
	}

	public static Handler getHandler() {
		return m_tmpHandler;
	}

	public static void setParentHandler(Handler handler) {
		m_parentHandler = handler;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.prompt_association_uid);

		m_editItem = (EditText) findViewById(R.id.editItem);
		m_editUID = (EditText) findViewById(R.id.editUID);

		findViewById(R.id.buttonAssociate).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Both fields are needed; with either one empty, nothing is posted and the fields
				// are kept.
				if (m_editItem.getText().length() == 0 || m_editUID.getText().length() == 0)
					return;
				String[] columnsForPost = new String[] {m_editItem.getText().toString(), m_editUID.getText().toString()};
				if (m_parentHandler != null)
					m_parentHandler.obtainMessage(MobileGrid.MESSAGE_POST_ROW, -1, 1, columnsForPost).sendToTarget();
				// The fields are cleared even when no parent handler is set.
				m_editItem.setText("");
				m_editUID.setText("");
			}
		});
		findViewById(R.id.buttonDone).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		// getHandler returns null before the first onCreate. After the screen closes, it still
		// returns the last instance's handler.
		m_tmpHandler = handler;
	}

	@Override
	protected void onResume() {
		super.onResume();
		m_bVisible = true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		m_bVisible = false;
	}
}
