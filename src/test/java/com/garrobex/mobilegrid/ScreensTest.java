/*
 * Opens each secondary screen of MobileGrid under Robolectric the way the app opens it: through a
 * handler message, startActivityForResult, a menu item or a scan. It then works the screen's views
 * and checks where the answer lands, whether in grid cells, the profile engine's variables, SQLite
 * rows or saved image files. A typical path runs the trigger, then calls opened to pop the started
 * intent and build the screen, type to fill fields, tapToClose to click a button and tear the
 * screen down, and returned to feed the result back to MobileGrid. The order matters because
 * opened consumes the next intent recorded by the activity shadow, and returned reads the result
 * the screen set before closing. Each test starts its own MobileGrid through AppLauncher.start,
 * and database writes the SQLite files a screen queries before that screen opens.
 */
package com.garrobex.mobilegrid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** The screens the app opens: each opened as the app opens it, used as a user would, its answer landing where the app puts it. */
@RunWith(HostRunner.class)
public class ScreensTest {

    /** The screen the app just started, built from the intent it started. */
    private static <T extends Activity> ActivityController<T> opened(MobileGrid activity, Class<T> cls) {
        // getNextStartedActivity removes the oldest intent recorded by the shadow, so each started
        // screen can be opened once; with none recorded it returns null and the getComponent call
        // fails with a NullPointerException.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // Fails the test if the app started a different screen than the one expected, before
        // anything is built from the intent.
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        // Building from the app's own intent gives the screen the same extras the app put in;
        // setup takes it through create, start and resume and makes it visible, so its views can
        // be found at once.
        return Robolectric.buildActivity(cls, intent).setup();
    }

    /** Taps a button that ends the screen; Android then takes the screen away. */
    private static void tapToClose(ActivityController<? extends Activity> screen, String label) {
        java.util.ArrayList<android.view.View> found = new java.util.ArrayList<>();
        // The text search matches any view whose text contains the label, ignoring case, so "OK"
        // could also hit "Book"; the loop then clicks only Buttons whose text equals the label
        // exactly, and clicks each one if several match. With no match nothing is clicked and the
        // screen is still torn down.
        screen.get().getWindow().getDecorView().findViewsWithText(found, label, android.view.View.FIND_VIEWS_WITH_TEXT);
        for (android.view.View view : found)
            if (view instanceof android.widget.Button && ((android.widget.Button) view).getText().toString().equals(label))
                view.performClick();
        // The lifecycle is driven to destroy by hand so the screen's pause, stop and destroy code
        // runs; the result set before finishing stays readable on the shadow afterwards, which
        // returned relies on.
        screen.pause().stop().destroy();
    }

    /** Hands the result a finished screen set back to MobileGrid, as Android does on return. */
    private static void returned(MobileGrid activity, Activity screen, int requestCode) {
        // Reads the result code and intent the screen passed to setResult; the request code given
        // must be the one the screen was started with, e.g. 28 for the text prompts started by
        // promptText.
        activity.onActivityResult(requestCode, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        // Lets the app run 100 ms of frames so work posted while handling the result is done
        // before a test asserts.
        AppLauncher.showFrames(activity, 100);
    }

    /** The grid's columns as a profile's GIH set columns action sets them (message 11). */
    private static void columns(MobileGrid activity, String quoted) {
        // The column list travels as the message's obj, quoted and comma-separated;
        // "\"Item\",\"UID\"" gives two columns, which the tests read back as indexes 1 and 2 in
        // that order.
        Message msg = activity.handler.obtainMessage(11, quoted);
        msg.setData(new Bundle());
        // The data bundle is filled before sendToTarget so the message is complete when queued;
        // every caller here uses slot -1.
        msg.getData().putInt("grid_slot", -1);
        msg.sendToTarget();
        AppLauncher.showFrames(activity, 100);
    }

    /** A small PNG picture in that file. */
    private static void picture(java.io.File file) throws java.io.IOException {
        // The folder must already exist, or FileOutputStream throws FileNotFoundException;
        // try-with-resources closes the stream so the file is complete before the app reads it.
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(file)) {
            // A blank 4 by 4 ARGB bitmap written as PNG, for which the quality of 100 is ignored.
            android.graphics.Bitmap.createBitmap(4, 4, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /**
     * Sets the text straight on the EditText with that id, which fires the field's TextWatchers;
     * the find screens below filter their lists this way. A wrong id gives a NullPointerException,
     * and a view of another type gives a ClassCastException.
     */
    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /** The quantity prompt as the handler's message 15 opens it (upc, description). */
    private static ActivityController<QuantityActivity> askQuantity(MobileGrid activity) {
        // Message 15 carries no obj; the item travels in the data bundle under package-prefixed
        // keys, upc "012345" and description "Widget".
        Message msg = activity.handler.obtainMessage(15);
        Bundle data = new Bundle();
        data.putString("com.garrobex.mobilegrid.upc", "012345");
        data.putString("com.garrobex.mobilegrid.description", "Widget");
        msg.setData(data);
        msg.sendToTarget();
        // The handler gets 100 ms first, so the prompt it starts is recorded before opened looks
        // for it.
        AppLauncher.showFrames(activity, 100);
        return opened(activity, QuantityActivity.class);
    }

    /**
     * With a profile in use, the quantity typed reaches the engine as prompt_num; no returned call
     * is made, so the value is expected to arrive with only the screen closed and frames run.
     */
    @Test
    public void quantityTypedGoesToTheProfileAsPromptNum() throws Exception {
        MobileGrid activity = AppLauncher.start().get();
        activity.m_bUseMgap = true;   // a profile's quantity prompt: the answer is its prompt_num
        ActivityController<QuantityActivity> qty = askQuantity(activity);
        type(qty.get(), R.id.editQty, "5");
        tapToClose(qty, "OK");
        AppLauncher.showFrames(activity, 100);
        assertEquals("5", activity.m_MgapEngine.getVariable("prompt_num"));
    }

    @Test
    public void cancelledPromptLeavesTheGridUnchanged() throws Exception {
        MobileGrid activity = AppLauncher.start().get();
        activity.bEnableOIH = true;   // descriptions mode: an answered quantity fills a row
        // The row count is taken before the prompt so the check holds whatever number of rows a
        // new grid starts with; the first row's cell must also stay empty after Cancel even though
        // "5" was typed.
        int rows = activity.m_Grid.getRowCount();
        ActivityController<QuantityActivity> qty = askQuantity(activity);
        type(qty.get(), R.id.editQty, "5");
        tapToClose(qty, "Cancel");
        AppLauncher.showFrames(activity, 100);
        assertEquals(rows, activity.m_Grid.getRowCount());
        assertEquals("", activity.m_Grid.getRow(1)[1]);
    }

    /** A profile's text prompt, started as its action starts it (REQUEST_SHOW_TEXT). */
    private static <T extends Activity> ActivityController<T> promptText(MobileGrid activity, Class<T> cls, Intent intent) {
        // setClass replaces any component on the caller's intent and returns it, so each test's
        // own extras, buttons or back_color, ride along with the prompt text; request code 28 is
        // what returned is given in both tests using it.
        activity.startActivityForResult(intent.setClass(activity, cls)
                .putExtra("com.garrobex.mobilegrid.prompt", "Lot number?"), 28);
        return opened(activity, cls);
    }

    /**
     * Covers both outputs of the text prompt: prompt_text gets the typed "L-77", and
     * prompt_text_button gets the label of the button tapped, "Skip", one of the two passed in the
     * buttons extra.
     */
    @Test
    public void textTypedInThePromptBecomesThePromptText() throws Exception {
        MobileGrid activity = AppLauncher.start().get();
        activity.m_bUseMgap = true;
        ActivityController<PromptTextActivity> prompt = promptText(activity, PromptTextActivity.class,
                new Intent().putExtra("com.garrobex.mobilegrid.buttons", new String[] {"Save", "Skip"}));
        type(prompt.get(), R.id.editText, "L-77");
        tapToClose(prompt, "Skip");
        returned(activity, prompt.get(), 28);
        assertEquals("L-77", activity.m_MgapEngine.getVariable("prompt_text"));
        assertEquals("Skip", activity.m_MgapEngine.getVariable("prompt_text_button"));
    }

    @Test
    public void scanWhileTheColouredPromptIsOpenFillsItAsScannedText() throws Exception {
        MobileGrid activity = AppLauncher.start().get();
        activity.m_bUseMgap = true;
        activity.m_MgapEngine.start();   // a profile is running and waits on its prompt
        ActivityController<PromptColoredActivity> prompt = promptText(activity, PromptColoredActivity.class,
                new Intent().putExtra("com.garrobex.mobilegrid.back_color", "#FFEE00"));
        // The scan is fed to MobileGrid, not to the prompt, so the test checks it is passed on to
        // the open prompt; "b7" comes back as "B7", and prompt_text_manual "0" marks the text as
        // scanned rather than typed.
        AppLauncher.typeScan(activity, "b7");
        AppLauncher.showFrames(activity, 100);
        tapToClose(prompt, "OK");
        returned(activity, prompt.get(), 28);
        // The engine is stopped only after the result is handed back, so it is still running while
        // the prompt's answer arrives.
        activity.m_MgapEngine.stop();
        assertEquals("B7", activity.m_MgapEngine.getVariable("prompt_text"));
        assertEquals("0", activity.m_MgapEngine.getVariable("prompt_text_manual"));
    }

    /** A database in the app's database folder, as a download leaves it. */
    static void database(String name, String... sql) {
        // mkdirs creates the folder on first use and returns false if it already exists, which is
        // ignored.
        new java.io.File(MobileGridApp.DB_PATH).mkdirs();
        // openOrCreateDatabase creates the file when missing, and statements run in the order
        // given, so each CREATE TABLE precedes its INSERTs; try-with-resources closes the database
        // so its rows are on disk before a screen opens the file.
        try (android.database.sqlite.SQLiteDatabase db = android.database.sqlite.SQLiteDatabase.openOrCreateDatabase(
                new java.io.File(MobileGridApp.DB_PATH, name), null)) {
            for (String statement : sql)
                db.execSQL(statement);
        }
    }

    @Test
    public void idFoundInThePromptGivesItsNameToTheProfile() throws Exception {
        MobileGrid activity = AppLauncher.start().get();
        activity.m_bUseMgap = true;
        // One staff row, in which emp_id 'E12' maps to full_name 'Ann Lee'; the prompt is told
        // which columns hold the id and the name.
        database("staff.sql", "CREATE TABLE emp (emp_id TEXT, full_name TEXT)", "INSERT INTO emp VALUES ('E12', 'Ann Lee')");
        // The name is expected in the engine variable named after the name column, full_name, and
        // the variable named by result_var, found, is expected to be "1" when the typed id
        // matches; request code 29 is handed back below.
        activity.startActivityForResult(new Intent(activity, PromptTextFindActivity.class)
                .putExtra("database", "staff.sql").putExtra("table", "emp").putExtra("employee_id_column", "emp_id")
                .putExtra("student_name_column", "full_name").putExtra("result_var", "found"), 29);
        ActivityController<PromptTextFindActivity> prompt = opened(activity, PromptTextFindActivity.class);
        type(prompt.get(), R.id.editText, "E12");
        tapToClose(prompt, "OK");
        returned(activity, prompt.get(), 29);
        assertEquals("Ann Lee", activity.m_MgapEngine.getVariable("full_name"));
        assertEquals("1", activity.m_MgapEngine.getVariable("found"));
    }

    @Test
    public void scaleValueAcceptedBecomesTheProfilesNumber() throws Exception {
        MobileGrid activity = AppLauncher.start().get();
        activity.m_bUseMgap = true;
        // The value arrives as obj with a leading space, " 2.50", and is expected back as "2.50";
        // tapping OK without typing accepts it, and the result is returned with request code 49.
        activity.handler.obtainMessage(MobileGrid.MESSAGE_PROMPT_SCALE_VALUE, " 2.50").sendToTarget();
        AppLauncher.showFrames(activity, 100);
        ActivityController<PromptScaleValueActivity> scale = opened(activity, PromptScaleValueActivity.class);
        tapToClose(scale, "OK");
        returned(activity, scale.get(), 49);
        assertEquals("2.50", activity.m_MgapEngine.getVariable("prompt_num"));
    }

    @Test
    public void itemAndTagScannedInTheAssociationPromptLandAsOneRow() throws Exception {
        MobileGrid activity = AppLauncher.start().get();
        activity.m_bUseMgap = true;
        columns(activity, "\"Item\",\"UID\"");
        activity.m_MgapEngine.start();
        // Started with startActivity, not for a result, so there is no returned call; the row is
        // written while the screen is open, through the Associate button.
        activity.startActivity(new Intent(activity, PromptAssociationUIDActivity.class));
        ActivityController<PromptAssociationUIDActivity> prompt = opened(activity, PromptAssociationUIDActivity.class);
        // Both scans go to MobileGrid while the prompt is open; "box9" lands as "BOX9" and
        // "e2801160" as "E2801160", in indexes 1 and 2 of the first row.
        AppLauncher.typeScan(activity, "box9");
        AppLauncher.typeScan(activity, "e2801160");
        AppLauncher.showFrames(activity, 100);
        prompt.get().findViewById(R.id.buttonAssociate).performClick();
        AppLauncher.showFrames(activity, 100);
        tapToClose(prompt, "Done");
        activity.m_MgapEngine.stop();
        assertEquals("BOX9", activity.m_Grid.getRow(1)[1]);
        assertEquals("E2801160", activity.m_Grid.getRow(1)[2]);
    }

    @Test
    public void siteTappedForAnAttendeeLandsInItsRow() throws Exception {
        MobileGrid activity = AppLauncher.start().get();
        // Four columns, read by position from 1, so Badge is index 1 and Site is index 4.
        columns(activity, "\"Badge\",\"In\",\"Out\",\"Site\"");
        // The two scans fill rows 1 and 2; "c3" becomes "C3", so the message's item matches the
        // second row.
        AppLauncher.typeScan(activity, "a7");
        AppLauncher.typeScan(activity, "c3");
        Message msg = activity.handler.obtainMessage(MobileGrid.MESSAGE_GIH_TIME_CLOCK1);   // as the time clock action sends it
        Bundle data = new Bundle();
        data.putString("item", "C3");
        data.putString("barcode_column", "Badge");
        data.putString("checkin_column", "In");
        data.putString("checkout_column", "Out");
        data.putString("gih_site_column", "Site");
        // The sites the screen lists; the click below picks position 1, "South".
        data.putStringArray("db_site_data", new String[] {"North", "South"});
        data.putInt("grid_slot", -1);
        msg.setData(data);
        msg.sendToTarget();
        AppLauncher.showFrames(activity, 100);
        ActivityController<AttendeeItemInfoActivity> info = opened(activity, AttendeeItemInfoActivity.class);
        ListView sites = info.get().findViewById(R.id.listSites);
        // performItemClick with position 1, id 1 and no view; the screen is then destroyed without
        // a button or returned call, so the site is expected in the grid from the click alone, at
        // row 2 index 4.
        sites.performItemClick(null, 1, 1);
        info.pause().stop().destroy();
        AppLauncher.showFrames(activity, 100);
        assertEquals("C3", activity.m_Grid.getRow(2)[1]);
        assertEquals("South", activity.m_Grid.getRow(2)[4]);
    }

    @Test
    public void ticketScannedChecksInAndShowsItsInfo() throws Exception {
        MobileGrid activity = AppLauncher.start().get();
        // The item database has both an FTS3 virtual table mainFTS and a plain table main holding
        // the same row; the checkin column holds the text 'NULL', not SQL NULL.
        database("tickets.sql", "CREATE VIRTUAL TABLE mainFTS USING fts3(code, name, checkin, pic)",
                "INSERT INTO mainFTS VALUES ('T5', 'Bo Ray', 'NULL', 'bo.png')", "CREATE TABLE main (code, name, checkin, pic)",
                "INSERT INTO main VALUES ('T5', 'Bo Ray', 'NULL', 'bo.png')");
        columns(activity, "\"Code\",\"Time\",\"Name\"");
        // the ticket's picture, where the image download keeps it
        picture(new java.io.File(HashImageTool.getOutputFolderForFile("bo.png"), "bo.png"));
        // the attendee settings as a user sets them
        activity.bEnableTicket = true;
        activity.strTicketDBFile = "tickets.sql";
        activity.strTicketUPCField = "code";
        activity.strTicketNameField = "name";
        activity.strCheckingField = "checkin";
        activity.strImageField = "pic";
        activity.updateTicketDB();
        // The scan alone opens the item screen; the lowercase "t5" matches the code 'T5'.
        AppLauncher.typeScan(activity, "t5");
        ActivityController<ItemInfoActivity> info = opened(activity, ItemInfoActivity.class);
        // The status reads "Checked in", the picture from bo.png is visible, and the info text
        // lists the name field as "name: Bo Ray".
        assertEquals("Checked in", ((TextView) info.get().findViewById(R.id.textStatus)).getText().toString());
        assertEquals(android.view.View.VISIBLE, info.get().findViewById(R.id.imageItem).getVisibility());
        assertTrue(((TextView) info.get().findViewById(R.id.textInfo)).getText().toString().contains("name: Bo Ray"));
        info.pause().stop().destroy();
        // Code lands at index 1 and Name at index 3, following the column order set above; the
        // Time column at index 2 is not checked.
        assertEquals("T5", activity.m_Grid.getRow(1)[1]);
        assertEquals("Bo Ray", activity.m_Grid.getRow(1)[3]);
    }

    @Test
    public void cachedSignatureGoesIntoTheCellAndIsShownForItsTime() throws Exception {
        MobileGrid activity = AppLauncher.start().get();
        AppLauncher.typeScan(activity, "r1");
        // The folder is created first because picture writes into it without creating it.
        new java.io.File(MobileGridApp.MEDIA_PIC_TAKEN_PATH).mkdirs();
        picture(new java.io.File(MobileGridApp.MEDIA_PIC_TAKEN_PATH, "sig1.png"));
        // Message 10 gives the base name sig1 and format png, so the cell is expected to hold
        // sig1.png; with use_cached_picture the existing file is expected to be shown in
        // ItemViewActivity instead of a pad to draw on.
        Message msg = activity.handler.obtainMessage(10);   // as the signature action sends it
        Bundle data = new Bundle();
        data.putString("data", "sig1");
        data.putString("format", "png");
        data.putBoolean("use_cached_picture", true);
        data.putInt("display_cached_picture_timeout", 2);
        data.putInt("col", 1);
        msg.setData(data);
        msg.sendToTarget();
        AppLauncher.showFrames(activity, 100);
        ActivityController<ItemViewActivity> view = opened(activity, ItemViewActivity.class);
        assertTrue(((android.widget.ImageView) view.get().findViewById(R.id.imageItem)).getDrawable() != null);
        assertEquals("sig1.png", activity.m_Grid.getImage(0, 1));
        // 2100 ms of frames passes the 2-second timeout given above, after which the view screen
        // is expected to be finishing.
        AppLauncher.showFrames(view.get(), 2100);
        assertTrue(view.get().isFinishing());
        view.pause().stop().destroy();
    }

    @Test
    public void itemTheAuditDidNotFindIsAddedAndAskedForItsQuantity() throws Exception {
        MobileGrid activity = AppLauncher.start().get();
        columns(activity, "\"UPC\",\"Description\"");
        // Both tables are empty, so the scanned item is not found and the audit screen opens.
        database("items.sql", "CREATE VIRTUAL TABLE mainFTS USING fts3(UPC, Description)", "CREATE TABLE main (UPC, Description)");
        activity.bAuditOrAddMode = true;   // the Descriptions settings: audit/add mode on this item database
        activity.sqlHelper = new SQLiteHelper(MobileGridApp.DB_PATH + "/items.sql", false, true);
        activity.strUPCField = "UPC";
        activity.strDescField = "Description";
        AppLauncher.typeScan(activity, "n1");
        ActivityController<AuditItemInfoActivity> audit = opened(activity, AuditItemInfoActivity.class);
        ((EditText) audit.get().findViewById(R.id.layoutFields).findViewWithTag("Description")).setText("Nut");
        // The Add button returns the edited fields, handed back with request code 34.
        tapToClose(audit, "Add");
        returned(activity, audit.get(), 34);
        // opened already popped the audit screen's intent, so the next recorded start is the
        // quantity prompt, whose description extra is expected to be the typed "Nut".
        assertEquals("Nut", shadowOf(activity).getNextStartedActivity().getStringExtra("com.garrobex.mobilegrid.description"));
        // The new row is expected in main under the scanned code upper-cased, 'N1'.
        assertEquals("Nut", activity.sqlHelper.select("main", "Description", "UPC = 'N1'", false).get(0)[0]);
    }

    @Test
    public void addressPickedFromTheDatabaseColumnsGoesToTheProfile() throws Exception {
        MobileGrid activity = AppLauncher.start().get();
        // Two customers in the same city; only C2's street contains "oak".
        database("customers.sql", "CREATE TABLE cust (cid TEXT, city TEXT, street TEXT, num TEXT)",
                "INSERT INTO cust VALUES ('C1', 'Oslo', 'Elm St', '4')", "INSERT INTO cust VALUES ('C2', 'Oslo', 'Oak St', '9')");
        activity.startAutoCompleteDBColumnAvtivity("Customer", "customers.sql", "cust",
                new String[] {"city", "street", "num"}, "cid", "customer_id");   // as the profile's action starts it
        ActivityController<AutoCompleteDBColumnActivity> find = opened(activity, AutoCompleteDBColumnActivity.class);
        type(find.get(), R.id.editFind, "oak");
        ListView matches = find.get().findViewById(R.id.listMatches);
        // A match shows the three display columns joined by single spaces in the order given,
        // city, street then num; lowercase "oak" still matches "Oak St". Only the first entry is
        // checked.
        assertEquals("Oslo Oak St 9", matches.getAdapter().getItem(0));
        matches.performItemClick(null, 0, 0);
        find.pause().stop().destroy();
        // Request code 47; the chosen row's cid, "C2", is expected in the customer_id variable.
        returned(activity, find.get(), 47);
        assertEquals("C2", activity.m_MgapEngine.getVariable("customer_id"));
    }

    @Test
    public void signatureDrawnIsSavedAndGoesIntoTheCell() throws Exception {
        MobileGrid activity = AppLauncher.start().get();
        AppLauncher.typeScan(activity, "r2");
        // Without use_cached_picture, message 10 opens the signature pad, and the confirmation
        // text is passed along.
        Message msg = activity.handler.obtainMessage(10);   // as the signature action sends it
        Bundle data = new Bundle();
        data.putString("data", "sig2");
        data.putString("format", "png");
        data.putString("confirmation", "I received the goods");
        data.putInt("col", 1);
        msg.setData(data);
        msg.sendToTarget();
        AppLauncher.showFrames(activity, 100);
        ActivityController<SignatureViewActivity> sign = opened(activity, SignatureViewActivity.class);
        // The drawing surface is the first child of layoutPad.
        android.view.View pad = ((android.view.ViewGroup) sign.get().findViewById(R.id.layoutPad)).getChildAt(0);
        // One stroke: down at (20, 30), a move to (120, 90) at 10 ms, and up at (200, 60) at 20
        // ms; MotionEvent.obtain takes down time, event time, action, x, y and meta state.
        pad.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 20, 30, 0));
        pad.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 10, android.view.MotionEvent.ACTION_MOVE, 120, 90, 0));
        pad.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 20, android.view.MotionEvent.ACTION_UP, 200, 60, 0));
        tapToClose(sign, "Save");
        returned(activity, sign.get(), 24);
        // Save returns with request code 24, and the cell holds sig2.png, named from the data and
        // format values.
        assertEquals("sig2.png", activity.m_Grid.getImage(0, 1));
        android.graphics.Bitmap saved = android.graphics.BitmapFactory.decodeFile(MobileGridApp.MEDIA_PIC_TAKEN_PATH + "/sig2.png");
        // The stroke's right-most point is at x 200, and the saved picture is expected to be
        // exactly 200 pixels wide.
        assertEquals(200, saved.getWidth());
    }

    @Test
    public void scanWhileTheBrowserIsOpenIsTypedIntoThePage() throws Exception {
        MobileGrid activity = AppLauncher.start().get();
        activity.onOptionsItemSelected(new org.robolectric.fakes.RoboMenuItem(R.id.btnBrowser));
        ActivityController<BrowserActivity> browser = opened(activity, BrowserActivity.class);
        // The scan makes MobileGrid start the browser again, and that intent is delivered to the
        // already open browser through newIntent.
        AppLauncher.typeScan(activity, "x1");
        browser.newIntent(shadowOf(activity).getNextStartedActivity());
        android.webkit.WebView page = browser.get().findViewById(R.id.webView);
        // The screen is destroyed before the asserts; the WebView shadow still holds the last
        // script it evaluated.
        browser.pause().stop().destroy();
        // The page is expected to have run script that sets a value to "X1", while the grid's
        // first row stays empty.
        assertTrue(shadowOf(page).getLastEvaluatedJavascript().contains("e.value=\"X1\""));
        assertEquals("", activity.m_Grid.getRow(1)[1]);
    }

    @Test
    public void messageTypedIsSentToTheConnectedScanner() throws Exception {
        MobileGrid activity = AppLauncher.start().get();
        // a scanner found and connected as in ScannerToGridTest
        android.bluetooth.BluetoothAdapter.getDefaultAdapter().enable();
        android.bluetooth.BluetoothDevice scanner = org.robolectric.shadows.ShadowBluetoothDevice.newInstance("00:11:22:33:44:09");
        com.garrobex.serialdevicemanager.devicemanager.SdmHandler sdm = com.garrobex.serialdevicemanager.devicemanager.SdmSingleton.getInstance();
        // The callback's methods are left empty; the test drives discovery with the broadcasts
        // below.
        sdm.startDiscoverBluetooth(activity, new com.garrobex.serialdevicemanager.devicemanager.iSdmCallbackDiscoverBluetooth() {
            public void onFoundBluetoothDevice(android.bluetooth.BluetoothDevice device, int rssi) { }
            public void onScanBluetoothFinished() { }
            public void onErrorBluetoothDiscover(String message) { }
        });
        // ACTION_FOUND delivers the device with an RSSI of -60, cast to short because EXTRA_RSSI
        // is a short extra; DISCOVERY_FINISHED then ends the scan.
        activity.sendBroadcast(new Intent(android.bluetooth.BluetoothDevice.ACTION_FOUND)
                .putExtra(android.bluetooth.BluetoothDevice.EXTRA_DEVICE, scanner).putExtra(android.bluetooth.BluetoothDevice.EXTRA_RSSI, (short) -60));
        activity.sendBroadcast(new Intent(android.bluetooth.BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
        AppLauncher.showFrames(activity, 100);
        assertEquals(0, sdm.connect("00:11:22:33:44:09", "Scanfob 2006", 0));
        // Polls up to 300 times with 16 ms of frames each, about 4.8 seconds, until MobileGrid
        // lists the device as connected; if it never does, the loop just ends and the final assert
        // fails.
        for (int i = 0; i < 300 && activity.mConnectedDevices.get("00:11:22:33:44:09") == null; i++)
            AppLauncher.showFrames(activity, 16);
        // The socket for the serial port profile UUID, whose output sink is read to see what was
        // written to the scanner.
        android.bluetooth.BluetoothSocket socket = scanner.createRfcommSocketToServiceRecord(com.garrobex.bluetoothlib.BluetoothThread.SPP_UUID);

        activity.onOptionsItemSelected(new org.robolectric.fakes.RoboMenuItem(R.id.btnMsg));
        ActivityController<SendMessageActivity> message = opened(activity, SendMessageActivity.class);
        type(message.get(), R.id.editMessage, "BEEP");
        tapToClose(message, "Send");
        // Send returns with request code 4, and 200 more ms let the message be written.
        returned(activity, message.get(), 4);
        AppLauncher.showFrames(activity, 200);
        java.io.InputStream sent = shadowOf(socket).getOutputStreamSink();
        // Reads in one go only the bytes already available.
        byte[] bytes = new byte[sent.available()];
        sent.read(bytes);
        // Disconnects before the assert so the connection is closed whether or not the check
        // passes.
        sdm.disconnect("00:11:22:33:44:09");
        assertTrue(new String(bytes).contains("BEEP"));
    }

    @Test
    public void addressFoundByStreetGoesToTheProfilesRow() throws Exception {
        MobileGrid activity = AppLauncher.start().get();
        database("addr.sql", "CREATE TABLE cust (SCAN TEXT, BLDG TEXT, ST_NAME TEXT)",
                "INSERT INTO cust VALUES ('S1', '12', 'Elm St')", "INSERT INTO cust VALUES ('S2', '40', 'Oak Ave')");
        // With use_location false, the search uses the street field only.
        Message msg = activity.handler.obtainMessage(32);   // as the nearest-address action sends it
        Bundle data = new Bundle();
        data.putString("database", "addr.sql");
        data.putString("table", "cust");
        data.putString("street_field", "ST_NAME");
        data.putString("use_columns", "SCAN,BLDG,ST_NAME");
        data.putBoolean("use_location", false);
        msg.setData(data);
        msg.sendToTarget();
        AppLauncher.showFrames(activity, 100);
        ActivityController<SelectAddressActivity> select = opened(activity, SelectAddressActivity.class);
        // Typing "oak" keeps one of the two rows, Oak Ave.
        type(select.get(), R.id.editFind, "oak");
        ListView addresses = select.get().findViewById(R.id.address_list);
        assertEquals(1, addresses.getAdapter().getCount());
        addresses.performItemClick(null, 0, 0);
        select.pause().stop().destroy();
        returned(activity, select.get(), 35);
        // The chosen row lands in BaseAction.m_hmDbRow, a static map keyed by column name, holding
        // SCAN "S2" and ST_NAME "Oak Ave"; request code 35 was handed back first.
        assertEquals("S2", com.garrobex.mobilegrid.mgap.BaseAction.m_hmDbRow.get("SCAN"));
        assertEquals("Oak Ave", com.garrobex.mobilegrid.mgap.BaseAction.m_hmDbRow.get("ST_NAME"));
    }

    @Test
    public void nearbyAddressesAreFoundOnACommaDecimalDevice() throws Exception {
        // The default locale is JVM-wide, so it is saved here and restored in the finally block
        // for later tests.
        java.util.Locale before = java.util.Locale.getDefault();
        java.util.Locale.setDefault(java.util.Locale.GERMANY);   // the phone set to German
        try {
            MobileGrid activity = AppLauncher.start().get();
            // The column "ST_#" needs double quotes in SQL, and is quoted the same way in
            // use_columns below.
            database("near.sql", "CREATE TABLE cust (SCAN TEXT, \"ST_#\" TEXT, ST_NAME TEXT, SUITE TEXT, lat TEXT, lon TEXT)",
                    "INSERT INTO cust VALUES ('S1', '12', 'Elm St', '', '48.8584', '2.2945')");
            android.location.Location here = new android.location.Location(android.location.LocationManager.GPS_PROVIDER);
            here.setLatitude(48.8584);
            here.setLongitude(2.2945);
            org.robolectric.shadows.ShadowLocationManager fixes = shadowOf((android.location.LocationManager) activity.getSystemService(android.content.Context.LOCATION_SERVICE));
            // Both GPS and network report the same fix as the row's lat and lon, so the row sits
            // at the device's own position.
            fixes.setLastKnownLocation(android.location.LocationManager.GPS_PROVIDER, here);
            fixes.setLastKnownLocation(android.location.LocationManager.NETWORK_PROVIDER, here);
            Message msg = activity.handler.obtainMessage(32);   // as the nearest-address action sends it
            Bundle data = new Bundle();
            data.putString("database", "near.sql");
            data.putString("table", "cust");
            data.putString("street_field", "ST_NAME");
            data.putString("lat_field", "lat");
            data.putString("lon_field", "lon");
            data.putString("use_columns", "SCAN,\"ST_#\",ST_NAME,SUITE,lat,lon");
            data.putInt("distance", 15);
            // With use_location true, the lat and lon fields and a distance of 15 around the
            // device take part in the search.
            data.putBoolean("use_location", true);
            msg.setData(data);
            msg.sendToTarget();
            AppLauncher.showFrames(activity, 100);
            ActivityController<SelectAddressActivity> select = opened(activity, SelectAddressActivity.class);
            // Setting empty text still fires the watchers, running the search with no street
            // filter.
            type(select.get(), R.id.editFind, "");
            ListView addresses = select.get().findViewById(R.id.address_list);
            // Under the German locale, Java's default number formatting writes a comma decimal
            // separator, e.g. 48,8584; the one row at the device's position is still expected in
            // the list.
            assertEquals(1, addresses.getAdapter().getCount());
            select.pause().stop().destroy();
        } finally {
            java.util.Locale.setDefault(before);
        }
    }

    @Test
    public void pictureTakenGoesIntoTheCell() throws Exception {
        MobileGrid activity = AppLauncher.start().get();
        AppLauncher.typeScan(activity, "r3");
        // the phone's camera app
        android.content.pm.ResolveInfo camera = new android.content.pm.ResolveInfo();
        camera.activityInfo = new android.content.pm.ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "com.example.camera.Capture";
        // Robolectric's package manager resolves no intent by default, so a camera activity is
        // registered for ACTION_IMAGE_CAPTURE.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE), camera);
        // Message 9 asks for a picture named with the suffix "shelf", 64 by 48, for column 1.
        Message msg = activity.handler.obtainMessage(9);   // as the image take action sends it
        Bundle data = new Bundle();
        data.putString("name_suffix", "shelf");
        data.putInt("width", 64);
        data.putInt("height", 48);
        data.putInt("col", 1);
        msg.setData(data);
        msg.sendToTarget();
        AppLauncher.showFrames(activity, 100);
        ActivityController<CameraViewActivity> view = opened(activity, CameraViewActivity.class);
        // The file name the camera screen was given; the test writes the picture under that name,
        // as the camera app would.
        String name = view.get().getIntent().getStringExtra("com.garrobex.mobilegrid.filename");
        assertEquals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, shadowOf(view.get()).getNextStartedActivityForResult().intent.getAction());
        new java.io.File(MobileGridApp.MEDIA_PIC_TAKEN_PATH).mkdirs();
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(new java.io.File(MobileGridApp.MEDIA_PIC_TAKEN_PATH, name))) {
            android.graphics.Bitmap.createBitmap(640, 480, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
        }
        // a camera writes its EXIF orientation into the picture
        android.media.ExifInterface exif = new android.media.ExifInterface(MobileGridApp.MEDIA_PIC_TAKEN_PATH + "/" + name);
        // EXIF orientation 1 is the normal orientation, so no rotation applies.
        exif.setAttribute(android.media.ExifInterface.TAG_ORIENTATION, "1");
        exif.saveAttributes();
        // Called directly on the camera screen with request code 1 and no data, once the picture
        // is already on disk.
        view.get().onActivityResult(1, Activity.RESULT_OK, null);   // the camera app has written the picture
        returned(activity, view.get(), 22);
        assertEquals(name, activity.m_Grid.getImage(0, 1));
        // The 640-wide picture is expected to be scaled to the requested width of 64; at the same
        // 4:3 ratio its height of 480 becomes 48, the requested height.
        assertEquals(64, android.graphics.BitmapFactory.decodeFile(MobileGridApp.MEDIA_PIC_TAKEN_PATH + "/" + name).getWidth());
    }

    @Test
    public void cameraBarcodeScanLandsInTheGrid() throws Exception {
        MobileGrid activity = AppLauncher.start().get();
        activity.onOptionsItemSelected(new org.robolectric.fakes.RoboMenuItem(R.id.bcscan));
        // The menu item starts the scanner for a result, and the recorded intent and request code
        // are taken from the shadow.
        org.robolectric.shadows.ShadowActivity.IntentForResult scan = shadowOf(activity).getNextStartedActivityForResult();
        // The started screen is CaptureActivity from the zxing-android-embedded library.
        assertEquals(com.journeyapps.barcodescanner.CaptureActivity.class.getName(), scan.intent.getComponent().getClassName());
        // the result the library's capture screen sets
        activity.onActivityResult(scan.requestCode, Activity.RESULT_OK, new Intent(com.google.zxing.client.android.Intents.Scan.ACTION)
                .putExtra(com.google.zxing.client.android.Intents.Scan.RESULT, "4006381333931")
                .putExtra(com.google.zxing.client.android.Intents.Scan.RESULT_FORMAT, "EAN_13"));
        AppLauncher.showFrames(activity, 100);
        // The request code passed back is the one MobileGrid used, expected to be 49374.
        assertEquals(49374, scan.requestCode);
        // The EAN-13 digits land unchanged in the first row.
        assertEquals("4006381333931", activity.m_Grid.getRow(1)[1]);
    }

    @Test
    public void videoPlaysUntilAPictureIsShown() throws Exception {
        MobileGrid activity = AppLauncher.start().get();
        // Message 21 carries the video path as obj, and the player is expected to load that path
        // as its URI.
        activity.handler.obtainMessage(21, "/sdcard/Media/Video/intro.mp4").sendToTarget();   // as the play video action sends it
        AppLauncher.showFrames(activity, 100);
        ActivityController<VideoPlayerActivity> player = opened(activity, VideoPlayerActivity.class);
        android.widget.VideoView video = player.get().findViewById(R.id.videoView);
        assertEquals("/sdcard/Media/Video/intro.mp4", shadowOf(video).getVideoURIString());
        // Message 22 with arg1 1 and a picture path; afterwards the player is expected to be
        // finishing.
        activity.handler.obtainMessage(22, 1, 0, "/sdcard/Media/Pictures/none.jpg").sendToTarget();
        AppLauncher.showFrames(activity, 100);
        assertTrue(player.get().isFinishing());
        // Destroyed by hand once the finish is confirmed.
        player.pause().stop().destroy();
    }
}
