/*
 * Settings screen for the data grid. It loads preferences and the saved column header into fields,
 * then binds them to checkboxes, a font-size seek bar, two auto-upload combo boxes and a list of
 * editable column rows. Column edits go straight into the shared StorageHeader object that the
 * inner adapter reads, and each edit sets dirty flags. The work is written back in doExit, reached
 * from back or the toolbar home arrow, which checks column names and the scan column before it
 * serializes the header, saves preferences and returns the flags to the caller as update_grid and
 * rebuild_db. loadPreferences must run before onCreate fills the views.
 */
package com.garrobex.mobilegrid;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import java.util.List;

public class GridSetupActivity extends MainBroadcastActivity implements OnLongClickListener,
		OnItemSelectedListener {
	private ListView listHeaders;

	private SeekBar seekFontSize;
	private Boolean m_bPostEachScan = false;
	private Boolean packet_mode_on = true;
	private Boolean m_bClearOnUpload = true;
	/**
	 * Both enable flags are read from preferences only and decide whether their checkboxes can be
	 * toggled; savePreferences does not write them.
	 */
	private Boolean m_bEnableClearOnUpload = false;
	private Boolean m_bEnablePostEachScan = false;
	private int iFontSize = 15;
	private TextView textFontSize;
	private TextView textStringTest;
	private String btsn = "";
	private String list_name_prefix = "";
	/**
	 * Dirty flags handed back in the result Intent. Font, column and hidden-attribute edits set
	 * the update flag, while the rebuild flag is set only when a column is added, removed or
	 * renamed.
	 */
	private boolean m_bNeedUpdateGrid = false;
	private boolean m_bNeedRebuildDB = false;
	private Boolean grid_column_autosize = true;
	/**
	 * onCreate replaces this instance with the deserialized header, and the list adapter and the
	 * column dialogs all change that one object.
	 */
	private StorageHeader m_storageHeader = new StorageHeader();
    EditText edtGridPrefix;
	GridFieldAdapter adapterGrid;

	Spinner m_spnAutouploadRows;
	Spinner m_spnAutouploadTimer;
	private ArrayAdapter<String> mAdapterAutouploadRows;
	private ArrayAdapter<String> mAdapterAutouploadTimer;
	EditableAdapter adapterRows;
	EditableAdapter adapterTimer;
	String m_strAutouploadRows;
	String m_strAutouploadTimer;
	AutoCompleteTextView tvacloadRows;
	AutoCompleteTextView tvacloadTimer;
	List <String> m_lstAutouploadRowsl = null;
	/**
	 * Dropdown choices come from string-array resources; onCreate appends the saved value when it
	 * is not already among them.
	 */
	String [] m_lstAutouploadRows = null;
	String [] m_lstAutouploadTimer = null;
	String m_strScanColumnNumber;
	EditText m_editScanColumn;
	private boolean m_bClearDataFilterOnUpload;
	
	/**
	 * Not cancelable, so the user must choose. The positive button renames only column 0 to Scan
	 * and refreshes the list, but does not exit; the next back press runs the checks again. Back
	 * simply closes the dialog and leaves the screen open.
	 */
	private void askWrongColumnName() {
		MaterialAlertDialogBuilder self_build = new MaterialAlertDialogBuilder(this);
		self_build.setCancelable(false);
		self_build.setTitle("Columns names can't be empty.");
		self_build.setPositiveButton("Set 'Scan' column", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				m_storageHeader.setColumnName(0, "Scan");
				adapterGrid.notifyDataSetChanged();
			}
		});
		self_build.setNegativeButton("Back", null);
		self_build.show();
	}

	/**
	 * Scan column and list prefix are read from their EditTexts at save time, not taken from
	 * fields. The auto-upload strings are stored as typed and are only checked on the next
	 * loadPreferences. commit writes synchronously, so the values are stored before doExit calls
	 * finish.
	 */
	public void savePreferences(){
		SharedPreferences.Editor settings_editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
		m_strScanColumnNumber = m_editScanColumn.getText().toString();
		
		settings_editor.putBoolean("packet_mode_on", packet_mode_on);
		settings_editor.putString("btsn", btsn);
		settings_editor.putString("list_name_prefix", edtGridPrefix.getText().toString());
		settings_editor.putInt("font_size", iFontSize);
		
		settings_editor.putString("autoupload_rows", m_strAutouploadRows);
		settings_editor.putString("autoupload_timer", m_strAutouploadTimer);
		settings_editor.putString("scan_column_number", m_strScanColumnNumber);
		settings_editor.putBoolean("grid_column_autosize", grid_column_autosize);
		settings_editor.putBoolean("post_each_scan", m_bPostEachScan);
		settings_editor.putBoolean("grid_clear_on_upload", m_bClearOnUpload);
		settings_editor.putBoolean("grid_clear_data_filter_on_upload_enable", m_bClearDataFilterOnUpload);
		settings_editor.commit();
	}
	/**
	 * The post-each-scan and clear-on-upload keys fall back to the current field values. An
	 * auto-upload value that CheckTextFild rejects becomes OFF, so saved text such as abc reloads
	 * as OFF.
	 */
	public void loadPreferences(){
		SharedPreferences  settings = PreferenceManager.getDefaultSharedPreferences(this);
		packet_mode_on = settings.getBoolean("packet_mode_on", true);
		iFontSize = settings.getInt("font_size", MobileGrid.m_iDefaultFontSize);
		list_name_prefix = settings.getString("list_name_prefix", "");
		btsn = settings.getString("btsn", "Unknown");
		m_strAutouploadRows = settings.getString("autoupload_rows", "OFF");
		m_strAutouploadTimer = settings.getString("autoupload_timer", "OFF");
		if(m_strAutouploadTimer.length() == 0 ) m_strAutouploadTimer = "OFF";
		m_strScanColumnNumber = settings.getString("scan_column_number", "");
		grid_column_autosize = settings.getBoolean("grid_column_autosize", true);
		m_bPostEachScan = settings.getBoolean("post_each_scan", m_bPostEachScan);
		m_bClearOnUpload = settings.getBoolean("grid_clear_on_upload", m_bClearOnUpload);	
		m_bEnableClearOnUpload = settings.getBoolean("grid_clear_on_upload_enable", m_bEnableClearOnUpload);
		m_bClearDataFilterOnUpload = settings.getBoolean("grid_clear_data_filter_on_upload_enable", m_bClearDataFilterOnUpload);
		m_bEnablePostEachScan = settings.getBoolean("grid_post_each_scan_enable", m_bEnablePostEachScan);
		
		
		if(!CheckTextFild(m_strAutouploadRows))
				m_strAutouploadRows="OFF";
		
		if(!CheckTextFild(m_strAutouploadTimer))
				m_strAutouploadTimer="OFF";
	}
           
    /**
     * Accepts OFF in any case, or a whole number with an optional MIN or MINS suffix and spaces
     * anywhere. Example: " 10 Mins " trims to "10 Mins", upper-cases and loses spaces to "10MINS",
     * then drops MINS to give "10", which parses, so the result is true. "1 hour" becomes "1HOUR"
     * and fails. MINS is removed before MIN so that no stray S is left.
     */
    boolean CheckTextFild(String v)
    {
    	String strVal = v.trim();
    	if(strVal.length() == 0 ) 
    		return false;
    	
		if(strVal.toUpperCase().equals("OFF") ) 
		{
			return true;
		}
		String strValCorrect = strVal.toUpperCase().replace(" ", "");
    	strValCorrect = strValCorrect.replace("MINS","");
    	strValCorrect = strValCorrect.replace("MIN","");
		try {          
			Integer.valueOf(strValCorrect);
			return true;
		} catch(NumberFormatException ex) { 
			return false;
		}    		
    }
	
    
    /**
     * Only user drags count. The setProgress call in onCreate reports fromUser false, so it
     * neither marks the grid dirty nor touches the preview views. The preview size is in raw
     * pixels, matching the stored value.
     */
    OnSeekBarChangeListener OnSeekBarProgress = new OnSeekBarChangeListener() {

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			if(fromUser){
				iFontSize = seekBar.getProgress();
				textFontSize.setText(Integer.toString(iFontSize));
				textStringTest.setTextSize(TypedValue.COMPLEX_UNIT_PX, iFontSize);
				m_bNeedUpdateGrid = true;
			}
			
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			
		}
	};   
	
	
    
    @Override
	public void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before content is set.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		super.onCreate(savedInstanceState);

		setContentView(R.layout.grid_setup);
        Toolbar myToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(myToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back);
		// Every widget below is filled from fields, so preferences must be loaded first.
		loadPreferences();
		m_storageHeader = (StorageHeader) StorageHeader.deserializeObject();
		// Default result carries no extras; doExit replaces it with one that carries the dirty
		// flags.
		setResult(RESULT_OK);
		edtGridPrefix = (EditText) findViewById(R.id.edtGridPrefix);
        edtGridPrefix.setText(list_name_prefix);
        final CheckBox checkClearOnUpload = (CheckBox) findViewById(R.id.checkClearOnUpload);
		checkClearOnUpload.setChecked(m_bClearOnUpload);
		checkClearOnUpload.setEnabled(m_bEnableClearOnUpload);
		checkClearOnUpload.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				m_bClearOnUpload = checkClearOnUpload.isChecked();
			}
		});

        final CheckBox checkClearDataFilterOnUpload = (CheckBox) findViewById(R.id.ClearDataFilterOnUpload);
        checkClearDataFilterOnUpload.setChecked(m_bClearDataFilterOnUpload);
        checkClearDataFilterOnUpload.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                m_bClearDataFilterOnUpload = checkClearDataFilterOnUpload.isChecked();
            }
        });

		final CheckBox checkPostEachScan = (CheckBox) findViewById(R.id.checkPostEachScan);
		checkPostEachScan.setChecked(m_bPostEachScan);
		checkPostEachScan.setEnabled(m_bEnablePostEachScan);
		checkPostEachScan.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				m_bPostEachScan = checkPostEachScan.isChecked();
				// Turning the option on asks for confirmation. No turns the field and the checkbox
				// back off, while Yes keeps them as they are.
				if(m_bPostEachScan){
					MaterialAlertDialogBuilder self_build = new MaterialAlertDialogBuilder(GridSetupActivity.this);
		    		self_build.setCancelable(false);
		    		self_build.setMessage("This enables persistent data option.\nAre you sure you want this?");
		    		self_build.setPositiveButton("Yes", null);  
		    		self_build.setNegativeButton("No", new DialogInterface.OnClickListener() {  
		    		public void onClick(DialogInterface dialog, int which) {  
							m_bPostEachScan = false;
							checkPostEachScan.setChecked(m_bPostEachScan);
		    				}  
		    		});
		    		self_build.show();
					
					
				}
				
			}
		});
		m_editScanColumn = (EditText) findViewById(R.id.editTextScanColumn);
		m_editScanColumn.setText(m_strScanColumnNumber);

		seekFontSize = (SeekBar) findViewById(R.id.SeekBarFontSize);
        seekFontSize.setOnSeekBarChangeListener(OnSeekBarProgress);
        // The listener is attached before textFontSize is looked up. This is harmless because the
        // listener uses that view only when fromUser is true.
        seekFontSize.setProgress(iFontSize);
        
        textFontSize = (TextView) findViewById(R.id.txtFontSize);
        textFontSize.setText(Integer.toString(iFontSize));
        
        textStringTest = (TextView) findViewById(R.id.txtTextTester);
        textStringTest.setTextSize(TypedValue.COMPLEX_UNIT_PX, iFontSize);
		
		listHeaders = (ListView) findViewById(R.id.listView1);	

		final ToggleButton autosizetogglebutton = (ToggleButton)findViewById(R.id.autosize_column_toggle);
		autosizetogglebutton.setChecked(grid_column_autosize); 
		autosizetogglebutton.setOnClickListener(new Button.OnClickListener() {
		      public void onClick(View v) {
		    	 grid_column_autosize = autosizetogglebutton.isChecked(); 
		    	 
		   	}
		    });
		
		ImageButton imButton = (ImageButton)findViewById(R.id.imageButtonAdd);
		imButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// New columns start with an empty name and attribute 0, so doExit will refuse to
				// exit until they are named.
				m_storageHeader.addColumn(m_storageHeader.new BaseColumn("", 0));
				adapterGrid.notifyDataSetChanged();
				m_bNeedRebuildDB = true;
				m_bNeedUpdateGrid = true;
			}
		});
		
		m_lstAutouploadRows = getResources().getStringArray(R.array.autoupload_rows);
		m_lstAutouploadTimer = getResources().getStringArray(R.array.autoupload_timer);	
		
		// Keeps a custom saved value selectable. For example, if 7 mins was saved and the resource
		// lacks it, the array grows by one and ends with 7 mins.
		if(!isValuePresent(m_strAutouploadRows, m_lstAutouploadRows))
		{
			m_lstAutouploadRows = addItem(m_strAutouploadRows, m_lstAutouploadRows);
		}

		if(!isValuePresent(m_strAutouploadTimer, m_lstAutouploadTimer))
		{
			m_lstAutouploadTimer = addItem(m_strAutouploadTimer, m_lstAutouploadTimer);
		}
		
		tvacloadRows = (AutoCompleteTextView) findViewById(R.id.autoCompleteTVAutouploadRows);
		mAdapterAutouploadRows = new ArrayAdapter<>(this,android.R.layout.simple_dropdown_item_1line,m_lstAutouploadRows); 
		tvacloadRows.setAdapter(mAdapterAutouploadRows);
		// Passing false stops the restored text from filtering and opening the dropdown.
		tvacloadRows.setText(m_strAutouploadRows, false);
		tvacloadRows.setHint(m_lstAutouploadRows[0]);
		// With a threshold of 1, suggestions appear after one typed character.
		tvacloadRows.setThreshold(1);
		tvacloadRows.dismissDropDown();

		tvacloadTimer = (AutoCompleteTextView) findViewById(R.id.autoCompleteTVAutouploadTimer);
		mAdapterAutouploadTimer = new ArrayAdapter<>(this,android.R.layout.simple_dropdown_item_1line,m_lstAutouploadTimer); 
		tvacloadTimer.setAdapter(mAdapterAutouploadTimer);
		tvacloadTimer.setText(m_strAutouploadTimer, false);
		tvacloadTimer.setHint(m_lstAutouploadRows[0]);
		tvacloadTimer.setThreshold(1);
		tvacloadTimer.dismissDropDown();
		tvacloadRows.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// Applies on a later focus, so the first click does not select the text; later
				// focusing clicks do.
				tvacloadRows.setSelectAllOnFocus(true);
			}
		});
		tvacloadTimer.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				tvacloadTimer.setSelectAllOnFocus(true);
			}
		});

		// Tapping the rows label opens its dropdown. The label below does the same for the timer.
		TextView txtView = (TextView)findViewById(R.id.TextView04);
		txtView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				tvacloadRows.setSelectAllOnFocus(true);
				tvacloadRows.showDropDown();
			}
		});
		txtView = (TextView)findViewById(R.id.TextView05);
		txtView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				tvacloadTimer.showDropDown();
			}
		});

		// Built last, after m_storageHeader has been replaced, because the adapter takes the
		// headers list from whichever header is current when it is constructed.
		adapterGrid = new GridFieldAdapter(this);
		listHeaders.setAdapter(adapterGrid);
		
	}
	
	/**
	 * Lists the header's columns as editable rows. getView inflates a fresh row every time and
	 * ignores convertView, so each row gets new listeners bound to the position and column that
	 * were current when it was built. Edits are written into the column objects directly.
	 */
	public class GridFieldAdapter extends ArrayAdapter<StorageHeader.BaseColumn> {
			
			Activity context;

			GridFieldAdapter(Activity context) {
				// ArrayAdapter reads the list object passed here, so the rows reflect the headers
				// list of the header current at construction.
				super(context, R.layout.column_field, m_storageHeader.headers);
				this.context = context;
			}			
			
			@Override
			public View getView(final int position, View convertView, ViewGroup parent) {
				final StorageHeader.BaseColumn field = m_storageHeader.getColumn(position);

				LayoutInflater inflater = context.getLayoutInflater();
				View item = inflater.inflate(R.layout.column_field, null);

				TextView lbl = (TextView) item.findViewById(R.id.textView1);
				EditText name = (EditText) item.findViewById(R.id.editText1);
                ImageButton button_filter = (ImageButton) item.findViewById(R.id.button_filter);


				// Labels are 1-based: position 0 shows Col 1 Name.
				lbl.setText(String.format("Col %d Name", position+1));
				lbl.setOnLongClickListener(new OnLongClickListener() {
					@Override
					public boolean onLongClick(View view) {
						askForHidden(position);
						return false;
					}
				});

				// Text is set before the watcher is attached, so filling the row does not mark
				// anything dirty.
				name.setText(field.m_strName);
				// attribute bit 1 marks a hidden column
                if((field.m_iAttr & 1) == 1)
				    name.setBackgroundColor(0xFF888888); // gray
                else
                    name.setBackgroundColor(0xFFFFFFFF); // white
				name.addTextChangedListener(new TextWatcher() {					
					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) {
					}
					
					@Override
					public void beforeTextChanged(CharSequence s, int start, int count, int after) {
					}
					
					@Override
					public void afterTextChanged(Editable s) {
						// Runs on every keystroke, storing the name as typed and raising both
						// dirty flags.
						field.m_strName = s.toString();
						m_bNeedRebuildDB = true;
						m_bNeedUpdateGrid = true;
					}
				});
				
				button_filter.setOnClickListener(new OnClickListener() {					
					@Override
					public void onClick(View v) {
						// At least one column must remain. notifyDataSetChanged rebuilds the rows,
						// so the positions captured in the listeners are refreshed after a
						// removal.
						if(m_storageHeader.headers.size() > 1){
							m_storageHeader.removeColumn(position);
							m_bNeedRebuildDB = true;
							m_bNeedUpdateGrid = true;
							adapterGrid.notifyDataSetChanged();
						}
						else{
							Toast.makeText(context, "You can't delete last column.", Toast.LENGTH_LONG).show();
						}
					}
				});

				return (item);
			}

		/**
		 * The checkbox shows bit 1 of the attribute. OK stores the whole attribute as 1 or 0 and
		 * sets only the update flag, because hiding a column does not change the table shape.
		 */
		private void askForHidden(final int position) {
			MaterialAlertDialogBuilder self_build = new MaterialAlertDialogBuilder(context);
			final CheckBox checkHidden = new CheckBox(context);
			checkHidden.setText("Hidden");
			int iAttr = m_storageHeader.getColumnAttr(position);
			checkHidden.setChecked((iAttr & 1) == 1);

			self_build.setCancelable(true);
			self_build.setView(checkHidden);
			self_build.setTitle("Set option for column");
			self_build.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface arg0, int arg1) {
					m_storageHeader.setColumnAttr(position, checkHidden.isChecked() ? 1 : 0);
					adapterGrid.notifyDataSetChanged();
					m_bNeedUpdateGrid = true;
				}
			});
			self_build.setNegativeButton("Cancel", null);
			self_build.show();
		}
	};

	String getNextDefaultFieldName(){
		return "";
	}
    
    /**
     * Linear search for an exact match. Returns the first matching index, or 0 when nothing
     * matches, so an unknown value maps to the first item. Example: X in {OFF, 5, X} gives 2.
     */
    int getAutouploadIndex(String strSelected, String [] lstAutouploadSeconds)
    {
		int j=0;    	
		for (int i=0; i<lstAutouploadSeconds.length; i++){
			String strStyle=lstAutouploadSeconds[i];
	           if (strStyle.contentEquals(strSelected)) 
	        	{j=i;break;} 
			}
		return j;
    }
    
    /**
     * Copies the array into one a single slot longer and puts the new item last, so {OFF, 5} plus
     * 7 gives {OFF, 5, 7}.
     */
    private String[] addItem(String add, String [] source)
    {
    	String [] newSource = new String[source.length + 1];
    	for (int i=0; i<source.length; i++){
    			newSource[i]=source[i]; 
    	}
		newSource[source.length]=add;
		
		return newSource; 
    }


	@Override
	public void onBackPressed() {
		doExit();
	}

	/**
	 * Reads the combo texts first, then runs the checks in order. Any failed check returns before
	 * anything is saved, leaving the screen open.
	 */
	private void doExit(){
		m_strAutouploadRows = tvacloadRows.getText().toString();
		m_strAutouploadTimer = tvacloadTimer.getText().toString();

		// data check connected with save
		if(m_storageHeader.hasEmptyColumn()){
			askWrongColumnName();
			return;
		}

		if(m_storageHeader.hasBadNames()){
			Toast.makeText(GridSetupActivity.this, "One or several columns has bad names. Please check all columns have correct name", Toast.LENGTH_LONG).show();
			return;
		}

		if(m_bPostEachScan){
			m_strScanColumnNumber = m_editScanColumn.getText().toString();
			// The scan column is required only when post-each-scan is on. The match is exact, so 0
			// is rejected but 00 passes.
			if(null == m_strScanColumnNumber || m_strScanColumnNumber.length() == 0 || m_strScanColumnNumber.contentEquals("0")){
				Toast toast = Toast.makeText(GridSetupActivity.this,
						"'Post each scan' is enabled, 'Scan column number' entry is required", Toast.LENGTH_LONG);
				toast.show();
				return;
			}
		}

		// The header is written before preferences, and the flags then travel to the caller in the
		// result Intent.
		m_storageHeader.serializeObject();
		savePreferences();
		Intent data = new Intent();
		data.putExtra("update_grid", m_bNeedUpdateGrid);
		data.putExtra("rebuild_db", m_bNeedRebuildDB);
		setResult(RESULT_OK, data);
		finish();
	}
	
	/**
	 * Holds the id of the toggle most recently registered for a context menu in onLongClick.
	 */
	int m_iPressedId=0;

	 /**
	  * The view must be a ToggleButton. When it is checked, it is registered for a context menu
	  * and false is returned so the long press can open the menu. When it is unchecked, it is
	  * unregistered and true consumes the press.
	  */
	 @Override
	    public boolean onLongClick(View v) {

		 	boolean on = ((ToggleButton) v).isChecked();
		 	
		 	if(!on){
		 		unregisterForContextMenu(v);
		 	}else{
			 	registerForContextMenu(v);			 	        
			 	m_iPressedId = v.getId();
		 	}
	        return !on;
	    }
		
	 /**
	  * The match is exact and case-sensitive: saved text off is absent from a list holding OFF, so
	  * it gets appended.
	  */
	 private boolean isValuePresent(String strValue, String [] arrItems)
	 {
		for(String strItem : arrItems){
			if(strItem.contentEquals(strValue)){
				return true;
			}
		}
		return false;
	 }

	/**
	 * The position indexes the array that matches the spinner, so each spinner's entries must
	 * follow the same order as m_lstAutouploadRows or m_lstAutouploadTimer. Only the rows branch
	 * also copies the choice into its text box.
	 */
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		if(m_spnAutouploadRows.getId() == parent.getId()){
			m_strAutouploadRows = m_lstAutouploadRows[position];
			adapterRows.setViewValue(m_strAutouploadRows);
			m_spnAutouploadRows.refreshDrawableState();
			tvacloadRows.setText(m_strAutouploadRows);
		}
		
		if(m_spnAutouploadTimer.getId() == parent.getId()){
			m_strAutouploadTimer = m_lstAutouploadTimer[position];
			adapterTimer.setViewValue(m_strAutouploadTimer);
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> arg0) {
		
	}
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar up arrow validates and saves through doExit, just as back does.
            case android.R.id.home:
                doExit();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
