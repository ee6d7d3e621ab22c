/*
 * Checks the first-run consent gate of StartActivity. Nothing is started while the PrivacyDialog
 * is up; agreeing finishes the start screen and leads through LauncherActivity to a MainActivity
 * with three tabs, and disagreeing finishes the screen without starting anything. A second
 * StartActivity in the same test shows that the agreement is remembered.
 */
package com.elvania.electronic.signature;

import android.app.Dialog;

import com.elvania.electronic.signature.activity.LauncherActivity;
import com.elvania.electronic.signature.activity.MainActivity;
import com.elvania.electronic.signature.activity.StartActivity;
import com.elvania.electronic.signature.view.PrivacyDialog;
import com.qmuiteam.qmui.widget.tab.QMUITabSegment;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StartTest extends AppTestBase {

    @Test
    public void consentLeadsToTheMainScreenAndIsAskedOnce() {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        Dialog consent = shown(PrivacyDialog.class);
        assertTrue(consent.isShowing());
        assertNull(shadowOf(start).peekNextStartedActivity());
        consent.findViewById(R.id.tv_agree).performClick();
        assertTrue(start.isFinishing());
        LauncherActivity launcher = next(start, LauncherActivity.class);
        MainActivity main = next(launcher, MainActivity.class);
        assertEquals(3, ((QMUITabSegment) main.findViewById(R.id.tabs)).getTabCount());

        StartActivity again = Robolectric.buildActivity(StartActivity.class).setup().get();
        // The next started activity is read straight after setup with no tap, so the earlier
        // consent must already be stored.
        assertEquals(LauncherActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void disagreeClosesTheApp() {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        shown(PrivacyDialog.class).findViewById(R.id.tv_disagree).performClick();
        assertTrue(start.isFinishing());
        // No activity was started, so finishing is the only effect of disagreeing.
        assertNull(shadowOf(start).getNextStartedActivity());
    }
}
