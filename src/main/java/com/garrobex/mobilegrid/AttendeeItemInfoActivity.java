/*
 * The parent handler is static and must be set before the activity starts, or a tap only closes
 * the screen. Everything shown comes from the launching intent's extras, and the row coordinates
 * ride along unchanged so the parent knows where to write the site.
 */
package com.garrobex.mobilegrid;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import java.util.ArrayList;

/**
 * Time clock for an attendee's item (MESSAGE_GIH_TIME_CLOCK1, 49): shows the item and its
 * check-in/check-out cycles from the grid and lists the sites ("db_site_data"). The site tapped
 * goes back to the parent as MESSAGE_GIH_TIME_CLOCK1_RESULT (50) with "data", "gih_site_column",
 * "gih_row" and "grid_slot", which writes it into the item's row.
 */
public class AttendeeItemInfoActivity extends MainBroadcastActivity {
	private static Handler m_parentHandler;						// handler of the parent

	public static void setParentHandler(Handler handler) {
		m_parentHandler = handler;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.attendee_item_info);

		// With no extras an empty bundle stands in, so the lookups below return null or 0 instead
		// of failing.
		final Bundle info = getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle();
		((TextView) findViewById(R.id.textItem)).setText(info.getString("item"));

		ArrayList<String> cin = info.getStringArrayList("cycles_checkin");
		ArrayList<String> cout = info.getStringArrayList("cycles_checkout");
		StringBuilder cycles = new StringBuilder();
		if (cin != null) {
			// Check-ins and check-outs pair by index. Example: in [08:00, 13:00], out [12:00]
			// gives "In: 08:00  Out: 12:00" then "In: 13:00"; extra check-outs beyond the
			// check-ins are not shown.
			for (int i = 0; i < cin.size(); i++) {
				cycles.append("In: ").append(cin.get(i) != null ? cin.get(i) : "");
				if (cout != null && i < cout.size() && cout.get(i) != null)
					cycles.append("  Out: ").append(cout.get(i));
				cycles.append("\n");
			}
		}
		((TextView) findViewById(R.id.textCycles)).setText(cycles.toString());

		// No site list gives an empty list, not a crash.
		final String[] sites = info.getStringArray("db_site_data") != null ? info.getStringArray("db_site_data") : new String[0];
		ListView list = (ListView) findViewById(R.id.listSites);
		list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, sites));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (m_parentHandler != null) {
					Bundle result = new Bundle();
					result.putString("data", sites[position]);
					result.putString("gih_site_column", info.getString("gih_site_column"));
					// Missing row or slot values arrive as 0.
					result.putInt("gih_row", info.getInt("gih_row"));
					result.putInt("grid_slot", info.getInt("grid_slot"));
					Message msg = m_parentHandler.obtainMessage(MobileGrid.MESSAGE_GIH_TIME_CLOCK1_RESULT);
					msg.setData(result);
					msg.sendToTarget();
				}
				// The screen closes after a pick whether or not a parent handler was there to
				// receive it.
				finish();
			}
		});
		findViewById(R.id.buttonCancel).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}
}
