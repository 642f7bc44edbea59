package com.garrobex.mobilegrid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import com.garrobex.serialdevicemanager.devicemanager.SdmSingleton;
import com.handheld.uhfr.UHFRManager;
import com.trimble.mcs.rfid.v1.RfidManager;
import com.uhf.api.cls.Reader;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowPausedLooper;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

/**
 * A device with a reader inside (its model set through Robolectric's Build shadow): the user's scan
 * trigger key starts the built-in reader, and what it reads reaches MobileGrid's handler as
 * built-in data (message 173, address "Built-In"), as a Bluetooth scanner's scan reaches it (112).
 */
@RunWith(HostRunner.class)
public class BuiltInReaderToGridTest {
    private MobileGrid activity;

    /** Starts the app on that model, Volume UP being the user's scan trigger 1 of that type. */
    private void startOn(String model, String triggerType) throws Exception {
        ShadowBuild.setModel(model);
        android.content.SharedPreferences.Editor prefs =
                PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                        .putString("triggerScan1_key", "Volume UP");
        if (triggerType != null) prefs.putString("triggerScanType1_key", triggerType);
        prefs.commit();
        activity = AppLauncher.start().get();
    }

    /** The device manager lets its readers go, as the app's exit does. */
    @After
    public void deinit() {
        SdmSingleton.getInstance().deinit();
    }

    private void pressTrigger() {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_UP));
    }

    /**
     * The built-in scans MobileGrid's handler is sent (message 173), taken off its queue as they
     * come, for about millis: the grid side of a scan (doMsgPost) is not written yet.
     */
    private List<String> builtInScans(int millis) throws Exception {
        List<String> scans = new ArrayList<>();
        ShadowPausedLooper looper = (ShadowPausedLooper) shadowOf(Looper.getMainLooper());
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            MessageQueue queue = Looper.getMainLooper().getQueue();
            synchronized (queue) {
                for (Message m = ReflectionHelpers.getField(queue, "mMessages"); m != null;
                        m = ReflectionHelpers.getField(m, "next")) {
                    if (m.getTarget() == activity.handler && m.what == 173) {
                        assertEquals("Built-In", m.getData().getString("address"));
                        scans.add((String) m.obj);
                    }
                }
            }
            activity.handler.removeMessages(173);
            if (!looper.isIdle()) looper.runOneTask();
            else {
                // time passes for the main thread's delayed tasks too
                ShadowSystemClock.advanceBy(Duration.ofMillis(5));
                Thread.sleep(5);
            }
        }
        return scans;
    }

    @Test
    public void t41TriggerScanPostsTheTagInItsField() throws Exception {
        startOn("Juno_T41", null);
        RfidManager.setTagsInField("E28011702000015A");
        pressTrigger();
        assertEquals(List.of("E28011702000015A"), builtInScans(500));
    }

    @Test
    public void t41LetsGoOfItsTagReceiverWithTheDeviceManager() throws Exception {
        startOn("Juno_T41", null);
        SdmSingleton.getInstance().deinit();
        for (org.robolectric.shadows.ShadowApplication.Wrapper receiver : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers())
            assertFalse(receiver.getIntentFilter().hasAction("com.sdgsystems.android.rfid.RFID_TAG_SCANNED"));
    }

    @Test
    public void t41PostsARailcarTagAsItsCarNumber() throws Exception {
        startOn("Juno_T41", null);
        // AEI data: equipment group 19 (railcar), car number 123456
        RfidManager.setTagsInField("9800001E240000000000005A");
        pressTrigger();
        assertEquals(List.of("123456"), builtInScans(500));
    }

    private static Reader.TAGINFO tag(int... epc) {
        Reader.TAGINFO tag = new Reader.TAGINFO();
        tag.EpcId = new byte[epc.length];
        for (int i = 0; i < epc.length; i++) tag.EpcId[i] = (byte) epc[i];
        tag.RSSI = -52;
        return tag;
    }

    @Test
    public void lfr1115UhfTriggerScanPostsTheTagInItsField() throws Exception {
        startOn("SG8108", null);
        UHFRManager.setTagsInField(List.of(tag(0xE2, 0x00, 0x68, 0x94, 0x00, 0x00, 0x50, 0x12)));
        pressTrigger();
        assertEquals(List.of("E200689400005012"), builtInScans(1000));
        UHFRManager.setTagsInField(List.of());
    }

    @Test
    public void lfr1115BarcodeTriggerScanPostsOneBarcodeFromTheScanService() throws Exception {
        startOn("SG8108", "idChamp® MT8-A Barcode");
        // the device's scan service: a scan command is answered with the barcode under the engine
        activity.getApplicationContext().registerReceiver(new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                context.sendBroadcast(new Intent("com.rfid.SCAN").putExtra("data", "4006381333931".getBytes()));
            }
        }, new IntentFilter("com.rfid.SCAN_CMD"));
        pressTrigger();
        assertEquals(List.of("4006381333931"), builtInScans(500));
        // a single scan is over after its barcode: the engine's next read is not posted
        activity.sendBroadcast(new Intent("com.rfid.SCAN").putExtra("data", "5901234123457".getBytes()));
        assertEquals(List.of(), builtInScans(300));
    }

    @Test
    public void lfr1115BarcodeWithBytesOver0x7fIsPostedAsItsText() throws Exception {
        startOn("SG8108", "idChamp® MT8-A Barcode");
        activity.getApplicationContext().registerReceiver(new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                context.sendBroadcast(new Intent("com.rfid.SCAN").putExtra("data", "Größe 42".getBytes(StandardCharsets.ISO_8859_1)));
            }
        }, new IntentFilter("com.rfid.SCAN_CMD"));
        pressTrigger();
        assertEquals(List.of("Größe 42"), builtInScans(500));
    }

    @Test
    public void powerSavedInTheReaderSettingsGoesToTheReaderAndIsReadBack() throws Exception {
        startOn("SG8108", null);
        // as BuildInReaderSettingsFragment.savePreferences saves it, and its onCreate reads it back
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putInt("pref_buildin_reader_power0", 22).commit();
        assertEquals(22, UHFRManager.getInstance().getPower()[0]);
        assertEquals(22, SdmSingleton.getInstance().getBuildInReaderManager().getPower(0));
        // the UHF module takes 5..30 dBm
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putInt("pref_buildin_reader_power0", 2).commit();
        assertEquals(5, SdmSingleton.getInstance().getBuildInReaderManager().getPower(0));
    }
}
