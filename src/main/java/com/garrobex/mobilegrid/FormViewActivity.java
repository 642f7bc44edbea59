package com.garrobex.mobilegrid;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Shows one record as label/value rows, either from intent arrays or from a grid DB row, and
 * returns the edited values or notes to the caller.
 */
public class FormViewActivity
extends MainBroadcastActivity
	implements AdapterView.OnItemSelectedListener
{
	/**
	 * Text chosen or typed in the notes spinner; returned as "notes" when leaving.
	 */
	private String	m_strNotes; //for collecting from Spinner

	private String m_strResultVar; //arg name of var for results
	/**
	 * Column label -> allowed values, used for the drop-down list button on that field.
	 */
	private HashMap<String,ArrayList<String>> m_column_values;

	EditText m_prevFocusEdit;
	
	ArrayAdapter ad;
	private String[] m_labels = null;
	private String[] m_values = null;
	private String[] m_Img = null;
	private String[] m_strColumn = null;
	ListView	lv;
	String		m_strDB = null;
	/**
	 * Row index into the cursor; -1 if the intent gave no "grid_row".
	 */
	int			m_iCurRow = 0;
	Button		btnNext = null;
	Button		btnPrev = null;
	SQLiteHelper m_sqlHelper = null;
	Cursor		m_cursor = null;
	Cursor		m_cursorImg = null;
	EditableAdapter m_ColumnAdapter = null; //for current selected item in list
	Spinner 	m_spnColumn = null; //spn for notes

	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setupView();
	}	
	
	@Override
	public void onBackPressed()
	{
		// Cursors and DB are closed before returning, on both back and toolbar home.
		if (m_cursor != null)
			if (!m_cursor.isClosed())
				m_cursor.close();
		if (m_cursorImg != null)
			if (!m_cursorImg.isClosed())
				m_cursorImg.close();
		if (m_sqlHelper != null)
			if (m_sqlHelper.isOpened())
				m_sqlHelper.closeDB();
		//special case for returns Notes from Spinner
		if (m_ColumnAdapter != null)
		{
			// The editable spinner text wins over the last selected item, so typed notes are kept.
			EditText et = (EditText) m_spnColumn.findViewById(R.id.spinnerTarget);
			if (et != null)
				m_strNotes = et.getText().toString();
			Intent i = new Intent();
			i.putExtra("notes", m_strNotes);
			i.putExtra("result_var", m_strResultVar);
			setResult(Activity.RESULT_OK, i);
			finish();
		}
		else if (m_values != null)
		{
			Intent i = new Intent();
			// Values carry edits made by the TextWatcher and drop-down picks.
			i.putExtra("labels", m_labels);
			i.putExtra("values", m_values);
			i.putExtra("result_var", m_strResultVar);
			setResult(Activity.RESULT_OK, i);
			finish();
		} else
			super.onBackPressed();
	}
	
	private void setupView()
	{
		setContentView(R.layout.item_info);

		lv = (ListView) findViewById(R.id.item_info_list);

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back);

		Intent args = getIntent();
		//fill array for auto accept values `by drop box`
		String[] columns_with_values = args.getStringArrayExtra("columns_with_values");
		if (columns_with_values != null)//there is drop box for set field
		{
			m_column_values = new HashMap<String, ArrayList<String>>();
			for (int iii = 0; iii < columns_with_values.length; iii++)
			{
				// Each listed column name is also the extra key of its value list; a missing list
				// stores null and shows no button.
				m_column_values.put(
						columns_with_values[iii],
						args.getStringArrayListExtra(columns_with_values[iii])
				);
			}
		}

		m_labels = args.getStringArrayExtra("labels"); //data for display grid
		m_values = args.getStringArrayExtra("values");
		m_strColumn = args.getStringArrayExtra("column_values");
		m_strDB = args.getStringExtra("grid_db"); //input grid name to read data
		// Also used as the cursor position; the default -1 makes showRow fail and leaves no
		// values.
		m_iCurRow = args.getIntExtra("grid_row", -1); //initial: start cursor location
		m_strResultVar = args.getStringExtra("result_var"); //receive back var
		//
		lv.setFocusable(false);
		boolean fShowPrevNextButtons = args.getBooleanExtra("show_prev_next_buttons", false);

		if (fShowPrevNextButtons)
		{
			//show Prev, Next buttons
			((RelativeLayout) findViewById(R.id.rlButtons)).setVisibility(View.VISIBLE);
			btnNext = (Button) findViewById(R.id.buttonNext);
			btnPrev = (Button) findViewById(R.id.buttonPrev);

			btnNext.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The index only advances when the move succeeded, so it stays in range.
					if (showRow(m_iCurRow+1))
						m_iCurRow++;
					updateButtons();
				}
			});
			btnPrev.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (m_iCurRow > 0)
					{
						if (showRow(m_iCurRow-1))
							m_iCurRow--;
					}
					updateButtons();
				}
			});
		}
		//check if notes are added
		if (m_strColumn != null)
		{
			lv.setFocusable(false);
			findViewById(R.id.widget30).setVisibility(View.VISIBLE);
			//fill Spinner with notes values
			m_spnColumn = (Spinner) findViewById(R.id.spnNotes);
			m_ColumnAdapter = new EditableAdapter(this,
					R.layout.edit_spinner,
					m_strColumn);
			m_ColumnAdapter.setDropDownViewResource(
					android.R.layout.simple_spinner_dropdown_item);

			m_spnColumn.setAdapter(m_ColumnAdapter);
			m_spnColumn.setOnItemSelectedListener(this);

			// The editable spinner field masks its text as a password.
			m_ColumnAdapter.getEditableView().setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		} else
			findViewById(R.id.widget30).setVisibility(View.GONE);
		this.setTitle("Tag info"); //set screen header class

		//read data from Grid DB
		if (m_strDB != null)
		{
			// loadData replaces m_labels with DB column names, so intent labels are ignored in DB
			// mode.
			if (loadData())
			{
				// showRow installs its own adapter; the setAdapter below reuses that one.
				showRow(m_iCurRow); //first row
				updateButtons();
			} else
				finish(); //exit if no data
		} else
		{
			// Intent-only mode: labels and values come straight from the extras.
			ad = new FieldAdapter(this);
		}
		lv.setAdapter(ad);
	}

	/**
	 * Needs the cursor and buttons; called only in DB mode.
	 */
	private void updateButtons()
	{
		if (btnNext == null || btnPrev == null) //buttons are not shown
			return;
		// Next is disabled at the last row, e.g. 10 rows: disabled at index 9. The empty row a grid
		// keeps at its end for the next scan is not shown by Next.
		int iLast = m_cursor.getCount()-1;
		if (iLast > 0 && isEmptyRow(iLast))
			iLast--;
		if (m_iCurRow >= iLast)
		{
			btnNext.setEnabled(false);
		} else
			btnNext.setEnabled(true);
		if (m_iCurRow == 0) //check top
			btnPrev.setEnabled(false);
		else
			btnPrev.setEnabled(true);
	}

	/**
	 * True when the row's grid values (after _id and the index N) are all empty.
	 */
	private boolean isEmptyRow(int iRow)
	{
		if (!m_cursor.moveToPosition(iRow)) return false;
		for (int iii = 2; iii < m_cursor.getColumnCount(); iii++)
			if (m_cursor.getString(iii) != null && m_cursor.getString(iii).length() > 0)
				return false;
		return true;
	}
	/*
	===============================================================================
	
		load data from grid DB file
	
	===============================================================================
	*/
	private boolean loadData()
	{
		// Grid DB is "<MGAP_PATH>/<name>.sql".
		m_sqlHelper = new SQLiteHelper(MobileGridApp.MGAP_PATH + "/" + m_strDB + ".sql", false, true);
		if (m_sqlHelper.isOpened())
		{
			// "rowid _id" is column 0; labels and values skip it by starting at index 1.
			m_cursor = m_sqlHelper.selectCursor("data", "rowid _id,*", null, false);
			m_cursorImg = m_sqlHelper.selectCursor("image", "rowid _id,*", null, false);
				//and get names of labels
			if (m_cursor != null)
			{
				//read column names
				String[] colNames = m_cursor.getColumnNames();
				// colNames.length-1 drops the _id column from the labels.
				m_labels = new String [colNames.length-1];
				for (int iii = 1; iii < colNames.length; iii++)
					m_labels[iii-1] = colNames[iii];
				return true;
			}
		}
		return false;
	}
	/*
	===============================================================================
	
		show row using position of cursor in DB
	
	===============================================================================
	*/
	private boolean showRow(int iRow)
	{
		if (m_cursor == null) return false;

		MobileGrid.gLogger.putt("showRow: %d\n", iRow);
		MobileGrid.gLogger.putt("rows in db: %d\n", m_cursor.getCount());
		if (m_cursor.moveToPosition(iRow))
		{
			// Image table rows are assumed to line up with data rows by position.
			m_cursorImg.moveToPosition(iRow);
			m_values = new String[m_labels.length];
			m_Img = new String[m_labels.length];
			
			for (int iii = 0; iii < m_labels.length; iii++)
			{
				// Column iii+1 because column 0 is _id.
				m_values[iii] = m_cursor.getString(iii+1); //skip first let
				m_Img[iii] = m_cursorImg.getString(iii+1); //skip first let
			}
			// A new adapter per row, since the adapter captures the m_values array at
			// construction.
			ad = new FieldAdapter(this);
			lv.setAdapter(ad);
			return true;
		}
		return false;
	}

	/* (non-Javadoc)
	 * @see android.widget.AdapterView.OnItemSelectedListener#onItemSelected(android.widget.AdapterView, android.view.View, int, long)
	 */
	@Override
	public void onItemSelected(AdapterView<?> adapter, View view, int iChosen, long id)
	{
		//process dropdown selection
		if (m_spnColumn.getId() == adapter.getId())
		{
			// Selecting an item replaces the notes text with that item.
			m_strNotes = m_strColumn[iChosen];
			m_ColumnAdapter.setViewValue(m_strNotes);
			m_spnColumn.refreshDrawableState(); //redraw field
		}
	}

	/* (non-Javadoc)
	 * @see android.widget.AdapterView.OnItemSelectedListener#onNothingSelected(android.widget.AdapterView)
	 */
	@Override
	public void onNothingSelected(AdapterView<?> arg0) {}

	/* (non-Javadoc)
	 * @see android.app.Activity#onConfigurationChanged(android.content.res.Configuration)
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
	}

	/*
	==============================================================================
	
		Adapter class definition to map table values
		
	==============================================================================
	*/
	public class FieldAdapter extends ArrayAdapter<String>
	{
		Activity context;
		/**
		 * Not read in the shown code.
		 */
		int iSubstruct = 0;

		FieldAdapter(Activity context)
		{
			// Backed by m_values; m_labels must be at least as long.
			super(context, R.layout.form_view_field, m_values);
			this.context = context;
		}

		public View getView(final int position, final View viewCurrentSel, final ViewGroup parent)
		{
			View row = null;			
			// Focus is cleared before rebuilding a row so an edit in progress does not stay on a
			// recycled field.
			View v = getCurrentFocus();
			if (v != null)
			{
				MobileGrid.gLogger.putt("FieldAdapter getView clearFocus\n");
				v.clearFocus();
			}

			LayoutInflater inflater = context.getLayoutInflater();

			{
				//here we create and inflate xml for field layout, create handlers for controls in it
				row = inflater.inflate(R.layout.form_view_field, null);
				TextView label = (TextView) row.findViewById(R.id.textField);
				final EditText editValueView = (EditText) row.findViewById(R.id.textValue);
				final ImageView viewopt = (ImageView) row.findViewById(R.id.imageView1);
				viewopt.setVisibility(View.GONE); //hide as default manner
				ImageView viewListButton = (ImageView) row.findViewById(R.id.imageViewList);
				viewListButton.setVisibility(View.GONE); //hide button

				label.setText(m_labels[position]);
				editValueView.setText(m_values[position]);

				//try to find picture
				if (m_Img != null && m_Img[position] != null && m_Img[position].length() > 0 && position > 0){
					// Drawable, a viewable resource
					Drawable imageBG = Drawable.createFromPath(MobileGridApp.MEDIA_PIC_TAKEN_PATH + "/" +  m_Img[position]);

					if (imageBG == null)
						imageBG = Drawable.createFromPath(MobileGridApp.MGAP_PATH + "/" +  m_Img[position]);
					if (imageBG instanceof BitmapDrawable)
					{
					  // Grab the bitmap
						Bitmap bitmap = ((BitmapDrawable) imageBG).getBitmap();
					  // Grab the original height and width

					  	int originalHeight = bitmap.getHeight();
					  	int originalWidth = bitmap.getWidth();
					  // Calculate the scale values
						int newHeight = (int)(originalHeight * 2.5);//scale 2.5x
						int newWidth = (int)(originalWidth *2.5); //scale 2.5x
					  // Scale the bitmap
					try {
						Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true);
					  // Apply the scaled bitmap
						viewopt.setBackgroundDrawable(new BitmapDrawable(getResources(), scaledBitmap));


					} catch (OutOfMemoryError e) {
						MobileGrid.gLogger.putt("can't create scalled image: %s\n", e.toString());
					}
					viewopt.setVisibility(View.VISIBLE);
					// A row with a picture hides its text editor.
					editValueView.setVisibility(View.GONE);
					}
				}
				//
				//check if drop box is needed

				if (m_column_values != null)
				{
					if (m_column_values.get(m_labels[position]) != null)
					{
						//set drawable for activation drop box
						viewListButton.setVisibility(View.VISIBLE);
						viewListButton.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// Stored but not read in the shown code.
								m_prevFocusEdit = editValueView;//save current focused view
								ArrayList<String> al = m_column_values.get(m_labels[position]);
								String[] aColValues = al.
										toArray
												(new String[al.size()]);
								showAlertDialogView(aColValues,
										position); //dialog with possible values for field
							}
						});
					}
				}

				// Every edit writes straight back into m_values for the row position.
				editValueView.addTextChangedListener(new TextWatcher() {
					@Override
					public void afterTextChanged(Editable arg0) {

						m_values[position] = arg0.toString();
					}
					@Override
					public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
					}
					@Override
					public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
					}
				});
			}
			return row;
		}
	}

	/*
	===============================================================================

				show alert dialog view
	
	===============================================================================
	*/
	private void showAlertDialogView(final String[] items, final int positionInList)
	{
		MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this);
		builder.setTitle("Values");

		//initialize a pointer to the selected item
		//Note: -1 indicates no item previously selected
		int checkedItem = -1;

		builder.setSingleChoiceItems(items, checkedItem, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog,
								int whichButton)
			{
				MobileGrid.gLogger.putt("user selected item (%d)'%s' from dd-list\n", whichButton, items[whichButton]);
				//user selected one of value in ddlist - put it to array of values
				m_values[positionInList] = items[whichButton];

				MobileGrid.gLogger.putt("disable dialog\n");
				// Cancel closes the list right after one pick.
				dialog.cancel(); //close dialog
				MobileGrid.gLogger.putt("dialog canceled\n");

				ad.notifyDataSetChanged(); //update data for view
				MobileGrid.gLogger.putt("data updated\n");
			}
		});
		// Labeled "Cancel" but set as the positive button; it only shows a toast and keeps no
		// choice.
		builder.setPositiveButton("Cancel",new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				Toast.makeText(FormViewActivity.this, "Success", Toast.LENGTH_SHORT).show();
			}
		});

		AlertDialog dialog = builder.create();
		dialog.show();
	}

	/*
	===============================================================================

				Toolbar button pressed processor
	
	===============================================================================
	*/
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		int id = item.getItemId();

		// Toolbar up arrow mirrors onBackPressed, except it always finishes instead of falling
		// back to the default.
		if (id == android.R.id.home)
		{
			if (m_cursor != null)
				if (!m_cursor.isClosed())
					m_cursor.close();
			if (m_cursorImg != null)
				if (!m_cursorImg.isClosed())
					m_cursorImg.close();
			if (m_sqlHelper != null)
				if (m_sqlHelper.isOpened())
					m_sqlHelper.closeDB();
			//special case for returns Notes from Spinner
			if (m_ColumnAdapter != null)
			{
				EditText et = (EditText) this.m_spnColumn.findViewById(R.id.spinnerTarget);
				if (et != null)
					m_strNotes = et.getText().toString();
				Intent i = new Intent();
				i.putExtra("notes", m_strNotes);
				i.putExtra("result_var", m_strResultVar);
				setResult(Activity.RESULT_OK, i);
				finish();
			}
			else
			if (m_values != null)
			{
				Intent i = new Intent();
				i.putExtra("labels", m_labels);
				i.putExtra("values", m_values);
				i.putExtra("result_var", m_strResultVar);
				setResult(Activity.RESULT_OK, i);
				finish(); //back button pressed - normal exit
			} else
				finish(); //back button pressed - normal exit
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
