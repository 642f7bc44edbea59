package com.garrobex.mobilegrid;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import com.garrobex.serialdevicemanager.devicemanager.SdmSingleton;
import com.handheld.uhfr.UHFRManager;
import com.trimble.mcs.rfid.v1.RfidManager;
import com.uhf.api.cls.Reader;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowPausedLooper;
import org.robolectric.util.ReflectionHelpers;

/**
 * A device with a reader inside (its model set through Robolectric's Build shadow): the user's scan
 * trigger key starts the built-in reader, and what it reads reaches MobileGrid's handler as
 * built-in data (message 173, address "Built-In"), as a Bluetooth scanner's scan reaches it (112).
 */
@RunWith(RobolectricTestRunner.class)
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

    private void pressTrigger() {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_UP));
    }

    /** The built-in scans MobileGrid's handler is sent (message 173), taken off its queue, for about millis. */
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
            else Thread.sleep(5);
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
}
