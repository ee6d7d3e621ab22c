/*
 * Tests the VIP purchase screen against StandInServer and AlipayHelper's testResultStatus hook.
 * openLoaded waits until the third plan shows ¥18, the sign that the server's goods are on screen,
 * so no price or purchase assert reads the layout's initial text. The status left in place gives
 * the unpaid path, and 9000 is set for a single tap to give the paid path. setGoodsOffered(false)
 * makes the load fail, and each use is undone in finally so that later loads get goods again.
 */
package com.elvania.electronic.signature;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.elvania.electronic.signature.activity.PrivacyActivity;
import com.elvania.electronic.signature.loginAndVip.ui.VipActivity;
import com.elvania.electronic.signature.loginAndVip.ui.VipFeedbackActivity;
import com.elvania.electronic.signature.support.UserManager;
import com.elvania.electronic.signature.support.alipay.AlipayHelper;
import com.qmuiteam.qmui.widget.dialog.QMUIDialog;
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class VipCentreTest extends AppTestBase {


    private static VipActivity openLoaded() {
        VipActivity vip = Robolectric.buildActivity(VipActivity.class).setup().get();
        waitFor(() -> "¥18".equals(text(vip, R.id.price3)));
        return vip;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void pricesFromTheServerAnUnpaidPurchaseAndTheLinks() {
        signIn("centre1", false);
        VipActivity vip = openLoaded();
        assertEquals("年度会员", text(vip, R.id.name2));
        assertEquals("¥98", text(vip, R.id.originalPrice2));
        // The open button shows the selected plan's price: ¥68 before any choice, and ¥38 once
        // plan 2 is tapped.
        assertEquals("¥68  开通VIP", text(vip, R.id.openVip));
        vip.findViewById(R.id.vipLayout2).performClick();
        assertEquals("¥38  开通VIP", text(vip, R.id.openVip));

        vip.findViewById(R.id.openVip).performClick();
        // Idling the main looper runs the posted payment answer before the tip is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(textOf(shown(QMUITipDialog.class)).contains("支付取消"));
        assertFalse(UserManager.getInstance().isVip());
        // After the unpaid answer, the server record stays 0 and the local user stays a
        // non-member.
        assertEquals(0, StandInServer.users().get("centre1").isVip);
        assertFalse(vip.isFinishing());

        vip.findViewById(R.id.buyNow).performClick();
        Intent agreement = shadowOf(vip).getNextStartedActivity();
        assertEquals(PrivacyActivity.class.getName(), agreement.getComponent().getClassName());
        // The agreement link opens PrivacyActivity with type 2.
        assertEquals(2, agreement.getIntExtra("type", -1));
        vip.findViewById(R.id.feedback).performClick();
        next(vip, VipFeedbackActivity.class);
    }

    @Test
    public void aPaidAnswerMakesTheServerMarkTheUserVipAndAMemberIsNotAskedAgain() {
        signIn("centre2", false);
        VipActivity vip = openLoaded();
        vip.findViewById(R.id.vipLayout3).performClick();
        vip.findViewById(R.id.payAli).performClick();
        AlipayHelper.testResultStatus = "9000";
        // The status is reset in finally, so a throw during the tap cannot leave the paid answer
        // set for other tests.
        try {
            vip.findViewById(R.id.openVip).performClick();
        } finally {
            AlipayHelper.testResultStatus = "6001";
        }
        waitFor(vip::isFinishing);
        assertEquals(1, StandInServer.users().get("centre2").isVip);
        // Plan 3 paid through payAli is recorded on the server as vipType "2".
        assertEquals("2", StandInServer.users().get("centre2").vipType);
        assertTrue(UserManager.getInstance().isVip());
        assertEquals("会员开通成功", ShadowToast.getTextOfLatestToast());

        VipActivity again = openLoaded();
        // A member tapping open again gets a tip and stays on the screen.
        again.findViewById(R.id.openVip).performClick();
        assertTrue(textOf(shown(QMUITipDialog.class)).contains("您已经是会员了"));
        assertFalse(again.isFinishing());
    }

    @Test
    public void aFailedLoadOffersRetryAndExit() {
        VipActivity vip;
        StandInServer.setGoodsOffered(false);
        // The flag is restored once the failure dialog shows, so the retry tap below loads goods.
        try {
            vip = Robolectric.buildActivity(VipActivity.class).setup().get();
            waitFor(() -> ShadowDialog.getLatestDialog() instanceof QMUIDialog);
        } finally {
            StandInServer.setGoodsOffered(true);
        }
        Dialog failed = ShadowDialog.getLatestDialog();
        assertTrue(textOf(failed).contains("会员数据加载失败"));
        ArrayList<View> retry = new ArrayList<>();
        failed.getWindow().getDecorView().findViewsWithText(retry, "重试", View.FIND_VIEWS_WITH_TEXT);
        retry.get(0).performClick();
        // vip is assigned once inside try and never again, so the lambda may capture it.
        waitFor(() -> "¥18".equals(text(vip, R.id.price3)));
        assertFalse(failed.isShowing());

        StandInServer.setGoodsOffered(false);
        try {
            VipActivity second = Robolectric.buildActivity(VipActivity.class).setup().get();
            // The earlier dialog may still be the latest until the new one shows, so the wait
            // excludes it by identity.
            waitFor(() -> ShadowDialog.getLatestDialog() != failed && ShadowDialog.getLatestDialog() instanceof QMUIDialog);
            ArrayList<View> exit = new ArrayList<>();
            ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewsWithText(exit, "退出", View.FIND_VIEWS_WITH_TEXT);
            exit.get(0).performClick();
            assertTrue(second.isFinishing());
        } finally {
            StandInServer.setGoodsOffered(true);
        }
    }
}
