/*
 * Drives the main grid screen end to end under Robolectric, as a user would. Each test starts the
 * app through AppLauncher and types scans. It then acts through context-menu items, drawer
 * entries, buttons or screens the grid starts, and checks the grid's rows, headers and colors.
 * Some tests also read the grid's SQLite file directly. The first scan always lands in row 1, and
 * index 1 of a row holds the scanned text. Several tests stop the activity without destroying it
 * and start a new one, to check what the grid saved. Two of them first drop a table from that
 * file, so the grid must open a file written without it.
 */
package com.garrobex.mobilegrid;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ListView;
import androidx.preference.PreferenceManager;
import com.google.android.material.navigation.NavigationView;
import java.io.File;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;

/** The grid's jobs, driven as a user drives the main screen: scans typed by a keyboard-wedge scanner. */
@RunWith(HostRunner.class)
public class GridJobsTest {

    /**
     * Returns the cell texts of one grid row; the tests read index 1, where the scanned text
     * lands.
     */
    private static String[] row(MobileGrid activity, int row) {
        return activity.m_Grid.getRow(row);
    }

    /**
     * Picks a drawer entry as a tap would, by passing the menu item found by id to the activity's
     * own handler. It then shows frames so the work the selection posts has run before the caller
     * asserts.
     */
    private static void drawer(MobileGrid activity, int id) {
        activity.onNavigationItemSelected(((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().findItem(id));
        AppLauncher.showFrames(activity, 300);
    }

    @Test
    public void scansLandAsRowsEachInItsOwnRow() throws Exception {
        MobileGrid activity = AppLauncher.start().get();
        AppLauncher.typeScan(activity, "abc123");
        AppLauncher.typeScan(activity, "77");
        assertEquals("ABC123", row(activity, 1)[1]);   // a wedge types the key labels
        assertEquals("77", row(activity, 2)[1]);       // the packet starts anew after ENTER
        assertEquals(3, activity.m_Grid.getRowCount()); // and an empty row waits for the next scan
    }

    @Test
    public void deleteRowFromContextMenuMarksOnlyThatRowDeleted() throws Exception {
        MobileGrid activity = AppLauncher.start().get();
        AppLauncher.typeScan(activity, "A1");
        AppLauncher.typeScan(activity, "B2");
        // Selection chooses the row the context menu acts on. Row 1 is A1, so deleting it moves B2
        // up to row 1.
        activity.m_Grid.setSelectedRow(1);
        activity.onContextItemSelected(new RoboMenuItem(R.id.delete_row));
        assertEquals("B2", row(activity, 1)[1]);
        // Two rows are left: B2 and the empty row waiting for the next scan, one fewer than the
        // three that two scans give.
        assertEquals(2, activity.m_Grid.getRowCount());
        // The grid's data file is named after the current list with .sql under MGAP_PATH. Reading
        // it directly checks what was stored, not only what the screen shows.
        File file = new File(MobileGridApp.MGAP_PATH, activity.m_Grid.getCurrentListname() + ".sql");
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READONLY);
             Cursor c = db.rawQuery("SELECT N, changes FROM changes ORDER BY N", null)) {
            // Ordered by N, the first changes row is A1's and the second is B2's. The deleted row
            // stays in the table with change code 2 rather than being removed.
            c.moveToFirst();
            assertEquals("2", c.getString(1));          // row A1: deleted
            c.moveToNext();
            assertNotEquals("2", c.getString(1));       // row B2 stays
        }
    }

    @Test
    public void formViewShowsTheRowAndItsNeighbour() throws Exception {
        MobileGrid activity = AppLauncher.start().get();
        AppLauncher.typeScan(activity, "A1");
        AppLauncher.typeScan(activity, "B2");
        // Row 2 is B2, the last scan. The form opens on it, and Prev steps back to A1 in row 1.
        activity.m_Grid.setSelectedRow(2);
        activity.onContextItemSelected(new RoboMenuItem(R.id.form_view));
        // The context item only records a started intent. The test builds FormViewActivity from
        // that intent, because Robolectric does not launch it by itself.
        Intent started = shadowOf(activity).getNextStartedActivity();
        FormViewActivity form = Robolectric.buildActivity(FormViewActivity.class, started).setup().get();
        String shown = AppLauncher.texts(form.getWindow().getDecorView());
        // Both the column header Scan and the cell value B2 must be on the form.
        assertTrue(shown, shown.contains("[Scan]") && shown.contains("[B2]"));
        form.findViewById(R.id.buttonPrev).performClick();
        AppLauncher.showFrames(form, 100);
        assertTrue(AppLauncher.texts(form.getWindow().getDecorView()).contains("[A1]"));
    }

    @Test
    public void formViewOfARowWithAMissingPictureShowsItsText() throws Exception {
        MobileGrid activity = AppLauncher.start().get();
        AppLauncher.typeScan(activity, "A1");
        activity.m_Grid.setImage(0, 1, "gone.jpg");   // the picture file was removed
        activity.m_Grid.setSelectedRow(1);
        // The row names an image file that does not exist; the form must still open and show the
        // row's text.
        activity.onContextItemSelected(new RoboMenuItem(R.id.form_view));
        Intent started = shadowOf(activity).getNextStartedActivity();
        FormViewActivity form = Robolectric.buildActivity(FormViewActivity.class, started).setup().get();
        AppLauncher.showFrames(form, 100);
        assertTrue(AppLauncher.texts(form.getWindow().getDecorView()).contains("[A1]"));
    }

    @Test
    public void colorOfARowAddedAfterADeleteIsKept() throws Exception {
        ActivityController<MobileGrid> first = AppLauncher.start();
        AppLauncher.typeScan(first.get(), "A1");
        AppLauncher.typeScan(first.get(), "B2");
        AppLauncher.typeScan(first.get(), "C3");
        // Deleting row 2 (B2) leaves A1 and C3 in rows 1 and 2, so the next scan, D4, lands in row
        // 3.
        first.get().m_Grid.setSelectedRow(2);
        first.get().onContextItemSelected(new RoboMenuItem(R.id.delete_row));
        AppLauncher.typeScan(first.get(), "D4");   // the row after it is a new one
        first.get().m_Grid.setCellColor(4, 1, 0xFFFF0000);
        // Pause and stop without destroy, so the next start must rebuild D4 and its color from
        // what the grid saved while it ran.
        first.pause().stop();
        MobileGrid again = AppLauncher.start().get();
        assertEquals("D4", row(again, 3)[1]);
        assertEquals(0xFFFF0000, again.m_Grid.getCellColor(4, 1));
    }

    @Test
    public void switchingGridsKeepsEachGridsScans() throws Exception {
        MobileGrid activity = AppLauncher.start().get();
        AppLauncher.typeScan(activity, "A1");
        // The switch button moves to another grid, where B2 becomes row 1. Switching back must
        // show A1 in row 1 again, so each grid keeps its own rows.
        activity.findViewById(R.id.buttonGridSwitch).performClick();
        AppLauncher.typeScan(activity, "B2");
        assertEquals("B2", row(activity, 1)[1]);
        activity.findViewById(R.id.buttonGridSwitch).performClick();
        assertEquals("A1", row(activity, 1)[1]);
        // A1 plus the empty row waiting for the next scan.
        assertEquals(2, activity.m_Grid.getRowCount());
    }

    @Test
    public void newGridStartsEmptyAndKeepsTheOldOneSaved() throws Exception {
        MobileGrid activity = AppLauncher.start().get();
        AppLauncher.typeScan(activity, "A1");
        String old = activity.m_Grid.getCurrentListname();
        // A new grid from the drawer gets a new list name and no rows. The old one must stay
        // stored.
        drawer(activity, R.id.nav_new_grid);
        assertNotEquals(old, activity.m_Grid.getCurrentListname());
        assertTrue(activity.m_Grid.isGridEmpty());
        // A fresh MGListContainer reads the stored list records independently of the activity; it
        // is closed at the end.
        MGListContainer grids = new MGListContainer();
        assertEquals(1, grids.getListStatusByName(old));   // saved, no longer being edited
        // One row for the old grid, A1: the stored count leaves out the empty row that waits for a
        // scan.
        assertEquals(1, grids.getListRowNumberByName(old));
        grids.close();
    }

    @Test
    public void gridSetupAddsAColumnTheGridShows() throws Exception {
        MobileGrid activity = AppLauncher.start().get();
        ActivityController<GridSetupActivity> setup = Robolectric.buildActivity(GridSetupActivity.class).setup();
        // Add appends a column to the setup list. After populateItems lays out the list, the new
        // column is child 1, after Scan at child 0, and it is named Qty.
        setup.get().findViewById(R.id.imageButtonAdd).performClick();
        ListView columns = setup.get().findViewById(R.id.listView1);
        shadowOf(columns).populateItems();
        ((EditText) columns.getChildAt(1).findViewById(R.id.editText1)).setText("Qty");
        // Back closes the setup screen and sets its result. The test reads that result and hands
        // it to the grid itself.
        setup.get().onBackPressed();
        Intent result = shadowOf(setup.get()).getResultIntent();
        activity.onActivityResult(5, Activity.RESULT_OK, result);  // settings hand the grid set-up's result on
        AppLauncher.showFrames(activity, 300);
        // The headers must now be the old Scan column followed by the new Qty.
        assertArrayEquals(new String[]{"Scan", "Qty"}, activity.m_Grid.getHeaders());
    }

    @Test
    public void theGridSurvivesARestart() throws Exception {
        ActivityController<MobileGrid> first = AppLauncher.start();
        AppLauncher.typeScan(first.get(), "A1");
        AppLauncher.typeScan(first.get(), "B2");
        String name = first.get().m_Grid.getCurrentListname();
        first.pause().stop();   // the system ends a stopped app without onDestroy
        MobileGrid again = AppLauncher.start().get();
        // The restart reopens the same list rather than starting a new one, with both scans in
        // their rows.
        assertEquals(name, again.m_Grid.getCurrentListname());
        assertEquals("A1", row(again, 1)[1]);
        assertEquals("B2", row(again, 2)[1]);
    }

    /** A grid of two scans, saved, then the table an older grid file lacks taken out of it. */
    private static String olderGridWithout(String table) throws Exception {
        // Stopping without destroy saves the grid to its file before the table is dropped. The
        // next AppLauncher.start then opens the altered file.
        ActivityController<MobileGrid> first = AppLauncher.start();
        AppLauncher.typeScan(first.get(), "A1");
        AppLauncher.typeScan(first.get(), "B2");
        String name = first.get().m_Grid.getCurrentListname();
        first.pause().stop();
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(new File(MobileGridApp.MGAP_PATH, name + ".sql").getPath(), null, 0)) {
            db.execSQL("DROP TABLE " + table);
        }
        // The callers ignore the name; they rely on the next start reopening that grid, as
        // theGridSurvivesARestart shows.
        return name;
    }

    @Test
    public void anOlderGridWithoutImageTableKeepsAPictureSetInIt() throws Exception {
        // With the image table gone, a picture set on a cell must still be stored and read back
        // after a restart.
        olderGridWithout("image");
        ActivityController<MobileGrid> second = AppLauncher.start();
        second.get().m_Grid.setImage(0, 1, "A1.jpg");
        second.pause().stop();
        MobileGrid again = AppLauncher.start().get();
        assertEquals("A1.jpg", again.m_Grid.getImage(0, 1));
    }

    @Test
    public void anOlderGridWithoutPersistentTableDeletesARow() throws Exception {
        // With the persistent table gone, deleting row 1 must still work and move B2 up.
        olderGridWithout("persistent");
        MobileGrid again = AppLauncher.start().get();
        again.m_Grid.setSelectedRow(1);
        again.onContextItemSelected(new RoboMenuItem(R.id.delete_row));
        assertEquals("B2", row(again, 1)[1]);
    }

    @Test
    public void findItemInLookupDbPostsIt() throws Exception {
        // DB_PATH may not exist yet; mkdirs creates it so openOrCreateDatabase can create
        // items.sql in it.
        new File(MobileGridApp.DB_PATH).mkdirs();
        try (SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(MobileGridApp.DB_PATH + "/items.sql", null)) {
            // An FTS3 table named mainFTS with upc and description columns. The preferences below
            // point the lookup at this file and at these two field names.
            db.execSQL("CREATE VIRTUAL TABLE mainFTS USING fts3(upc, description)");
            db.execSQL("INSERT INTO mainFTS VALUES ('0123', 'Blue widget'), ('0456', 'Red gadget')");
        }
        // Turns the lookup on and the quantity prompt off, and names the DB file and its UPC and
        // description fields. commit writes them before the app starts and reads them.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("OIH_enable", true).putBoolean("OIH_qty_prompt", false)
                .putString("OIH_item_db_file", "items.sql").putString("OIH_item_field_upc", "upc")
                .putString("OIH_item_field_desc", "description").commit();
        MobileGrid activity = AppLauncher.start().get();
        shadowOf(activity).clickMenuItem(R.id.find_item);
        Intent started = shadowOf(activity).getNextStartedActivity();
        ActivityController<FindItemActivity> find = Robolectric.buildActivity(FindItemActivity.class, started).setup();
        // the search box asks for suggestions as SearchManager does; the user taps the first
        Uri suggest = Uri.parse("content://" + DataProvider.AUTHORITY + "/" + SearchManager.SUGGEST_URI_PATH_QUERY + "/widg");
        String picked;
        try (Cursor c = activity.getContentResolver().query(suggest, null, " ?", new String[]{"widg"}, null)) {
            assertEquals(1, c.getCount());
            c.moveToFirst();
            // The suggestion's intent data is the URI the search screen receives when the user
            // taps it.
            picked = c.getString(c.getColumnIndex(SearchManager.SUGGEST_COLUMN_INTENT_DATA));
        }
        // newIntent delivers the tap as a VIEW intent on the already open FindItemActivity. The
        // result it then sets is handed back to the grid below.
        find.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(picked)));
        shadowOf(activity).receiveResult(started, shadowOf(find.get()).getResultCode(), shadowOf(find.get()).getResultIntent());
        // The picked item's UPC, 0123, is posted into row 1, and an empty row follows.
        assertEquals("0123", row(activity, 1)[1]);
        assertEquals(2, activity.m_Grid.getRowCount());
    }

    @Test
    public void gridManagerLoadsASavedGrid() throws Exception {
        MobileGrid activity = AppLauncher.start().get();
        AppLauncher.typeScan(activity, "A1");
        String first = activity.m_Grid.getCurrentListname();
        drawer(activity, R.id.nav_new_grid);
        AppLauncher.typeScan(activity, "B2");
        drawer(activity, R.id.nav_grid_manager);
        Intent started = shadowOf(activity).getNextStartedActivity();
        GridManagerActivity manager = Robolectric.buildActivity(GridManagerActivity.class, started).setup().get();
        // The manager's list is taken as the first child of the content view.
        ListView grids = (ListView) ((android.view.ViewGroup) manager.findViewById(android.R.id.content)).getChildAt(0);
        // Two saved grids: the first with A1, the new one with B2.
        assertEquals(2, grids.getCount());
        // Tapping entry 0 opens a dialog of choices, and its first choice is tapped. The
        // assertions show that this loads the A1 grid.
        shadowOf(grids).performItemClick(0);
        ((androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        // The manager's result code and intent are delivered to the grid as Android would on
        // return.
        shadowOf(activity).receiveResult(started, shadowOf(manager).getResultCode(), shadowOf(manager).getResultIntent());
        assertEquals(first, activity.m_Grid.getCurrentListname());
        assertEquals("A1", row(activity, 1)[1]);
    }
}
