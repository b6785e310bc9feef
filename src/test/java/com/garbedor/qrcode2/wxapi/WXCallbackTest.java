/*
 * Checks that the app's two WeChat callback screens, one for sign-in and one for pay, are exported
 * and that each finishes at once with RESULT_CANCELED when started by explicit package and class
 * name with nothing else in the intent. Both tests share one helper.
 */
package com.garbedor.qrcode2.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WXCallbackTest {
    /** WeChat opens the screen by package and class name; with no WeChat here it answers cancelled. */
    private static void assertCancelledWhenOpenedByName(Class<? extends Activity> screen) throws Exception {
        ComponentName name = new ComponentName("com.garbedor.qrcode2", screen.getName());
        // getActivityInfo reads the merged manifest and throws NameNotFoundException if the class
        // isn't declared there. The exported flag must be true, or WeChat could not open the
        // screen by name.
        assertTrue(RuntimeEnvironment.getApplication().getPackageManager().getActivityInfo(name, 0).exported);

        Activity activity = Robolectric.buildActivity(screen, new Intent().setComponent(name)).setup().get();

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }

    @Test
    public void signInCallbackAnswersNotSignedIn() throws Exception {
        assertCancelledWhenOpenedByName(WXEntryActivity.class);
    }

    @Test
    public void payCallbackAnswersUnpaid() throws Exception {
        assertCancelledWhenOpenedByName(WXPayEntryActivity.class);
    }
}
