package com.garrobex.mobilegrid;

import static org.robolectric.Shadows.shadowOf;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.provider.Settings;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.appcompat.widget.Toolbar;
import com.google.android.material.navigation.NavigationView;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;
import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;
import java.util.ArrayList;
import java.util.List;
import org.robolectric.shadows.ShadowPausedLooper;
import org.robolectric.util.ReflectionHelpers;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * Starts the app in its host, Robolectric, as Android would: the Application from the manifest,
 * the permissions granted as a user would, MobileGrid through its lifecycle. Prints what the screen
 * shows and writes target/screen.png. Run: see README "Run".
 */
@RunWith(HostRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

    /** Grants every permission the manifest asks for, as a user answering "Allow" would. */
    static void grantManifestPermissions() throws Exception {
        PackageInfo info = RuntimeEnvironment.getApplication().getPackageManager().getPackageInfo(
                RuntimeEnvironment.getApplication().getPackageName(), PackageManager.GET_PERMISSIONS);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(info.requestedPermissions);
    }

    /** Starts MobileGrid and lets its start-up work (service binding, posted messages) run. */
    static ActivityController<MobileGrid> start() throws Exception {
        grantManifestPermissions();
        // A phone always has an Android ID; Robolectric's device has none until one is set.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "5d2c0a7e91b34f68");
        // Android creates a bound service on the first bind; Robolectric's host is told which one.
        MgaForegroundService service = Robolectric.setupService(MgaForegroundService.class);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), MgaForegroundService.class), service.onBind(null));
        ActivityController<MobileGrid> controller = Robolectric.buildActivity(MobileGrid.class).setup();
        // the opening show: the toolbar folds up, the drawer opens briefly and closes again
        showFrames(controller.get(), 4000);
        return controller;
    }

    /** Lets time pass as on a screen: the looper runs and a frame is drawn every 16 ms (animations move). */
    static void showFrames(Activity activity, int millis) {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        for (int time = 0; time < millis; time += 16) {
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
            root.draw(canvas);
        }
    }

    /** One scan as a keyboard-wedge scanner types it: its characters' keys, then ENTER. */
    static void typeScan(Activity activity, String line) {
        KeyEvent[] keys = KeyCharacterMap.load(KeyCharacterMap.VIRTUAL_KEYBOARD).getEvents(line.toCharArray());
        for (KeyEvent key : keys != null ? keys : new KeyEvent[0]) activity.dispatchKeyEvent(key);
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        showFrames(activity, 200);
    }

    /**
     * The scans MobileGrid's handler is sent (message 112, the scan as obj, from the given device),
     * taken off its queue as they come, until the last one expected is seen.
     */
    static List<String> scansToHandler(MobileGrid activity, String address, String last) throws Exception {
        List<String> scans = new ArrayList<>();
        ShadowPausedLooper looper = (ShadowPausedLooper) shadowOf(Looper.getMainLooper());
        for (int i = 0; i < 1000 && !scans.contains(last); i++) {
            MessageQueue queue = Looper.getMainLooper().getQueue();
            synchronized (queue) {
                for (Message m = ReflectionHelpers.getField(queue, "mMessages"); m != null;
                        m = ReflectionHelpers.getField(m, "next")) {
                    if (m.getTarget() == activity.handler && m.what == 112) {
                        assertEquals(address, m.getData().getString("address"));
                        scans.add((String) m.obj);
                    }
                }
            }
            activity.handler.removeMessages(112);
            if (!looper.isIdle()) looper.runOneTask();
            else Thread.sleep(5);
        }
        return scans;
    }

    static void writeScreen(Activity activity, File png) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** The texts a view shows, in order. */
    static String texts(View view) {
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            return view.isShown() && text.length() > 0 ? " [" + text + "]" : "";
        }
        StringBuilder out = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) out.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return out.toString();
    }

    @Test
    public void run() throws Exception {
        MobileGrid activity = start().get();
        // -Dinput=<file>: each line is one scan, typed through the keyboard-wedge (HID) input
        String input = System.getProperty("input");
        if (input != null) {
            for (String line : Files.readAllLines(new File(input).toPath())) typeScan(activity, line);
        }
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        System.out.println("=== MobileGrid ===");
        System.out.println("title: " + toolbar.getTitle() + " | " + toolbar.getSubtitle());
        System.out.println(((TextView) activity.findViewById(R.id.textGridName)).getText());
        GridMagic grid = activity.m_Grid;
        System.out.println("columns: N " + String.join(" ", grid.getHeaders()) + " | rows: " + grid.getRowCount());
        for (int row = 1; row < grid.getRowCount(); row++) System.out.println("row " + String.join(" | ", grid.getRow(row)));
        StringBuilder items = new StringBuilder("drawer:");
        Menu drawerMenu = ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu();
        for (int i = 0; i < drawerMenu.size(); i++) items.append(" [").append(drawerMenu.getItem(i).getTitle()).append(']');
        System.out.println(items);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("dialog:" + texts(dialog.getWindow().getDecorView()));
        }
        Intent next = shadowOf(activity).peekNextStartedActivity();
        if (next != null) System.out.println("next activity: " + next.getComponent());
        File png = new File("target/screen.png");
        writeScreen(activity, png);
        System.out.println("screen: " + png.getAbsolutePath());
    }
}
