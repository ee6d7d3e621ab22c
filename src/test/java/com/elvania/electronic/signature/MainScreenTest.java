/*
 * Checks MainActivity start-up behaviour that depends on answers set through StandInServer. It
 * covers the tab count and paging, the pay-method switch, the VIP image dialog, the VIP status
 * check for a stored user, and the update dialog from CheckVersionUtils. Server settings that a
 * test changes are put back in finally blocks so that later tests see the defaults. Dialogs and
 * switch values arrive after background work, so checks poll with waitFor.
 */
package com.elvania.electronic.signature;

import android.app.AlertDialog;
import android.app.Dialog;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.elvania.electronic.signature.activity.AboutUsActivity;
import com.elvania.electronic.signature.activity.MainActivity;
import com.elvania.electronic.signature.dialog.ButtonDialog;
import com.elvania.electronic.signature.loginAndVip.model.User;
import com.elvania.electronic.signature.loginAndVip.ui.ImageDialog;
import com.elvania.electronic.signature.loginAndVip.ui.VipActivity;
import com.elvania.electronic.signature.support.UserManager;
import com.elvania.electronic.signature.util.CheckVersionUtils;
import com.elvania.electronic.signature.util.FuncSwitchUtils;
import com.qmuiteam.qmui.widget.tab.QMUITabSegment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.atomic.AtomicInteger;

import kotlin.Unit;
import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainScreenTest extends AppTestBase {

    /**
     * Matches any dialog of the class shown since the last ShadowDialog.reset, not only the latest
     * one.
     */
    private static boolean anyShown(Class<? extends Dialog> cls) {
        return ShadowDialog.getShownDialogs().stream().anyMatch(cls::isInstance);
    }

    /**
     * Each call takes the next started intent off Robolectric's queue, so call it once per
     * expected launch.
     */
    private static String startedBy(MainActivity main) {
        return shadowOf(main).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void mainScreenHasThreeTabsTheSwitchConfigAndOffersTheVipCard() {
        StandInServer.setSwitch("payMethod", 3);
        try {
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            QMUITabSegment tabs = main.findViewById(R.id.tabs);
            assertEquals(3, tabs.getTabCount());
            // Selecting the third tab must move the pager to index 2.
            tabs.selectTab(2, true, false);
            assertEquals(2, ((ViewPager) main.findViewById(R.id.pager)).getCurrentItem());
            // The app's switch value only changes after it has fetched the server setting of 3.
            waitFor(() -> FuncSwitchUtils.INSTANCE.getPayMethod() == 3);

            waitFor(() -> anyShown(ImageDialog.class));
            // Tapping the image in the dialog opens the VIP centre.
            shown(ImageDialog.class).findViewById(R.id.ivImg).performClick();
            assertEquals(VipActivity.class.getName(), startedBy(main));
        } finally {
            // Puts back the pay-method value that the other tests expect.
            StandInServer.setSwitch("payMethod", 1);
        }
    }

    @Test
    public void vipStatusCheckFollowsTheServer() {
        // expired on the server: signed out, the expiry dialog leads to the VIP centre
        StandInServer.addUser("t1_expired", "x", false);
        // The local copy claims VIP while the server marks the user as not VIP, so the check must
        // sign the user out.
        User local = new User();
        local.setUsername("t1_expired");
        local.setVip(1);
        UserManager.getInstance().saveUser(local);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> !UserManager.getInstance().isLogin());
        TextView positive = shown(ButtonDialog.class).findViewById(R.id.tvPositive);
        // The positive button must be laid out with non-zero width and carry text or a hint, so
        // the user can actually see and press it.
        assertTrue(positive.getWidth() > 0);
        assertFalse((positive.getText().length() > 0 ? positive.getText() : positive.getHint()).toString().trim().isEmpty());
        positive.performClick();
        assertEquals(VipActivity.class.getName(), startedBy(main));

        // became VIP on the server: saved as VIP and told so
        ShadowDialog.reset();
        // The reverse case: VIP on the server and 0 locally; waitFor polls until the stored user
        // becomes VIP.
        StandInServer.addUser("t1_new_vip", "x", true);
        local.setUsername("t1_new_vip");
        local.setVip(0);
        UserManager.getInstance().saveUser(local);
        // A fresh MainActivity runs the status check again when it is set up.
        Robolectric.buildActivity(MainActivity.class).setup();
        waitFor(() -> UserManager.getInstance().isVip());
        ButtonDialog tip = shown(ButtonDialog.class);
        assertTrue(textOf(tip).contains("您已成功开通会员"));
        tip.findViewById(R.id.tvPositive).performClick();
        assertFalse(tip.isShowing());

        // unknown to the server: signed out, no dialog
        ShadowDialog.reset();
        // The server has no such name, so the user is signed out and no dialog is shown.
        local.setUsername("t1_gone");
        UserManager.getInstance().saveUser(local);
        Robolectric.buildActivity(MainActivity.class).setup();
        waitFor(() -> !UserManager.getInstance().isLogin());
        assertFalse(anyShown(ButtonDialog.class));
    }

    @Test
    public void updateDialogOnlyForANewerVersionAndForcedWhenTheServerSaysSo() {
        Robolectric.buildActivity(AboutUsActivity.class).setup();
        // The callback value is carried out through an AtomicInteger; 0 means it has not been
        // called yet.
        AtomicInteger code = new AtomicInteger();
        try {
            CheckVersionUtils.INSTANCE.checkAppVersion(c -> { code.set(c); return Unit.INSTANCE; });
            waitFor(() -> code.get() != 0);
            // With the server's latest version at 195, the callback gets 201 and no dialog is
            // shown.
            assertEquals(201, code.get());
            assertNull(ShadowAlertDialog.getLatestAlertDialog());

            // Version 196 is newer, so a cancelable dialog shows the version name and the notes,
            // joined by a newline.
            StandInServer.setLatestVersion(196, "1.9.6", "修复问题", false);
            CheckVersionUtils.INSTANCE.checkAppVersion(c -> Unit.INSTANCE);
            waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
            AlertDialog optional = ShadowAlertDialog.getLatestAlertDialog();
            assertTrue(textOf(optional).contains("1.9.6\n修复问题"));
            assertTrue(shadowOf(optional).isCancelable());

            StandInServer.setLatestVersion(196, "1.9.6", "修复问题", true);
            CheckVersionUtils.INSTANCE.checkAppVersion(c -> Unit.INSTANCE);
            // Waits for a dialog other than the optional one; the forced update must not be
            // cancelable.
            waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != optional);
            assertFalse(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).isCancelable());
        } finally {
            // Restores the default latest version (195, "1.9.5") that the first check above relied
            // on.
            StandInServer.setLatestVersion(195, "1.9.5", "", false);
        }
    }
}
