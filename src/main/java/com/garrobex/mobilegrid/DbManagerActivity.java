/*
 * Lists the .sql files found in MobileGridApp.DB_PATH as checkable rows, and deletes the chosen
 * ones from disk and from the list after the user confirms. setupList fills m_DbFiles before that
 * list is handed to DbFieldDeleteAdapter, which keeps the count of selected rows. The select-all
 * checkbox and the delete button both act on the per-entry checked flags. askDelete reads the
 * adapter's count, and only a confirmed dialog reaches deleteSelected.
 */
package com.garrobex.mobilegrid;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Iterator;

public class DbManagerActivity extends MainBroadcastActivity
{
	ListView lv;
	/**
	 * One entry per .sql file, holding the name without its extension; each entry carries its own
	 * checked and shown flags.
	 */
	private ArrayList<DbFileInfo> 		m_DbFiles = new ArrayList<DbFileInfo>();
	
	private DbFieldDeleteAdapter deleteAdapter = null;
	/**
	 * Built once in onCreate and reused; askDelete sets its message and both buttons again before
	 * each show.
	 */
	MaterialAlertDialogBuilder dlgAskDelete = null;
	
	public void onCreate(Bundle savedInstanceState) 
	{
	   super.onCreate(savedInstanceState);
	   setContentView(R.layout.mgap_downloadmanager);
	
	   lv = (ListView) findViewById(R.id.mgap_manager_list);	   
	   
	   Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
	   setSupportActionBar(toolbar);
	   getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	   getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back);
	   setTitle("Database manager");
	   dlgAskDelete = new MaterialAlertDialogBuilder(this);
	   
	   lv.setItemsCanFocus(false);
	
	   Button btnExportDB = (Button) findViewById(R.id.btnMgapDownload);
	   // The layout's button is relabelled here and used for deletion.
	   btnExportDB.setText("Delete selected");
	   btnExportDB.setOnClickListener(new View.OnClickListener()
	   {
		   public void onClick(View v) 
	       {
			   askDelete();
	       }
	   });
	
	   CheckBox dbSelectAll = findViewById(R.id.checkSelectAll);
	   dbSelectAll.setChecked(false);
	   dbSelectAll.setOnClickListener(new View.OnClickListener()
	   {
		   public void onClick(View parentView) 
	       {
			   selectAll(dbSelectAll.isChecked());
	       }
	   });
	
	   // The activity returns RESULT_CANCELED to its caller; no other result is set here.
	   setResult(RESULT_CANCELED);
	
	   // Must run before the adapter is built so the adapter receives the filled list.
	   setupList();
	
	   deleteAdapter = new DbFieldDeleteAdapter (this, m_DbFiles);;
	   lv.setAdapter(deleteAdapter);
	}
	
	/**
	 * Sets both flags on every entry, then syncs the adapter's selection count so askDelete sees
	 * the right number; invalidateViews redraws the visible rows without rebuilding the adapter.
	 */
	private void selectAll(boolean bCheck)
	{
		for(Iterator<DbFileInfo> fi = m_DbFiles.iterator(); fi.hasNext(); )
		{
			DbFileInfo newFile = fi.next();
			newFile.setChecked(bCheck);
			newFile.setShown(bCheck);
		}
		
		if(bCheck)
			deleteAdapter.selectAll();
		else
			deleteAdapter.resetSelectedCnt();
		
		lv.invalidateViews();
	}
	
	//return file names from specific folder
	protected String[] getFileList(String strPath) 
	{
		class OnlySQLFilter implements FilenameFilter 
		{
			public boolean accept(File dir, String name) 
			{				
				// The suffix test ignores case.
				if(name.toLowerCase().endsWith(".sql"))
					return true;
				else
					return false;
			}
		}		
	
		String	AbsPath = strPath;
		File file = new File(AbsPath);
		// File.list returns null when the path is not a readable directory, and that null is
		// passed back to the caller.
		String[] directory = file.list(new OnlySQLFilter());
		if(directory != null)
		{
			for(int i = 0; i < directory.length; i++)
			{
				directory[i] = directory[i].replace(".sql", "");
			}
		}
		return directory;
	}
	
	protected void setupList()
	{
		String [] aFiles = getFileList(MobileGridApp.DB_PATH);
		
		// Cleared first so repeated calls do not duplicate entries; a null file array leaves the
		// list empty.
		m_DbFiles.clear();
		if(aFiles != null)
		{
			for(String filename: aFiles)
			{
				DbFileInfo newFile = new DbFileInfo(filename, false);
				m_DbFiles.add(newFile);
			}
		}
	}
	
	private void askDelete()
	{
		// The count comes from the adapter, not from scanning the entries' flags.
		int iSelected = deleteAdapter.getSelectedCnt();
		if(iSelected > 0)
		{
			dlgAskDelete.setCancelable(true);
	    	dlgAskDelete.setMessage( String.format("Do you want to delete %d files?", iSelected));
	    				
			dlgAskDelete.setPositiveButton("Yes",
			new DialogInterface.OnClickListener() 
			{        	
		        @Override
		        public void onClick(DialogInterface dialog, int which) 
		        {
		        	deleteSelected();  
		        }
		    });
		    
			dlgAskDelete.setNegativeButton("No",
		    new DialogInterface.OnClickListener() 
		    {        	
			    @Override
			    public void onClick(DialogInterface dialog, int which) 
			    {
			    	
			    }
		    });
			dlgAskDelete.show();
		}
		else
		{
			// With nothing selected, no dialog is shown.
			Toast.makeText(this, "No selected files", Toast.LENGTH_LONG).show();
		}
	}
		
	private void deleteSelected()
	{
		boolean bFound = false;
		do
		{	
			bFound = false;
			// the list is modified inside, so restart the iteration after each removal
			for(Iterator<DbFileInfo> fi = m_DbFiles.iterator(); fi.hasNext(); )
			{
				DbFileInfo df = fi.next();
				if(df.getChecked())
				{					
					// The path is rebuilt by appending ".sql" to the stored name, e.g. name
					// "grid1" gives DB_PATH/grid1.sql.
					File delFile = new File(MobileGridApp.DB_PATH + "/" + df.getFilename() + ".sql");
					if(delFile.exists())
						delFile.delete();
					// The entry leaves the list whether or not the file existed or was deleted;
					// the outer loop ends once a full pass finds no checked entry.
					m_DbFiles.remove(df);
					bFound = true;
					break;
				}
			}
		}while(bFound);
		
		lv.invalidateViews();
	}
	
	public boolean onOptionsItemSelected(MenuItem item) 
	{
        switch (item.getItemId()) {
            case android.R.id.home:
                // app icon in action bar clicked; finish this activity
                finish();
                return true;
        }
		return super.onOptionsItemSelected(item);
	}
}
