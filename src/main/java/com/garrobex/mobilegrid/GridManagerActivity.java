/*
 * Lists the saved grids and lets the user pick one to load, queue for upload or delete. onCreate
 * builds the list through showGrids, a tap opens askAction, and Load or Upload end the screen
 * through finishWith with the chosen action. Delete keeps the screen open and refreshes the list.
 * Every read and write goes through one MGListContainer, which is closed in onDestroy.
 */
package com.garrobex.mobilegrid;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import java.util.ArrayList;

/**
 * The saved grids (gridcontainer.sql): a tap on one offers to load it (result action 1), to
 * upload it (marked ready, status 2; result action 3) or to delete it with its file. The result
 * names the grid under "grid".
 */
public class GridManagerActivity extends MainBroadcastActivity {
	public static final int ACTION_LOAD = 1, ACTION_UPLOAD = 3;
	/**
	 * Indexed by the stored status: 0 new, 1 saved, 2 to upload, 4 uploaded, 5 upload failed, 8
	 * editing; 3, 6 and 7 show as empty text.
	 */
	private static final String[] STATUS = {"new", "saved", "to upload", "", "uploaded", "upload failed", "", "", "editing"};

	private final MGListContainer container = new MGListContainer();
	private ArrayList<MGBasicList> grids;
	private ListView list;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("Grid manager");
		list = new ListView(this);
		setContentView(list);
		// Leaving with Back, or after only deleting, returns canceled with no data.
		setResult(Activity.RESULT_CANCELED);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// grids and the adapter rows are built in the same order by showGrids, so the
				// tapped position names the right grid.
				askAction(grids.get(position).getListName());
			}
		});
		showGrids();
	}

	@Override
	protected void onDestroy() {
		container.close();
		super.onDestroy();
	}

	private void showGrids() {
		// Rebuilds both the grid list and the rows, so a delete shows at once.
		grids = container.getLists();
		ArrayList<String> rows = new ArrayList<String>();
		for (MGBasicList grid : grids) {
			int status = grid.getListStatus();
			rows.add(String.format("%s (%d rows, %s)", grid.getListName(), grid.getListRowNumber(),
					status >= 0 && status < STATUS.length ? STATUS[status] : String.valueOf(status)));
		}
		list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, rows));
	}

	private void askAction(final String grid) {
		new MaterialAlertDialogBuilder(this).setTitle(grid)
				.setItems(new String[]{"Load", "Upload", "Delete"}, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if (which == 0) finishWith(ACTION_LOAD, grid);
						else if (which == 1) {
							// Status 2 is what GridUploadEngine.waitingGrids looks for, so the
							// grid is queued before the caller is told.
							container.setListStatus(grid, 2);
							finishWith(ACTION_UPLOAD, grid);
						} else {
							// Removes the list entry and the grid's <name>.sql file.
							container.removeGrid(grid, true);
							showGrids();
						}
					}
				}).show();
	}

	private void finishWith(int action, String grid) {
		setResult(Activity.RESULT_OK, new Intent().putExtra("action", action).putExtra("grid", grid));
		finish();
	}
}
