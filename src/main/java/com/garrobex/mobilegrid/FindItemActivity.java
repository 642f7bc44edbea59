/*
 * Lets the user pick an item from a database search and returns its UPC and description to the
 * calling activity. onCreate reads the database file, table and field names from intent extras,
 * copies them into static fields of DataProvider, and opens the search box. A tapped suggestion
 * comes back as an ACTION_VIEW intent; handleIntent reads its row and finishes with RESULT_OK.
 * Cancelling the search finishes at once, while dismissing it finishes after a 20 s timer.
 */
package com.garrobex.mobilegrid;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import java.util.Timer;
import java.util.TimerTask;

public class FindItemActivity extends MainBroadcastActivity{

    String strItemDBFile = "";
    /**
     * The initial table name is always overwritten in onCreate, with null when the extra is
     * absent.
     */
    String strTable = "mainFTS";
    String strUPCField = "";
    String strDescField = "";
    String strUPC = "";

    TimerTask taskDismiss = null;
    Timer timerDismiss = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        Intent startIntent = getIntent();

        strItemDBFile = startIntent.getStringExtra("com.garrobex.mobilegrid.db_name");
        strTable = startIntent.getStringExtra("com.garrobex.mobilegrid.db_table");
        strUPCField = startIntent.getStringExtra("com.garrobex.mobilegrid.field1_name");
        strDescField = startIntent.getStringExtra("com.garrobex.mobilegrid.field2_name");

        setContentView(R.layout.find_item);

        // Any exit without a chosen suggestion reports RESULT_CANCELED to the caller.
        this.setResult(Activity.RESULT_CANCELED);

        this.setDefaultKeyMode(3);

        setupSearchManager();
        // Opens the search box immediately, so the search UI is the screen's main content.
        onSearchRequested();

    }

    @Override
    protected void onNewIntent(Intent intent)  {
        // Keeps getIntent returning the newest intent instead of the launch intent.
        setIntent(intent);
        handleIntent(intent);
    }

    private void handleIntent(Intent intent) {
        String strDescription = "";
        String strUPC = "";
        // A typed query is only logged; no result is set and the screen stays open.
        if(Intent.ACTION_SEARCH.equals(intent.getAction())){
            // handles a typed search query
            String query = intent.getStringExtra(SearchManager.QUERY);
            MobileGrid.gLogger.putt("Search query: %s\n", query);
        }
        else if(Intent.ACTION_VIEW.equals(intent.getAction())) {

            Uri data = intent.getData();
            // Cancels a pending dismiss timer so it cannot finish the screen while the choice is
            // handled.
            stopDismissTimer();
            // handles a click on a search suggestion and returns it to the caller
            MobileGrid.gLogger.putt("last path segment\n", data.getLastPathSegment());
            Cursor cursor = managedQuery(data, null, null, null,null);
            cursor.moveToFirst();
            // The description and UPC are read from the suggestion columns; a missing column
            // leaves the value as an empty string.
            int idxDesc = cursor.getColumnIndex("suggest_text_1");
            int idxUPC = cursor.getColumnIndex("suggest_text_2");
            if(idxDesc != -1)
            {
                strDescription = cursor.getString(idxDesc);
            }
            if(idxUPC != -1)
            {
                strUPC = cursor.getString(idxUPC);
            }

            MobileGrid.gLogger.putt("Found description: %s\n", strDescription);
            MobileGrid.gLogger.putt("Found UPC: %s\n", strUPC);

            Intent returnIntent = new Intent();
            returnIntent.putExtra("com.garrobex.mobilegrid.upc", strUPC);
            returnIntent.putExtra("com.garrobex.mobilegrid.description", strDescription);

            setResult(Activity.RESULT_OK,returnIntent);
            finish();
        }
    }

    protected void setupSearchManager() {

        // set up source for searchable dataProvider
        DataProvider.m_strDatabase = MobileGridApp.DB_PATH + "/" + strItemDBFile;
        DataProvider.m_strTable = strTable;
        DataProvider.m_strDescField = strDescField;
        DataProvider.m_strUPCField = strUPCField;

        MobileGrid.gLogger.putt("Description field: %s\n", DataProvider.m_strDescField);
        MobileGrid.gLogger.putt("Description UPC: %s\n", DataProvider.m_strUPCField);

        // The launch intent goes through the same handler, so a launch with ACTION_VIEW returns a
        // result immediately.
        handleIntent(getIntent());

        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        searchManager.setOnDismissListener(new SearchManager.OnDismissListener() {

            @Override
            public void onDismiss() {
                // Closing the search box without choosing anything finishes the screen after a
                // delay. The delay is given in seconds, so 20 means 20 seconds.
                startDismissTimer(20);
            }
        });
        searchManager.setOnCancelListener(new SearchManager.OnCancelListener(){

            @Override
            public void onCancel() {
                MobileGrid.gLogger.putt("search canceled\n");
                // Cancel finishes immediately and stops any delay started by an earlier dismiss.
                stopDismissTimer();
                FindItemActivity.this.finish();
            }

        });
    }

    private void startDismissTimer(int iSeconds){
        taskDismiss = new TimerTask(){
            @Override
            public void run() {
                stopDismissTimer();
                FindItemActivity.this.finish();
            }
        };
        timerDismiss = new Timer();
        // iSeconds * 1000L is computed as long, so 20 gives 20000 ms; the task cancels the timer
        // on its first run, so the 10000 ms period never fires.
        timerDismiss.scheduleAtFixedRate(taskDismiss, iSeconds * 1000L, 10000);
    }

    private void stopDismissTimer(){

        if(taskDismiss!= null){
            taskDismiss.cancel();
        }
        if(timerDismiss != null){
            timerDismiss.cancel();
            // purge drops the cancelled task from the timer's queue.
            timerDismiss.purge();
        }

    }
}
