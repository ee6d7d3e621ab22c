/*
 * Checks the membership flow under Robolectric: the save gate on SignatureArtActivity, the plan
 * list and Alipay payment on VipPayActivity, and what back offers afterwards. Tests sign in by
 * user name, follow started activities with next() and dialogs with shown(), and wait for
 * asynchronous loads with waitFor or by idling the main looper. State shared between tests lives
 * in the UserManager singleton, StandInServer.users() and the static
 * AlipayHelper.testResultStatus, which is why a changed payment answer is put back in a finally
 * block.
 */
package com.elvania.electronic.signature;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elvania.electronic.signature.activity.SignatureArtActivity;
import com.elvania.electronic.signature.loginAndVip.ui.BuyDialog;
import com.elvania.electronic.signature.loginAndVip.ui.VipActivity;
import com.elvania.electronic.signature.loginAndVip.ui.VipPayActivity;
import com.elvania.electronic.signature.loginAndVip.ui.VipRetentionDialogActivity;
import com.elvania.electronic.signature.support.UserManager;
import com.elvania.electronic.signature.support.alipay.AlipayHelper;
import com.elvania.electronic.signature.view.BuyTipDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class VipPayTest extends AppTestBase {


    /**
     * The plans arrive asynchronously, so this returns the list only once its adapter reports
     * three items; every pay test calls it before touching rows.
     */
    private static RecyclerView goods(VipPayActivity pay) {
        RecyclerView list = pay.findViewById(R.id.rvVipConfig);
        waitFor(() -> list.getAdapter().getItemCount() == 3);
        return list;
    }

    @Test
    public void aClosedGateOpensThePayPageWithTheServersGoodsAndItsLinkToTheCentre() {
        // With no one signed in, the first save starts nothing and only the second save opens
        // VipPayActivity.
        SignatureArtActivity art = Robolectric.buildActivity(SignatureArtActivity.class).setup().get();
        View save = art.findViewById(R.drawable.ic_save);
        save.performClick();
        assertNull(shadowOf(art).getNextStartedActivity());
        save.performClick();
        VipPayActivity pay = next(art, VipPayActivity.class);
        RecyclerView list = goods(pay);
        // Idling 100 ms lets the RecyclerView lay out its rows, so getChildAt returns views whose
        // text and selection can be read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals("永久会员\n¥68\n¥198\n", textOf(list.getChildAt(0)));
        assertEquals("年度会员\n¥38\n¥98\n", textOf(list.getChildAt(1)));
        assertTrue(list.getChildAt(0).isSelected());
        // The member-centre link opens VipActivity and finishes the pay page.
        pay.findViewById(R.id.tvGoVip).performClick();
        next(pay, VipActivity.class);
        assertTrue(pay.isFinishing());
    }

    @Test
    public void membersPassTheGateEveryTime() {
        // A member never reaches the pay page, even on the second save that stops a non-member.
        signIn("gate1", true);
        SignatureArtActivity art = Robolectric.buildActivity(SignatureArtActivity.class).setup().get();
        art.findViewById(R.drawable.ic_save).performClick();
        art.findViewById(R.drawable.ic_save).performClick();
        assertNull(shadowOf(art).getNextStartedActivity());
    }

    @Test
    public void aPaidAnswerOnThePayPageMarksTheChosenPlanOnTheServer() {
        signIn("pay2", false);
        VipPayActivity pay = Robolectric.buildActivity(VipPayActivity.class).setup().get();
        RecyclerView list = goods(pay);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // The second row (index 1) is chosen with the Alipay option, and the server is then
        // expected to record vipType "1".
        list.getChildAt(1).performClick();
        pay.findViewById(R.id.viewAlipay).performClick();
        // "9000" makes the helper answer as paid; the finally block restores "6001", the cancelled
        // answer the last test relies on, even if a click throws.
        AlipayHelper.testResultStatus = "9000";
        try {
            pay.findViewById(R.id.openVip).performClick();
            shown(BuyTipDialog.class).findViewById(R.id.tv_ok).performClick();
        } finally {
            AlipayHelper.testResultStatus = "6001";
        }
        // The page finishes once the paid result reaches the server, after which both the server
        // record and UserManager show membership.
        waitFor(pay::isFinishing);
        assertEquals(1, StandInServer.users().get("pay2").isVip);
        assertEquals("1", StandInServer.users().get("pay2").vipType);
        assertTrue(UserManager.getInstance().isVip());
    }

    @Test
    public void backOffersBuyDialogOrAfterAnUnpaidAttemptTheRetentionPage() {
        signIn("pay1", false);
        VipPayActivity pay = Robolectric.buildActivity(VipPayActivity.class).setup().get();
        goods(pay);
        // With no payment attempt yet, back shows BuyDialog instead of leaving; only its close
        // button finishes the page.
        pay.onBackPressed();
        assertFalse(pay.isFinishing());
        shown(BuyDialog.class).findViewById(R.id.tvClose).performClick();
        assertTrue(pay.isFinishing());

        VipPayActivity again = Robolectric.buildActivity(VipPayActivity.class).setup().get();
        goods(again);
        // Under the default "6001" answer the attempt ends in the "支付取消" toast and leaves the user
        // a non-member locally and on the server.
        again.findViewById(R.id.openVip).performClick();
        shown(BuyTipDialog.class).findViewById(R.id.tv_ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("支付取消", textOf(ShadowToast.getLatestToast().getView()).trim());
        assertFalse(UserManager.getInstance().isVip());
        assertEquals(0, StandInServer.users().get("pay1").isVip);

        // After an unpaid attempt, back opens the retention page with the 58 yuan permanent offer
        // rather than BuyDialog.
        again.onBackPressed();
        VipRetentionDialogActivity keep = next(again, VipRetentionDialogActivity.class);
        assertEquals("立即58元购买永久会员", ((TextView) keep.findViewById(R.id.openVip)).getText().toString());
        // The retention page closes itself on a timer of more than 59 s and at most 61 s: still
        // open after 59 s, finishing 2 s later.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(59));
        assertFalse(keep.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(keep.isFinishing());
    }
}
