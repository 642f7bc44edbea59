package com.garrobex.mobilegrid;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.widget.EditText;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

/** The screens the app opens: each opened as the app opens it, used as a user would, its answer landing where the app puts it. */
@RunWith(HostRunner.class)
public class ScreensTest {

    /** Builds the screen the app just started, from the intent it started. */
    private static <T extends Activity> T opened(MobileGrid activity, Class<T> cls) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** The quantity prompt as the handler's message 15 opens it (upc, description). */
    private static QuantityActivity askQuantity(MobileGrid activity) {
        Message msg = activity.handler.obtainMessage(15);
        Bundle data = new Bundle();
        data.putString("com.garrobex.mobilegrid.upc", "012345");
        data.putString("com.garrobex.mobilegrid.description", "Widget");
        msg.setData(data);
        msg.sendToTarget();
        AppLauncher.showFrames(activity, 100);
        return opened(activity, QuantityActivity.class);
    }

    @Test
    public void quantityTypedGoesToTheProfileAsPromptNum() throws Exception {
        MobileGrid activity = AppLauncher.start().get();
        activity.m_bUseMgap = true;   // a profile's quantity prompt: the answer is its prompt_num
        QuantityActivity qty = askQuantity(activity);
        ((EditText) qty.findViewById(R.id.editQty)).setText("5");
        qty.findViewById(R.id.buttonOK).performClick();
        AppLauncher.showFrames(activity, 100);
        assertEquals("5", activity.m_MgapEngine.getVariable("prompt_num"));
    }

    @Test
    public void cancelledPromptLeavesTheGridUnchanged() throws Exception {
        MobileGrid activity = AppLauncher.start().get();
        activity.bEnableOIH = true;
        int rows = activity.m_Grid.getRowCount();
        QuantityActivity qty = askQuantity(activity);
        ((EditText) qty.findViewById(R.id.editQty)).setText("5");
        qty.findViewById(R.id.buttonCancel).performClick();
        AppLauncher.showFrames(activity, 100);
        assertEquals(rows, activity.m_Grid.getRowCount());
        assertEquals("", activity.m_Grid.getRow(1)[1]);
    }
}
