/*
 * Runs one customer's container delivery. It loads the customer's expected quantity and size
 * prefix for each of three container types from one SQLite database, and RFID-to-serial rows from
 * another. Serials arrive from RFID reads sent to the static handler, from a tag passed in the
 * intent, or from the manual and add dialogs. Each accepted serial is matched to a type by prefix,
 * counted, written to both databases and sent to the parent handler: the first one as a whole row,
 * later ones as single cells. setParentHandler must be called before anything is posted, and Done
 * only closes the screen once every type is complete, not needed or refused.
 */
package com.garrobex.mobilegrid;

import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.ContextMenu;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import java.util.Calendar;
import java.util.HashMap;

public class PromptContainerTagActivity extends MainBroadcastActivity {
	/**
	 * Keys of the intent extras read in onCreate. POST_COLUMNS is required, because its array
	 * length sizes rowFromDb before anything else runs.
	 */
	public static final String TAG_VALUE = "com.garrobex.tag_value";
	public static final String DB_PATH = "com.garrobex.db_path";
	public static final String DB_TABLE_NAME = "com.garrobex.table_name";
	public static final String DB_COLUMN_CUST_NUM = "com.garrobex.column_custnum";
	public static final String CUST_NUM = "com.garrobex.custnum";
	public static final String DB_SN_PATH = "com.garrobex.db_sn_path";
	public static final String DB_SN_TABLE_NAME = "com.garrobex.table_sn_name";
	public static final String DB_SN_FIELD_SN = "com.garrobex.sn_field_sn";
	public static final String DB_SN_FIELD_RFID = "com.garrobex.sn_field_rfid";
	public static final String POST_COLUMNS = "com.garrobex.post_columns";
	/**
	 * Customer-table columns holding each type's expected quantity and size prefix. Sizes are
	 * lower-cased when read so they can be compared with lower-cased serials in getCodeFromSN.
	 */
	private static final String COLUMN_TRQTY = "TR_Qty";
	private static final String COLUMN_TRSIZE = "Trash_Size";
	private static final String COLUMN_REQTY = "RE_QTY";
	private static final String COLUMN_RESIZE = "RE_Size";
	private static final String COLUMN_GWQTY = "GW_Qty";
	private static final String COLUMN_GWSIZE = "GW_Size";
	/**
	 * Serial-table column whose non-null value marks a tag as already delivered. Both RFID paths
	 * check it, and updateDeliveredDB and addSnToDb set it.
	 */
	private static final String COLUMN_SN_DATEDELIVERED = "DateDelivered";
	/**
	 * The only msg.what the handler acts on; msg.obj must be the tag string.
	 */
	public static final int MESSAGE_UPDATE_DATA = 1;
	/**
	 * Static so it can be set before the activity exists. postRow, postValue and postKey all send
	 * through it.
	 */
	private static Handler m_parentHandler = null;
	/**
	 * True from onCreate until Done succeeds; read through isVisible.
	 */
	private static boolean bVisible = false;
	/**
	 * Holds the handler of the latest instance so getHandler callers can deliver tag reads to it.
	 */
	private static Handler m_tmpHandler = null;

	AlertDialog alertDlg;
	Context context;
	/**
	 * Scanned count per type, checked against the iXXExpNum values loaded by getContainersInfo.
	 */
	private int iTRNum, iRENum, iGWNum;
	/**
	 * Set from the context menu. For each type, not-needed and refused exclude each other; either
	 * one lets Done pass and adds N or R in front of later serials of that type.
	 */
	private boolean b65TNotNeeded = false;
	private boolean b96RNotNeeded = false;
	private boolean b96GNotNeeded = false;
	private boolean b65TRefused = false;
	private boolean b96RRefused = false;
	private boolean b96GRefused = false;
	private int iTRExpNum, iREExpNum, iGWExpNum;
	private ImageView imageTR, imageRE, imageGW;
	private String strTRSize, strRESize, strGWSize;
	private String strDBpath;
	private String strTableName;
	private String strDBSNpath;
	private String strSNTableName;
	private String strSNFieldSN;
	private String strSNFieldRFID;
	private String strDbColumnCustNum;
	private String strCustnum;
	/**
	 * RFID tag to serial pairs typed by the user. They are sent on Done, and a repeated tag keeps
	 * only its last serial.
	 */
	private HashMap<String, String> m_newSNs = new HashMap<String, String>();
	private SQLiteHelper m_sqlCustomer;
	private SQLiteHelper m_sqlSN;
	/**
	 * Values of the POST_COLUMNS columns for this customer. The whole array is posted on the first
	 * delivery, after its SN slot is filled in.
	 */
	private String[] rowFromDb = null;
	private String[] columnsForPost = null;
	/**
	 * SN1 to SN19 from the customer row. updateFormData uses them to reject a serial already
	 * recorded for this customer.
	 */
	private String[] columnsSN = new String[19];
	/**
	 * Number of values posted so far. It picks both the next SN column (count + 1) and the parent
	 * cell (6 + count), so it must rise after each post; after two deliveries the third goes to
	 * SN3 and cell 8.
	 */
	private int iDeliveredContainers = 0;
	/**
	 * View id of the label long-pressed last, so onContextItemSelected knows which type the menu
	 * choice applies to.
	 */
	private int m_iContainerTypeId;
	TextView txt65T, txt96R, txt96G;
	private TextView textTR, textRE, textGW, textResult;
	/**
	 * Loaded from preferences; only strTriggerScan1 is compared in the key handlers.
	 */
	String strTriggerScan1 = "";
	String strTriggerScan2 = "";
	String strTrigger2 = "";
	String strTrigger3 = "";
	String strTrigger4 = "";

	/**
	 * Returns null until some instance has run onCreate.
	 */
	public static Handler getHandler() {
		return m_tmpHandler;
	}

	/**
	 * A Handler built with no Looper binds to the constructing thread's looper, here the main
	 * thread, so dialogs and toasts are allowed inside it. A missing row or missing serial leads
	 * to the not-found prompt, a delivery date to an alert, and anything else is counted by
	 * updateFormData with an empty prefix.
	 */
	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String data, strSN;
			String[] info;
			switch (msg.what) {
				case MESSAGE_UPDATE_DATA:
					data = (String)msg.obj;
					MobileGrid.gLogger.putt("ContainerTag New data from MGA: %s", data);
					info = getInfoByRFID(data);
					if(info != null) {
						strSN = info[0];
						if (info[1] == null) {
							if (strSN != null) {
								updateFormData(strSN, "");
							} else {
								promptTagNotFound(data);
							}
						} else {
							showAlert(String.format("TAGID %s SN %s\n is already delivered", data, info[0]));
						}
					} else {
						promptTagNotFound(data);
					}
					break;
			}
		}
	};

	/**
	 * Must be called before any delivery, Done, NSA/VAC confirmation or context choice, since each
	 * one posts through this handler.
	 */
	public static void setParentHandler (Handler aHandler) {
		m_parentHandler = aHandler;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.prompt_container_tag);
		Toolbar toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back);
		// Loaded first so the key handlers have the trigger settings.
		loadPreference();
		MobileGrid.gLogger.putt("PromptContainerTagActivity.onCreate\n");
		context = this;
		strDBpath = getIntent().getStringExtra(DB_PATH);
		strTableName = getIntent().getStringExtra(DB_TABLE_NAME);
		strDBSNpath = getIntent().getStringExtra(DB_SN_PATH);
		strSNTableName = getIntent().getStringExtra(DB_SN_TABLE_NAME);
		strSNFieldSN = getIntent().getStringExtra(DB_SN_FIELD_SN);
		strSNFieldRFID  = getIntent().getStringExtra(DB_SN_FIELD_RFID);
		strDbColumnCustNum = getIntent().getStringExtra(DB_COLUMN_CUST_NUM);
		strCustnum = getIntent().getStringExtra(CUST_NUM);
		columnsForPost  = getIntent().getStringArrayExtra(POST_COLUMNS);
		MobileGrid.gLogger.putt("columns for posting: %d\n", columnsForPost.length);
		// Pairs start empty for each opened screen.
		m_newSNs.clear();
		rowFromDb = new String[columnsForPost.length];
		String data = getIntent().getStringExtra(TAG_VALUE);

		// Publishing the handler makes this instance the target of tag reads delivered through
		// getHandler.
		bVisible = true;
		m_tmpHandler = handler;

		iTRNum = iRENum = iGWNum = 0;
		imageTR = (ImageView)findViewById(R.id.image65T);
		imageRE = (ImageView)findViewById(R.id.image96R);
		imageGW = (ImageView)findViewById(R.id.image96GW);
		textTR = (TextView)findViewById(R.id.textTR);
		textRE = (TextView)findViewById(R.id.textRE);
		textGW = (TextView)findViewById(R.id.textGW);
		textResult = (TextView)findViewById(R.id.textView4);
		txt65T = (TextView)findViewById(R.id.textView1);
		txt96R = (TextView)findViewById(R.id.textView2);
		txt96G = (TextView)findViewById(R.id.textView3);
		// The pressed label's id is stored before the menu opens, because onContextItemSelected
		// only receives the menu item.
		txt65T.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				m_iContainerTypeId = v.getId();
				openContextMenu(v);
				return true;
			}
		});
		txt96R.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				m_iContainerTypeId = v.getId();
				openContextMenu(v);
				return true;
			}
		});
		txt96G.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				m_iContainerTypeId = v.getId();
				openContextMenu(v);
				return true;
			}
		});
		registerForContextMenu(txt65T);
		registerForContextMenu(txt96R);
		registerForContextMenu(txt96G);
		//set icons
		imageTR.setImageResource(R.drawable.ic_warning_24dp);
		imageRE.setImageResource(R.drawable.ic_warning_24dp);
		imageGW.setImageResource(R.drawable.ic_warning_24dp);

		Button btnDone = (Button)findViewById(R.id.buttonDone);
		btnDone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Each type passes when its count equals the expected count or it is marked.
				// Example: expected 2/1/0 and scanned 2/0/0, with the second type refused, passes.
				if(((iTRNum == iTRExpNum) || b65TNotNeeded || b65TRefused) &&
					((iRENum == iREExpNum) || b96RNotNeeded || b96RRefused) &&
					((iGWNum == iGWExpNum) || b96GNotNeeded || b96GRefused)) {
					MobileGrid.gLogger.putt("PromptContainerTagActivity - done\n");
					bVisible = false;
					// Enter is posted only if some value went out; postNewSNs then posts its own
					// Enter after each pair.
					if(iDeliveredContainers > 0) {
						postKey();
					}
					postNewSNs();
					finish();
				} else {
					showAlert("Not all containers scanned for this customer.\nPlease scan all containers.");
				}
			}
		});
		Button btnManual = (Button)findViewById(R.id.buttonManContainer);
		btnManual.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				promptForContainerMan();
			}
		});
		Button btnAdd = (Button)findViewById(R.id.buttonAddContainer);
		btnAdd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				promptForContainerAdd();
			}
		});

		// Both helpers must exist before getContainersInfo and getInfoByRFID use them.
		m_sqlCustomer = new SQLiteHelper(strDBpath, false, true);
		m_sqlSN = new SQLiteHelper(strDBSNpath, false, true);
		// Expected counts and SN columns must be loaded before any tag is processed, so the
		// duplicate and quantity checks have data.
		getContainersInfo();

		// A tag from the intent takes the same path as one from the handler. Icons and counts are
		// drawn here only when no tag was passed, because updateFormData redraws them on success.
		if(data != null) {
			String strSN = null;
			String[] info = getInfoByRFID(data);
			if(info != null) {
				strSN = info[0];
				if (info[1] == null) {
					if (strSN != null) {
						updateFormData(strSN, "");
					} else {
						promptTagNotFound(data);
					}
				} else {
					showAlert(String.format("TAGID %s SN %s\n is already delivered", data, strSN));
				}
			} else {
				promptTagNotFound(data);
			}
		} else {
			updateIcons();
			updateInfo();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.container_type_menu, menu);
		return true;
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		getMenuInflater().inflate(R.menu.container_type_context, menu);
	}

	/**
	 * Marks the long-pressed type, clears its opposite flag and posts N or R into the next parent
	 * cell, using up a delivery slot. Example: with nothing delivered, "N" goes to cell 6; because
	 * the count is then nonzero, the next serial is sent as a single cell instead of as rowFromDb.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.not_required:
				if(m_iContainerTypeId == R.id.textView1) {
					Toast.makeText(this, "65T:" + item.getTitle(), Toast.LENGTH_SHORT).show();
					b65TNotNeeded = true;
					b65TRefused = false;
				}
				if(m_iContainerTypeId == R.id.textView2) {
					Toast.makeText(this, "96R:" + item.getTitle(), Toast.LENGTH_SHORT).show();
					b96RNotNeeded = true;
					b96RRefused = false;
				}
				if(m_iContainerTypeId == R.id.textView3) {
					Toast.makeText(this, "96G:" + item.getTitle(), Toast.LENGTH_SHORT).show();
					b96GNotNeeded = true;
					b96GRefused = false;
				}
				postValue(6 + iDeliveredContainers, "N");
				iDeliveredContainers++;
				updateIcons();
				return true;
			case R.id.resident_refused:
				if(m_iContainerTypeId == R.id.textView1) {
					Toast.makeText(this, "65T:" + item.getTitle(), Toast.LENGTH_SHORT).show();
					b65TRefused = true;
					b65TNotNeeded = false;
				}
				if(m_iContainerTypeId == R.id.textView2) {
					Toast.makeText(this, "96R:" +  item.getTitle(), Toast.LENGTH_SHORT).show();
					b96RRefused = true;
					b96RNotNeeded = false;
				}
				if(m_iContainerTypeId == R.id.textView3) {
					Toast.makeText(this, "96G:" +  item.getTitle(), Toast.LENGTH_SHORT).show();
					b96GRefused = true;
					b96GNotNeeded = false;
				}
				postValue(6 + iDeliveredContainers, "R");
				iDeliveredContainers++;
				updateIcons();
				return true;
			// Other items change no state and only refresh the icons.
			default:
				updateIcons();
				return true;
		}
	}

	/**
	 * OK just closes the dialog; "Enter SN" asks for a serial to link to the same tag.
	 */
	private void promptTagNotFound(final String strTag) {
		MaterialAlertDialogBuilder alertDialogBuilder = new MaterialAlertDialogBuilder(context);
		alertDialogBuilder.setTitle("Container delivery");
		alertDialogBuilder.setMessage(String.format("TAGID %s not found in database", strTag));
		alertDialogBuilder.setPositiveButton("OK", null);
		alertDialogBuilder.setNegativeButton("Enter SN", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				promptEnterSN(strTag);
		}});
		alertDialogBuilder.show();
	}

	/**
	 * The typed serial is counted with prefix M, inserted into the serial table with the tag and a
	 * delivery time, and kept for Done. The insert and the pair happen whatever updateFormData
	 * decided.
	 */
	private void promptEnterSN(final String strTag) {
		MaterialAlertDialogBuilder alertDialogBuilder = new MaterialAlertDialogBuilder(context);
		final EditText editContainerId = new EditText(this);
		alertDialogBuilder.setCancelable(true);
		alertDialogBuilder.setView(editContainerId);
		alertDialogBuilder.setTitle("Container delivery");
		alertDialogBuilder.setMessage(String.format("Enter SN to associate with TAGID %s", strTag));
		alertDialogBuilder.setNegativeButton("Cancel", null);
		alertDialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				String strSN = editContainerId.getText().toString();
				updateFormData(strSN, "M");
				addSnToDb(strSN, strTag);
				addSNPair(strTag, strSN);
			}});
		alertDialogBuilder.show();
	}

	/**
	 * Back only shows an alert; Done is the only way out.
	 */
	@Override
	public void onBackPressed() {
		showAlert("You can't exit until deliver all containers\n");
	}

	/**
	 * Returns {serial, delivery date} from the first row whose RFID column matches through LIKE.
	 * The tag is escaped as an SQL literal, but % and _ in it still act as wildcards, and SQLite's
	 * LIKE ignores ASCII case. Returns null when the helper gives no cursor.
	 */
	private String[] getInfoByRFID(String strRFID) {
		String[] info = null;
		String columns = String.format("distinct rowid as _id,%s,%s", strSNFieldSN , COLUMN_SN_DATEDELIVERED);
		String condition = strSNFieldRFID + " LIKE " + DatabaseUtils.sqlEscapeString(strRFID);
		Cursor c = m_sqlSN.selectCursor(strSNTableName, columns, condition, false);
		if (c != null) {
			info = new String[2];
			c.moveToFirst();
			info[0] = c.getString(c.getColumnIndex(strSNFieldSN));
			info[1] = c.getString(c.getColumnIndex(COLUMN_SN_DATEDELIVERED));
			c.close();
		}
		return info;
	}

	/**
	 * Takes the first customer row matching the customer number and reads its quantities, sizes,
	 * posting values and SN1 to SN19. Integer.decode also accepts hex and octal forms, so "010"
	 * gives 8. A parse failure leaves the expected counts not yet set at their previous values,
	 * zero at first.
	 */
	private void getContainersInfo() {
		int i;
		String strTRQty, strREQty, strGWQty;
		String columns = String.format("distinct rowid as _id,*");
		// The column name is double-quoted as an SQL identifier; the customer number is escaped as
		// a literal.
		String condition  = "\"" + strDbColumnCustNum + "\"" + " LIKE " + DatabaseUtils.sqlEscapeString(strCustnum);
		Cursor c = m_sqlCustomer.selectCursor(strTableName, columns, condition, false);

		if (c != null) {
			c.moveToFirst();
			// Reset here because nothing has been posted for a freshly loaded customer.
			iDeliveredContainers = 0;
			strTRQty = c.getString(c.getColumnIndex(COLUMN_TRQTY));
			strTRSize =  c.getString(c.getColumnIndex(COLUMN_TRSIZE)).toLowerCase();
			strREQty = c.getString(c.getColumnIndex(COLUMN_REQTY));
			strRESize =  c.getString(c.getColumnIndex(COLUMN_RESIZE)).toLowerCase();
			strGWQty = c.getString(c.getColumnIndex(COLUMN_GWQTY));
			strGWSize = c.getString(c.getColumnIndex(COLUMN_GWSIZE)).toLowerCase();
			for(i = 0;i < columnsForPost.length;i++) {
				rowFromDb[i] = c.getString(c.getColumnIndex(columnsForPost[i]));
			}
			//parse info from previous scans and deliveries
			for(i = 0;i < columnsSN.length;i++) {
				columnsSN[i] = c.getString(c.getColumnIndex("SN" + (i + 1)));
			}
			c.close();

			try {
				iTRExpNum = Integer.decode(strTRQty);
				iREExpNum = Integer.decode(strREQty);
				iGWExpNum = Integer.decode(strGWQty);
			} catch (NumberFormatException e) {
				MobileGrid.gLogger.putt("Unable to parse integer: %s\n", e.toString());
			}
		}
	}

	/**
	 * Returns the first size prefix the serial starts with, tested in TR, RE, GW order, so a
	 * serial matching two prefixes counts as the earlier type. "96G" is also accepted for the GW
	 * size. Callers pass a lower-cased serial.
	 */
	private String getCodeFromSN(String strSN) {
		if(strSN.startsWith(strTRSize)) {
			return strTRSize;
		}
		if(strSN.startsWith(strRESize)) {
			return strRESize;
		}
		if(strSN.startsWith(strGWSize) || strSN.startsWith("96G")) {
			return strGWSize;
		}
		return null;
	}

	/**
	 * Rejects a serial already in SN1 to SN19 (ignoring case), one with no known prefix, or one
	 * whose type is already full; each rejection returns before counting or posting. Otherwise it
	 * counts, redraws and posts. Example: a manual "M" on a refused type is posted as "RM" plus
	 * the upper-cased serial.
	 */
	private void updateFormData(String strSN, String strPrefix) {
		int i;
		String strCode;

		MobileGrid.gLogger.putt("PromptContainerTagActivity.updateFormData: %s\n", strSN);
		for(i = 0;i < columnsSN.length;i++) {
			if(columnsSN[i] != null) {
				if (columnsSN[i].equalsIgnoreCase(strSN)) {
					MobileGrid.gLogger.putt("container code %s is already scanned for this address\n", strSN);
					Toast.makeText(this, "Container is already scanned for this customer", Toast.LENGTH_LONG).show();
					return;
				}
			}
		}
		strCode = getCodeFromSN(strSN.toLowerCase());
		if(strCode == null) {
			MobileGrid.gLogger.putt("container code not detected\n");
			Toast.makeText(this, "Scanned container not registered for customer", Toast.LENGTH_LONG).show();
			return;
		}
		MobileGrid.gLogger.putt("detected code: %s\n", strCode);
		if(strCode.equalsIgnoreCase(strTRSize)) {
			if(b65TNotNeeded) {
				strPrefix = "N" + strPrefix;
			}
			if(b65TRefused) {
				strPrefix = "R" + strPrefix;
			}
			if(iTRNum < iTRExpNum) {
				iTRNum++;
			} else {
				showAlert(String.format("Current address needs only %d of container type %s", iTRExpNum, strTRSize));
				return;
			}
		}
		if(strCode.equalsIgnoreCase(strRESize)) {
			if(b96RNotNeeded) {
				strPrefix = "N" + strPrefix;
			}
			if(b96RRefused) {
				strPrefix = "R" + strPrefix;
			}
			if(iRENum < iREExpNum) {
				iRENum++;
			} else {
				showAlert(String.format("Current address needs only %d of container type %s", iREExpNum, strRESize));
				return;
			}
		}
		if(strCode.equalsIgnoreCase(strGWSize)) {
			if(b96GNotNeeded) {
				strPrefix = "N" + strPrefix;
			}
			if(b96GRefused) {
				strPrefix = "R" + strPrefix;
			}
			if(iGWNum < iGWExpNum) {
				iGWNum++;
			} else {
				showAlert(String.format("Current address needs only %d of container type %s", iGWExpNum, strGWSize));
				return;
			}
		}
		updateIcons();
		updateInfo();
		post(strSN, strPrefix);
	}


	/**
	 * With nothing posted yet, the serial fills its SN slot in rowFromDb and the whole row is
	 * sent; otherwise a single cell at 6 + count is sent. Example: count 0 sends the row with SN1
	 * set, and count 1 sends cell 7. The count rises last because updateDBs uses its old value to
	 * pick the SN column.
	 */
	private void post(String strSN, String strPrefix) {
		if(iDeliveredContainers == 0) {
			updateRowSN(strPrefix + strSN.toUpperCase());
			postRow(rowFromDb);
		} else {
			postValue(6 + iDeliveredContainers, strPrefix + strSN.toUpperCase());
		}
		updateDBs(strSN.toUpperCase());
		iDeliveredContainers++;
	}

	/**
	 * Writes the serial into column SN(count + 1) of the customer row, then stamps it delivered in
	 * the serial table.
	 */
	private void updateDBs(String strSN) {
		updateDbSN("SN" + (iDeliveredContainers + 1), strSN);
		updateDeliveredDB(strSN);
	}

	/**
	 * Stamps every serial-table row whose serial matches through LIKE with local time as MM/dd/yy
	 * HH:mm:ss. getInfoByRFID later reads this value as already delivered.
	 */
	private void updateDeliveredDB(String strSN) {
		MobileGrid.gLogger.putt("updateDeliveredDB: %s\n", strSN);
		Calendar cal = Calendar.getInstance();
		String strDateTime = String.format("%tD %tT", cal, cal);
		m_sqlSN.updateData(strSNTableName, COLUMN_SN_DATEDELIVERED, strDateTime, strSNFieldSN + " LIKE " + DatabaseUtils.sqlEscapeString(strSN));
	}

	/**
	 * Dismisses the previous alert from this method so only one stays on screen. While the
	 * activity is finishing it only logs.
	 */
	private void showAlert(String strMessage) {
		MobileGrid.gLogger.putt("showAlert: %s\n", strMessage);
		if(alertDlg != null && alertDlg.isShowing()) {
			alertDlg.dismiss();
		}
		if(!isFinishing()) {
			MaterialAlertDialogBuilder alertDialogBuilder = new MaterialAlertDialogBuilder(this);
			alertDialogBuilder.setTitle("Container delivery");
			alertDialogBuilder.setMessage(strMessage);
			alertDialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int id) {
					MobileGrid.gLogger.putt("showAlert - close\n");
					dialog.dismiss();
				}
			});
			alertDlg = alertDialogBuilder.create();
			alertDlg.show();
		} else {
			MobileGrid.gLogger.putt("unable to this alert for context\n");
		}
	}

	/**
	 * Index in columnsForPost of the column named SN<n>, compared ignoring case, or -1 when no
	 * such column is listed.
	 */
	private int getSNPos(int iCounter) {
		int i;
		String strSN = String.format("SN%d", iCounter);
		for(i = 0;i < columnsForPost.length;i++) {
			if(columnsForPost[i].equalsIgnoreCase(strSN)) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Called only for the first delivery, so it fills the SN1 position.
	 */
	private void updateRowSN(String strSN) {
		int iPos = getSNPos(iDeliveredContainers + 1);
		rowFromDb[iPos] = strSN;
	}

	/**
	 * strSN here is the SN column name and strValue the serial; only rows matching the customer
	 * number are updated.
	 */
	private void updateDbSN(String strSN, String strValue) {
		m_sqlCustomer.updateData("\"" + strTableName + "\"", strSN, strValue, strDbColumnCustNum + " LIKE " + DatabaseUtils.sqlEscapeString(strCustnum));
	}

	/**
	 * Without a tag only the serial is stored. With a tag the row also gets the tag and a delivery
	 * time, so a later read of that tag reports it as delivered.
	 */
	private void addSnToDb(String strSN, String strRFID) {
		MobileGrid.gLogger.putt("addSnToDb: %s\n", strSN);
		String strDateTime;
		ContentValues cv = new ContentValues();
		cv.put(strSNFieldSN, strSN);
		if (strRFID != null) {
			Calendar cal = Calendar.getInstance();
			strDateTime = String.format("%tD %tT", cal, cal);
			cv.put(strSNFieldRFID, strRFID);
			cv.put(COLUMN_SN_DATEDELIVERED, strDateTime);
		}
		m_sqlSN.insertData(strSNTableName, cv);
	}

	/**
	 * Shows "n of m" per type. Everything turns green only when every count equals its expected
	 * value; unlike Done, the not-needed and refused flags are ignored here.
	 */
	private void updateInfo() {
		MobileGrid.gLogger.putt("updateInfo\n");
		textTR.setText(String.format("%d of %d", iTRNum, iTRExpNum));
		textRE.setText(String.format("%d of %d", iRENum, iREExpNum));
		textGW.setText(String.format("%d of %d", iGWNum, iGWExpNum));
		if((iTRNum == iTRExpNum) &&
			(iRENum == iREExpNum) &&
			(iGWNum == iGWExpNum)) {
			textTR.setTextColor(0xFF00FF00);
			textRE.setTextColor(0xFF00FF00);			
			textGW.setTextColor(0xFF00FF00);
			textResult.setText("All containers delivered!");
			textResult.setTextColor(0xFF00FF00);
		} else {
			textResult.setText("Not all containers delivered");
			textResult.setTextColor(getResources().getColor(R.color.colorAccent));
			textTR.setTextColor(getResources().getColor(R.color.colorAccent));
			textRE.setTextColor(getResources().getColor(R.color.colorAccent));
			textGW.setTextColor(getResources().getColor(R.color.colorAccent));
		}
	}

	/**
	 * Marked types get the delete icon and complete types the check. Other icons are left as they
	 * are, so the warning set in onCreate stays until a change.
	 */
	private void updateIcons() {
		MobileGrid.gLogger.putt("updateIcons\n");
		if(b65TNotNeeded || b65TRefused) {
			imageTR.setImageResource(R.drawable.ic_btn_delete);
		} else {
			if(iTRNum == iTRExpNum) {
				imageTR.setImageResource(R.drawable.ic_check_green);
			}
		}
		if(b96RNotNeeded || b96RRefused) {
			imageRE.setImageResource(R.drawable.ic_btn_delete);
		} else {
			if(iRENum == iREExpNum) {
				imageRE.setImageResource(R.drawable.ic_check_green);
			}
		}
		if(b96GNotNeeded || b96GRefused) {
			imageGW.setImageResource(R.drawable.ic_btn_delete);
		} else {
			if(iGWNum == iGWExpNum) {
				imageGW.setImageResource(R.drawable.ic_check_green);
			}
		}
	}

	/**
	 * Sends the array as msg.obj of MESSAGE_POST_ROW; how arg1 and arg2 are read is up to the
	 * parent handler.
	 */
	private void postRow(String[] columnsForPost) {
		m_parentHandler.obtainMessage(MobileGrid.MESSAGE_POST_ROW, -1, 1, columnsForPost).sendToTarget();
	}

	/**
	 * arg2 carries the target cell index and msg.obj the value.
	 */
	private void postValue(int iPos, String strValue) {
		m_parentHandler.obtainMessage(MobileGrid.MESSAGE_SET_CELL, -1, iPos, strValue).sendToTarget();
	}

	/**
	 * Sends, as a string, the display label the built-in key map gives for Enter.
	 */
	private void postKey() {
		int keyCode = KeyEvent.KEYCODE_ENTER;
		KeyCharacterMap myKeyCharacterMap = KeyCharacterMap.load(KeyCharacterMap.BUILT_IN_KEYBOARD);
		String strKeyEntered = "" + myKeyCharacterMap.getDisplayLabel(keyCode);
		m_parentHandler.obtainMessage(MobileGrid.MESSAGE_POST_KEY,-1,-1, strKeyEntered).sendToTarget();
	}

	public static boolean isVisible() {
		return bVisible;
	}

	/**
	 * "nsa" and "vac" open confirmations. Any other input is typed by prefix and looked up with
	 * the pattern prefix%rest%, where every occurrence of the prefix is removed from the rest;
	 * with prefix "ab", "AB12" becomes "ab%12%". The first match's stored serial is then counted
	 * with prefix M.
	 */
	private void promptForContainerMan() {
		MaterialAlertDialogBuilder alertDialogBuilder = new MaterialAlertDialogBuilder(this);
 
		// use an edit field as the dialog view
		final EditText editContainerId = new EditText(this);
		alertDialogBuilder.setCancelable(true);
		alertDialogBuilder.setView(editContainerId);
		
		alertDialogBuilder.setTitle("Container Delivery");
		alertDialogBuilder.setMessage("Please enter ContainerID");
		// set dialog message
		alertDialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,int id) {
					String strSN = editContainerId.getText().toString();
					String strCode;
					// getText().toString() gives an empty string for an empty field, so an empty
					// entry just closes the dialog.
					if (strSN == null || strSN.length() == 0) {
						return;
					}

					if(strSN.equalsIgnoreCase("nsa")) {
						MobileGrid.gLogger.putt("NSA detected\n");
						promptNoSuchAddressConfirmation();
					} else
					if(strSN.equalsIgnoreCase("vac")) {
						MobileGrid.gLogger.putt("VAC detected\n");
						promptAddressVacantConfirmation();
					} else
					{
						strCode = getCodeFromSN(strSN.toLowerCase());
						MobileGrid.gLogger.putt("User entered SN: %s\n", strSN);
						MobileGrid.gLogger.putt("code: %s\n", strCode);
						if (strCode != null) {
							String columns = "*";
							String condition = "\"" + strSNFieldSN + "\" LIKE " + DatabaseUtils.sqlEscapeString(strCode + "%" + strSN.toLowerCase().replace(strCode, "") + "%");
							Cursor c = m_sqlSN.selectCursor(strSNTableName, columns, condition, false);
							if (c != null) {
								c.moveToFirst();
								String strFoundSN = c.getString(c.getColumnIndex(strSNFieldSN));
								c.close();
								updateFormData(strFoundSN, "M");
							} else {
								// An unknown serial can still be used after confirmation, and is
								// counted with prefix MO.
								promptContainerNotFound(strSN, "MO", true);
							}
						} else {
							Toast.makeText(PromptContainerTagActivity.this, "Container code is wrong", Toast.LENGTH_SHORT).show();
						}
					}
				}
			});
		alertDialogBuilder.setNegativeButton("Cancel",null);
		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();
	}

	/**
	 * Posts the row first if nothing was sent yet, so the parent has a row to put NSA into at cell
	 * 6. The delivery count is not raised.
	 */
	private void promptNoSuchAddressConfirmation() {
		MaterialAlertDialogBuilder alertDialogBuilder = new MaterialAlertDialogBuilder(this);
 
		// set dialog message
		alertDialogBuilder.setTitle("Container Delivery");
		alertDialogBuilder.setMessage("Confirm No Such Address");
		alertDialogBuilder
			.setPositiveButton("Yes",new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,int id) {
					MobileGrid.gLogger.putt("NSA confirmed\n");
					if(iDeliveredContainers == 0) {
						postRow(rowFromDb);
					}
					postValue(6, "NSA");
				}
			});
		alertDialogBuilder.setNegativeButton("Cancel", null);
		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();
	}

	/**
	 * Same flow as the NSA confirmation, writing VAC into cell 6.
	 */
	private void promptAddressVacantConfirmation() {
		MaterialAlertDialogBuilder alertDialogBuilder = new MaterialAlertDialogBuilder(this);
 
		// set dialog message
		alertDialogBuilder.setTitle("Container Delivery");
		alertDialogBuilder.setMessage("Confirm Address Vacant");
		alertDialogBuilder
			.setPositiveButton("Yes",new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,int id) {
					MobileGrid.gLogger.putt("VAC confirmed\n");
					if(iDeliveredContainers == 0) {
						postRow(rowFromDb);
					}
					postValue(6, "VAC");
				}
			});
		alertDialogBuilder.setNegativeButton("Cancel", null);
		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();
	}

	/**
	 * The serial must match exactly through LIKE, with no wildcards added. It is posted directly
	 * with prefix CM, skipping the type, duplicate and quantity checks, so the counts and icons
	 * stay unchanged. An unknown serial is offered with prefix CMO.
	 */
	private void promptForContainerAdd() {
		MaterialAlertDialogBuilder alertDialogBuilder = new MaterialAlertDialogBuilder(this);
 
		// use an edit field as the dialog view
		final EditText editContainerId = new EditText(this);
		alertDialogBuilder.setCancelable(true);
		alertDialogBuilder.setView(editContainerId);
		
		alertDialogBuilder.setTitle("Container Delivery");
		alertDialogBuilder.setMessage("Please enter ContainerID");
		// set dialog message
		alertDialogBuilder.setPositiveButton("OK",new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,int id) {
					String strSN = editContainerId.getText().toString();
					if (strSN == null || strSN.length() == 0) {
						return;
					}
					MobileGrid.gLogger.putt("User entered SN: %s\n", strSN);
					String columns = "*";
					String condition  = "\"" + strSNFieldSN + "\"" + " LIKE " + DatabaseUtils.sqlEscapeString(strSN);
					Cursor c = m_sqlSN.selectCursor(strSNTableName, columns, condition, false);
					if (c != null) {
						c.close();
						post(strSN, "CM");
					} else {
						promptContainerNotFound(strSN, "CMO", false);
					}
				}
			});
		alertDialogBuilder.setNegativeButton("Cancel",null);
		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();
	}

	/**
	 * Yes inserts the serial with no tag or date. It then goes either through the checked path in
	 * updateFormData or straight to post, depending on bUpdateForm; No does nothing.
	 */
	private void promptContainerNotFound(final String strSN, final String strPrefix, final boolean bUpdateForm) {
		MaterialAlertDialogBuilder alertDialogBuilder = new MaterialAlertDialogBuilder(PromptContainerTagActivity.this);
		alertDialogBuilder.setCancelable(true);
		alertDialogBuilder.setTitle("Container Delivery");
		alertDialogBuilder.setMessage(String.format("SN : %s not found in the database.\nDo you want to use this value for the delivery?",strSN));
		alertDialogBuilder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				MobileGrid.gLogger.putt("User confirmed SN: %s\n", strSN);
				addSnToDb(strSN, null);
				if(bUpdateForm) {
					updateFormData(strSN, strPrefix);
				} else {
					post(strSN, strPrefix);
				}
			}});
		alertDialogBuilder.setNegativeButton("No", null);
		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();
	}

	/**
	 * A later pair for the same tag replaces the earlier one.
	 */
	private void addSNPair(String strRFID, String strSN) {
		m_newSNs.put(strRFID, strSN);
	}

	/**
	 * For each pair the tag goes to cell 1 and the serial to cell 2, followed by Enter. The order
	 * follows HashMap iteration, not the order the pairs were entered.
	 */
	private void postNewSNs() {
		String[] keys = new String[m_newSNs.size()];
		keys = m_newSNs.keySet().toArray(keys);
		String strValue;
		for(int i = 0;i < m_newSNs.size();i++) {
			strValue = m_newSNs.get(keys[i]);
			postValue(1, keys[i]);
			postValue(2, strValue);
			postKey();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The up arrow is blocked like Back. Reset empties the whole serial table through the
		// helper.
		switch (item.getItemId()) {
			case android.R.id.home:
				showAlert("You can't exit until deliver all containers\n");
				return true;
			case R.id.reset:
				m_sqlSN.emptyTable(strSNTableName);
				return true;
		}
		return super.onOptionsItemSelected(item);
	}


	/**
	 * Volume keys set as the scan trigger are consumed here so the system does not act on them;
	 * the scan itself starts on key up.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		MobileGrid.gLogger.putt("onKeyDown: %d\n", keyCode);
		if (keyCode == KeyEvent.KEYCODE_HOME) {
			MobileGrid.gLogger.putt("HOME button\n");
		}
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			MobileGrid.gLogger.putt("BACK button\n");
		}
		if(processHotKey(keyCode)) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	// Handles Hot key pressed
	private boolean processHotKey(int keyCode)
	{
		boolean bRet = false;

		switch(keyCode) {
			case KeyEvent.KEYCODE_VOLUME_UP:
				MobileGrid.gLogger.putt("VOLUME UP - pressed\n");
				if(strTriggerScan1.contentEquals("Volume UP")) {
					bRet = true;
				}
				break;
			case KeyEvent.KEYCODE_VOLUME_DOWN:
				MobileGrid.gLogger.putt("VOLUME DOWN - pressed\n");
				if(strTriggerScan1.contentEquals("Volume Down")) {
					bRet = true;
				}
				break;
		}
		return bRet;
	}

	/**
	 * A volume key matching strTriggerScan1 sends the scan command; any other key goes to the
	 * default handling.
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		switch (keyCode) {
			case KeyEvent.KEYCODE_VOLUME_UP: {
				if (strTriggerScan1.contentEquals("Volume UP")) {
					doSendXC1003ScannerInventoryScanCommand();
					return true;
				}
				break;
			}
			case KeyEvent.KEYCODE_VOLUME_DOWN: {
				if (strTriggerScan1.contentEquals("Volume Down")) {
					doSendXC1003ScannerInventoryScanCommand();
					return true;
				}
				break;
			}
		}
		return super.onKeyUp(keyCode, event);
	}

	/**
	 * Every trigger setting defaults to "Disable", which matches neither volume case. The boolean
	 * read is discarded.
	 */
	void loadPreference() {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
		sp.getBoolean("volume_up_enable", false);

		strTriggerScan1 = sp.getString("triggerScan1_key", "Disable");
		strTriggerScan2 = sp.getString("triggerScan2_key", "Disable");
		strTrigger2 = sp.getString("trigger2_key", "Disable");
		strTrigger3 = sp.getString("trigger3_key", "Disable");
		strTrigger4 = sp.getString("trigger4_key", "Disable");
	}

	/**
	 * Shows a toast for return codes 1 to 3; code 0 and any other value show nothing.
	 */
	void doSendXC1003ScannerInventoryScanCommand() {
		int ret = MobileGrid.sendScanCommandBuiltIn(0);
		switch (ret) {
			case 0:
				break;
			case 1: // stop tag inventory
				Toast.makeText(this, "Invengo XC-1003\nStop tag inventory", Toast.LENGTH_LONG).show();
				break;
			case 2: // start multiple tag inventory
				Toast.makeText(this, "Invengo XC-1003\nStart multiple tag inventory", Toast.LENGTH_LONG).show();
				break;
			case 3: // start single tag inventory
				Toast.makeText(this, "Invengo XC-1003\nStart single tag inventory", Toast.LENGTH_LONG).show();
				break;
		}
	}
}
