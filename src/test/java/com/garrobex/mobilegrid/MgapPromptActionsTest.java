/*
 * Drives MGAP profiles whose actions open screens and dialogs. A scan starts the profile; the test
 * waits for each screen or dialog it opens, answers it through its buttons, lists and fields, and
 * checks the variable the answer leaves. Robolectric builds activity screens from the intents
 * MobileGrid started. Where MobileGrid waits for a result, the screen's result is handed back
 * through onActivityResult with that screen's request code. A dialog is taken as the newest one
 * that differs from the one handled before, so the checks follow the order of the profile's
 * actions. After each test, MgapJobsTest stops the engine.
 */
package com.garrobex.mobilegrid;

import static com.garrobex.mobilegrid.MgapJobsTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Vibrator;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import androidx.appcompat.app.AlertDialog;
import com.garrobex.mobilegrid.mgap.BaseAction;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** MGAP prompt, message and media actions: a scan runs the profile, the screens it opens are answered as a user would. */
@RunWith(HostRunner.class)
public class MgapPromptActionsTest {

    /** A profile on HID scans with the given actions. */
    static String profile(String name, JSONObject... actions) throws Exception {
        // org.json escapes the values, so lists such as buttons or choices can be passed as plain
        // JSON text; every profile fires on scan:hid=1.
        return new JSONObject().put("name", name).put("platform", "Android").put("version", "1")
                .put("event", "scan:hid=1").put("actions", new JSONArray(java.util.Arrays.asList(actions))).toString();
    }

    /** An action as BaseAction.generateJson writes it: name, then parameter name/value pairs. */
    static JSONObject action(String name, String... params) throws Exception {
        JSONArray list = new JSONArray();
        // params must come in name, value pairs, since an odd count makes params[i + 1] run past
        // the end and throw. For example, action("PROMPT-NUM", "label", "Quantity") gives one
        // parameter named label.
        for (int i = 0; i < params.length; i += 2) list.put(new JSONObject().put("name", params[i]).put("value", params[i + 1]));
        return new JSONObject().put("action", name).put("params", list);
    }

    /** Activities started and not yet looked at. */
    private final ArrayList<Intent> started = new ArrayList<>();

    /** The first started activity of this class (waiting for it), taken off the list. */
    Intent startedOf(MobileGrid activity, Class<?> cls) {
        // A one-element array lets the lambda hand the match back.
        Intent[] found = new Intent[1];
        await(activity, () -> {
            // getNextStartedActivity removes each intent it returns, so all of them are moved into
            // started before the search.
            for (Intent next; (next = shadowOf(activity).getNextStartedActivity()) != null; ) started.add(next);
            for (Intent intent : started)
                if (intent.getComponent() != null && intent.getComponent().getClassName().equals(cls.getName())) {
                    found[0] = intent;
                    break;
                }
            // remove(null) is false when nothing matched, so await keeps polling. A match is
            // removed, so the next call finds the next screen of that class.
            return started.remove(found[0]);
        });
        return found[0];
    }

    /** The screen the profile opens next, built from the intent it was started with. */
    <T extends Activity> ActivityController<T> opened(MobileGrid activity, Class<T> cls) {
        // setup runs create, start and resume with the intent MobileGrid sent, so the screen's
        // extras and title are in place.
        return Robolectric.buildActivity(cls, startedOf(activity, cls)).setup();
    }

    /** The dialog the profile shows next. */
    static Dialog dialog(MobileGrid activity, Dialog before) {
        // The caller passes the dialog it already handled, or one taken before the scan, so an old
        // dialog that is still showing is not returned again.
        await(activity, () -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    /** The views of a type under a view, in order. */
    static <T extends View> ArrayList<T> find(View root, Class<T> cls) {
        // Searches depth-first with the parent before its children, so index 0 is the first view
        // of that type in layout order.
        ArrayList<T> found = new ArrayList<>();
        if (cls.isInstance(root)) found.add(cls.cast(root));
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) found.addAll(find(((ViewGroup) root).getChildAt(i), cls));
        return found;
    }

    /** Taps the button with this label. */
    static void tap(View root, String label) {
        // Labels must match exactly. Only the first matching button is clicked, and no match fails
        // the test.
        for (Button button : find(root, Button.class))
            if (button.getText().toString().equals(label)) {
                button.performClick();
                return;
            }
        throw new AssertionError("no button " + label);
    }

    /** The screen's answer handed back to MobileGrid, as Android does when it closes. */
    static void returned(MobileGrid activity, ActivityController<? extends Activity> screen, int requestCode) {
        // The screen is taken through pause, stop and destroy first; then its result code and
        // intent, read from its shadow, go to onActivityResult. The caller gives the request code
        // MobileGrid started that screen with.
        Activity closed = screen.get();
        screen.pause().stop().destroy();
        activity.onActivityResult(requestCode, shadowOf(closed).getResultCode(), shadowOf(closed).getResultIntent());
    }

    @After
    public void stopEngine() {
        MgapJobsTest.stopTheEngine();
    }

    @Test
    public void answersToTheInputPromptsLandInTheVariablePool() throws Exception {
        MobileGrid activity = MgapJobsTest.startWithProfiles(profile("IN",
                action("PROMPT-NUM", "label", "Quantity"),
                action("PROMPT-TEXT", "message", "Lot?", "buttons", "[\"Save\",\"Skip\"]"),
                action("PROMPT-CHOICE", "title", "Colour", "choices", "[\"Red\",\"Green\",\"Blue\"]"),
                action("PROMPT-CHOICE-WITH-FILTER", "title", "Size", "choices", "[\"Small\",\"Medium\",\"Large\"]"),
                action("PROMPT-CHOICE-NUM", "title", "Boxes", "min", "2", "max", "10", "step", "2"),
                action("PROMPT-DB-CHOICE", "title", "Shelf", "db", "shelves.sql", "table", "main", "column", "shelf"),
                action("PROMPT-DATE", "message", "Expiry"),
                action("SELECT-DATE", "format", "yyyy/MM/dd"),
                action("PROMPT-SCALE-VALUE")));
        // The database choice reads this table: three rows, with B2 twice.
        ScreensTest.database("shelves.sql", "CREATE TABLE main (shelf TEXT)",
                "INSERT INTO main VALUES ('B2')", "INSERT INTO main VALUES ('A1')", "INSERT INTO main VALUES ('B2')");
        // This dialog is kept so that dialog() waits for the first choice dialog, not one already
        // present before the scan.
        Dialog shown = ShadowDialog.getLatestDialog();
        // This scan text, leading space included, is what PROMPT-SCALE-VALUE offers at the end.
        MgapJobsTest.scan(activity, " 2.50");   // a scale's reading

        // The quantity screen's answer reaches prompt_num without a call to returned; the other
        // activity screens need one.
        ActivityController<QuantityActivity> qty = opened(activity, QuantityActivity.class);
        assertEquals("Quantity", qty.get().getTitle().toString());
        ((EditText) qty.get().findViewById(R.id.editQty)).setText("5");
        tap(qty.get().getWindow().getDecorView(), "OK");
        qty.pause().stop().destroy();
        assertEquals("5", MgapJobsTest.awaitVariable(activity, "prompt_num"));

        // PROMPT-TEXT keeps both the typed text and the label of the tapped button from its
        // buttons list.
        ActivityController<PromptTextActivity> text = opened(activity, PromptTextActivity.class);
        ((EditText) text.get().findViewById(R.id.editText)).setText("L-77");
        tap(text.get().getWindow().getDecorView(), "Save");
        returned(activity, text, 28);
        assertEquals("L-77", BaseAction.getVariable("prompt_text"));
        assertEquals("Save", BaseAction.getVariable("prompt_text_button"));

        AlertDialog choice = (AlertDialog) dialog(activity, shown);
        // Position 1 of Red, Green, Blue is Green. The item click only selects; the positive
        // button commits it.
        choice.getListView().performItemClick(null, 1, 1);
        choice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("Green", MgapJobsTest.awaitVariable(activity, "prompt_choice"));

        AlertDialog filtered = (AlertDialog) dialog(activity, choice);
        // The filtered list is not the dialog's own list view, so it is taken as the first
        // ListView under the dialog's views. Position 2 is Large, stored in prompt_filter_choice.
        find(filtered.getWindow().getDecorView(), ListView.class).get(0).performItemClick(null, 2, 2);
        filtered.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("Large", MgapJobsTest.awaitVariable(activity, "prompt_filter_choice"));

        AlertDialog boxes = (AlertDialog) dialog(activity, filtered);
        // min 2, max 10 and step 2 give the five items 2, 4, 6, 8 and 10. Position 2 is 6, which
        // replaces the 5 left in prompt_num by PROMPT-NUM.
        assertEquals(5, boxes.getListView().getAdapter().getCount());   // 2, 4, ... 10
        boxes.getListView().performItemClick(null, 2, 2);
        boxes.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The third argument is the value prompt_num held before this prompt, as the same variable
        // is reused.
        assertEquals("6", MgapJobsTest.awaitVariable(activity, "prompt_num", "5"));

        AlertDialog shelves = (AlertDialog) dialog(activity, boxes);
        // B2, A1 and B2 become two items, sorted and without the duplicate. Position 1 is B2,
        // which goes into prompt_choice like the plain choice.
        assertEquals(2, shelves.getListView().getAdapter().getCount());   // A1, B2
        shelves.getListView().performItemClick(null, 1, 1);
        shelves.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("B2", MgapJobsTest.awaitVariable(activity, "prompt_choice", "Large"));

        AlertDialog date = (AlertDialog) dialog(activity, shelves);
        // DatePicker months count from 0, so month 0 is January. PROMPT-DATE writes month, day and
        // year joined by dashes, with no leading zero on the month.
        find(date.getWindow().getDecorView(), DatePicker.class).get(0).updateDate(2027, 0, 31);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("1-31-2027", MgapJobsTest.awaitVariable(activity, "prompt_date"));

        DatePickerDialog picker = (DatePickerDialog) dialog(activity, date);
        // Month 1 is February; yyyy/MM/dd pads it to 02, and SELECT-DATE stores the text in
        // mgap_selected_date.
        picker.updateDate(2027, 1, 3);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("2027/02/03", MgapJobsTest.awaitVariable(activity, "mgap_selected_date"));

        ActivityController<PromptScaleValueActivity> scale = opened(activity, PromptScaleValueActivity.class);
        // OK takes the value offered from the scan; the expected 2.50 has lost the scan's leading
        // space.
        tap(scale.get().getWindow().getDecorView(), "OK");
        returned(activity, scale, 49);
        // The scale screen is the last action, so the test waits for the profile to finish before
        // reading its variable.
        await(activity, () -> !activity.m_MgapEngine.isProfileExecuting());
        assertEquals("2.50", MgapJobsTest.awaitVariable(activity, "prompt_num", "6"));
    }

    @Test
    public void messagesAndIndicatorsAreShownAndTheButtonTappedIsKept() throws Exception {
        MobileGrid activity = MgapJobsTest.startWithProfiles(profile("MSG",
                action("SHOW-PROGRESS", "message", "Saving"),
                action("SHOW-TOAST", "message", "Saved"),
                action("SHOW-SNACK", "message", "Synced"),
                action("HIDE-PROGRESS"),
                action("PROMPT-MESSAGE", "message", "All done"),
                action("PROMPT-COLORED", "message", "Urgent?", "buttons", "[\"Yes\",\"No\"]", "back_color", "#FF0000"),
                action("PROMPT-MESSAGE-LABEL-VALUE", "labels", "[\"Urgent\",\"Item\"]", "vars", "[\"prompt_picked\",\"item\"]")));
        // The label-value prompt reads item from the pool, so it is set before the scan.
        BaseAction.pushVariable("item", "X1");
        MgapJobsTest.scan(activity, "X1");

        ActivityController<PromptMessageActivity> message = opened(activity, PromptMessageActivity.class);
        // The progress dialog is among the shown dialogs yet no longer showing, so SHOW-PROGRESS
        // and then HIDE-PROGRESS both ran.
        assertTrue(ShadowDialog.getShownDialogs().contains(activity.m_ProgressDlg));   // shown, then hidden
        assertFalse(activity.m_ProgressDlg.isShowing());
        assertTrue(ShadowToast.showedToast("Saved"));
        // The snackbar text is looked for among the texts of the activity's view tree.
        assertTrue(AppLauncher.texts(activity.getWindow().getDecorView()).contains("[Synced]"));
        assertEquals("All done", message.get().getIntent().getStringExtra("com.garrobex.mobilegrid.message"));
        tap(message.get().getWindow().getDecorView(), "OK");
        returned(activity, message, 30);
        // Tapping OK on the message screen stores that button's label in prompt_message.
        assertEquals("OK", BaseAction.getVariable("prompt_message"));

        ActivityController<PromptColoredActivity> colored = opened(activity, PromptColoredActivity.class);
        // The tapped No lands in prompt_picked, the first variable the next action shows.
        tap(colored.get().getWindow().getDecorView(), "No");
        returned(activity, colored, 52);
        assertEquals("No", BaseAction.getVariable("prompt_picked"));

        ActivityController<PromptMessageActivity> values = opened(activity, PromptMessageActivity.class);
        // labels and vars are paired by position and written as one "label: value" line each,
        // joined by a newline.
        assertEquals("Urgent: No\nItem: X1", values.get().getIntent().getStringExtra("com.garrobex.mobilegrid.message"));
        tap(values.get().getWindow().getDecorView(), "OK");
        returned(activity, values, 30);
        // The test ends only once the engine has run the last action.
        await(activity, () -> !activity.m_MgapEngine.isProfileExecuting());
    }

    @Test
    public void mediaAndFeedbackPlayAndTheFormEditsItsVariables() throws Exception {
        // SHOW-IMAGE gets an existing, empty file; only the filename extra of the screen it starts
        // is checked.
        File picture = new File(MobileGridApp.MEDIA_PIC_PATH, "item.png");
        picture.getParentFile().mkdirs();
        picture.createNewFile();
        // With this setting on, VIBRATE vibrates for 250 ms, as checked below.
        android.preference.PreferenceManager.getDefaultSharedPreferences(org.robolectric.RuntimeEnvironment.getApplication()).edit()
                .putBoolean("pref_vibrate_on_scan", true).commit();   // the device manager's vibrate-on-scan setting
        MobileGrid activity = MgapJobsTest.startWithProfiles(profile("MEDIA",
                action("VIBRATE"),
                action("PLAY-SOUND", "sound_type", "file", "sound", "/sdcard/Media/Audio/beep.mp3", "mode", "0"),
                action("SHOW-IMAGE", "file", picture.getPath()),
                action("PLAY-VIDEO", "file", "/sdcard/Media/Video/intro.mp4"),
                action("BRING-FOREGROUND"),
                action("FORM-VIEW", "fields", "[\"lot\",\"shelf\"]", "db", "shelves.sql", "table", "main")));
        ScreensTest.database("shelves.sql", "CREATE TABLE main (shelf TEXT)", "INSERT INTO main VALUES ('A1')", "INSERT INTO main VALUES ('B2')");
        Uri beep = Uri.parse("/sdcard/Media/Audio/beep.mp3");
        // Registers the beep file with the shadow media player as 500 ms long with no prepare
        // delay, then gives the notification stream a non-zero volume before PLAY-SOUND runs.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(activity, beep), new ShadowMediaPlayer.MediaInfo(500, 0));
        ((AudioManager) activity.getSystemService(Context.AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_NOTIFICATION, 5, 0);
        // Because the app's only listed process is cached, BRING-FOREGROUND starts MobileGrid
        // again, which shows up below as an ACTION_VIEW intent.
        ActivityManager.RunningAppProcessInfo background = new ActivityManager.RunningAppProcessInfo("com.garrobex.mobilegrid", 1, null);
        background.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;   // another app is on top
        shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(background));
        BaseAction.pushVariable("lot", "L-1");
        MgapJobsTest.scan(activity, "X1");

        // The image screen is awaited first; by then VIBRATE and PLAY-SOUND, earlier in the
        // profile, have run.
        ActivityController<ItemViewActivity> image = opened(activity, ItemViewActivity.class);
        assertEquals(picture.getPath(), image.get().getIntent().getStringExtra("com.garrobex.mobilegrid.filename"));
        assertEquals(250, shadowOf((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
        // The app's media player must be STARTED with the beep file as its source.
        assertEquals(ShadowMediaPlayer.State.STARTED, ((ShadowMediaPlayer) Shadow.extract(activity.mMediaPlayer)).getState());
        assertEquals(DataSource.toDataSource(activity, beep), ((ShadowMediaPlayer) Shadow.extract(activity.mMediaPlayer)).getDataSource());
        ActivityController<VideoPlayerActivity> video = opened(activity, VideoPlayerActivity.class);
        assertEquals("/sdcard/Media/Video/intro.mp4", video.get().getIntent().getStringExtra("com.garrobex.mobilegrid.filename"));
        Intent main = startedOf(activity, MobileGrid.class);
        assertEquals(Intent.ACTION_VIEW, main.getAction());   // MobileGrid brought back to the front

        ActivityController<FormViewActivity> form = opened(activity, FormViewActivity.class);
        ListView fields = form.get().findViewById(R.id.item_info_list);
        // Frames let the list lay out its rows, since before layout getChildAt has no children to
        // return. Row 0 is lot and row 1 is shelf, in the order of the fields list.
        AppLauncher.showFrames(form.get(), 100);
        ((EditText) fields.getChildAt(0).findViewById(R.id.textValue)).setText("L-2");
        // The shelf row's icon opens a list built from the table's shelf column.
        fields.getChildAt(1).findViewById(R.id.imageViewList).performClick();   // the shelf's list from the database
        AlertDialog shelves = (AlertDialog) ShadowDialog.getLatestDialog();
        // The list holds the table's A1 and B2; position 1 picks B2.
        assertEquals(2, shelves.getListView().getAdapter().getCount());
        shelves.getListView().performItemClick(null, 1, 1);
        // Back closes the form, and its edits come back through onActivityResult with request code
        // 36 and are written to lot and shelf.
        form.get().onBackPressed();
        returned(activity, form, 36);
        assertEquals("L-2", BaseAction.getVariable("lot"));
        assertEquals("B2", BaseAction.getVariable("shelf"));
        await(activity, () -> !activity.m_MgapEngine.isProfileExecuting());
    }

    @Test
    public void cancelledQuantityPromptStopsTheProfile() throws Exception {
        MobileGrid activity = MgapJobsTest.startWithProfiles(profile("CANCEL",
                action("PROMPT-NUM"), action("SHOW-TOAST", "message", "Counted")));
        MgapJobsTest.scan(activity, "X1");
        ActivityController<QuantityActivity> qty = opened(activity, QuantityActivity.class);
        ((EditText) qty.get().findViewById(R.id.editQty)).setText("5");
        // Cancel drops the typed 5: prompt_num stays unset and the SHOW-TOAST after it never runs.
        tap(qty.get().getWindow().getDecorView(), "Cancel");
        qty.pause().stop().destroy();
        await(activity, () -> !activity.m_MgapEngine.isProfileExecuting());
        // Extra frames give a toast the chance to appear before its absence is checked.
        AppLauncher.showFrames(activity, 200);
        assertNull(BaseAction.getVariable("prompt_num"));
        assertFalse(ShadowToast.showedToast("Counted"));
    }

    @Test
    public void choicePromptWithoutChoicesIsReportedAndStopsTheProfile() throws Exception {
        MobileGrid activity = MgapJobsTest.startWithProfiles(profile("BAD",
                action("PROMPT-CHOICE", "title", "Colour"), action("SHOW-TOAST", "message", "Picked")));
        // PROMPT-CHOICE is action 0, and checkAction flags its missing choices list.
        BaseAction choice = activity.m_MgapEngine.getFirstActiveProfile(1).getAction(0);
        assertFalse(choice.checkAction());
        assertEquals("PROMPT-CHOICE: no choices", choice.getCheckActionErrorString());
        Dialog before = ShadowDialog.getLatestDialog();
        MgapJobsTest.scan(activity, "X1");
        AppLauncher.showFrames(activity, 100);
        // Waits until the engine's pool is empty and no profile runs, so the profile has been
        // dropped, not left queued.
        await(activity, () -> activity.m_MgapEngine.m_pool.isEmpty() && !activity.m_MgapEngine.isProfileExecuting());
        AppLauncher.showFrames(activity, 200);
        assertFalse(ShadowToast.showedToast("Picked"));
        assertTrue(ShadowDialog.getLatestDialog() == before);   // no empty choice dialog
        // The engine is also left unlocked after the failed action.
        assertFalse(activity.m_MgapEngine.isLocked());
    }
}
