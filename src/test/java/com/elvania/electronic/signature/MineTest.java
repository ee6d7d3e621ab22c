/*
 * Covers the entries on the Mine tab, the About screen text, feedback submission and the agreement
 * pages in PrivacyActivity. Each entry is clicked in turn and the intent it starts is checked
 * against the expected screen. PrivacyActivity picks its page and title from the "type" extra.
 * Once a page has loaded, the local asset pages get a script call with the contact text, and the
 * policy page falls back to a bundled asset when the server gives no page.
 */
package com.elvania.electronic.signature;

import android.content.Intent;
import android.webkit.WebView;

import com.elvania.electronic.signature.activity.AboutUsActivity;
import com.elvania.electronic.signature.activity.FeedbackActivity;
import com.elvania.electronic.signature.activity.MainActivity;
import com.elvania.electronic.signature.activity.PrivacyActivity;
import com.elvania.electronic.signature.activity.SignatureLibraryActivity;
import com.elvania.electronic.signature.loginAndVip.ui.UserActivity;
import com.elvania.electronic.signature.loginAndVip.ui.VipActivity;
import com.elvania.electronic.signature.support.ApiConfig;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MineTest extends AppTestBase {

    @Test
    public void mineEntriesOpenTheirScreens() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // entries and screens are parallel arrays: index i of one matches index i of the other.
        int[] entries = {R.id.tv_mine_lib, R.id.tv_mine_user, R.id.tv_mine_vip, R.id.tv_mine_feedback, R.id.tv_mine_about,
                R.id.tv_mine_privacy, R.id.tv_mine_agreement};
        Class<?>[] screens = {SignatureLibraryActivity.class, UserActivity.class, VipActivity.class, FeedbackActivity.class,
                AboutUsActivity.class, PrivacyActivity.class, PrivacyActivity.class};
        for (int i = 0; i < entries.length; i++) {
            main.findViewById(entries[i]).performClick();
            Intent started = shadowOf(main).getNextStartedActivity();
            assertEquals(screens[i].getName(), started.getComponent().getClassName());
            // The last two entries both open PrivacyActivity; i = 5 must send type 0 and i = 6
            // type 1.
            if (i >= 5) assertEquals(i - 5, started.getIntExtra("type", -1));
        }
    }

    @Test
    public void aboutUsShowsTheVersionAndTheServiceContact() {
        AboutUsActivity about = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
        String shown = textOf(about.getWindow().getDecorView());
        // Passing the collected text as the message shows what was found if the check fails.
        assertTrue(shown, shown.contains("V1.9.5") && shown.contains("客服QQ: 123456789"));
    }

    @Test
    public void feedbackSubmitThanksAndCloses() {
        FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        // Submitting with nothing typed still shows the thank-you toast and closes the screen.
        feedback.findViewById(R.id.submit).performClick();
        assertEquals("谢谢您的宝贵意见~", ShadowToast.getTextOfLatestToast());
        assertTrue(feedback.isFinishing());
    }

    @Test
    public void agreementsLoadTheirPagesAndLocalPagesGetTheAppDetails() {
        // Indexed by type: 0 is the server's policy page, and 1 and 2 are bundled assets.
        String[] pages = {ApiConfig.BASE_URL + "policy.html", "file:///android_asset/user_agreement.html", "file:///android_asset/vip.html"};
        String[] titles = {"隐私政策", "用户协议", "购买协议"};
        for (int type = 0; type < 3; type++) {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), PrivacyActivity.class).putExtra("type", type);
            PrivacyActivity privacy = Robolectric.buildActivity(PrivacyActivity.class, intent).setup().get();
            WebView web = privacy.findViewById(R.id.webView);
            ShadowWebView shadow = shadowOf(web);
            waitFor(() -> shadow.getLastLoadedUrl() != null);
            assertEquals(pages[type], shadow.getLastLoadedUrl());
            assertEquals(titles[type], ((QMUITopBarLayout) privacy.findViewById(R.id.topBar)).getTopBar().getTitle().toString());
            // The shadow WebView fetches nothing, so the client's page-finished callback is
            // invoked directly.
            shadow.getWebViewClient().onPageFinished(web, shadow.getLastLoadedUrl());
            // Only the asset pages get the setQQ script; the server policy page gets none.
            if (type == 0) assertNull(shadow.getLastEvaluatedJavascript());
            else assertEquals("setQQ('或者添加QQ：123456789与我们取得联系。')", shadow.getLastEvaluatedJavascript());
        }
        // With no policy page from the server, type 0 falls back to the bundled
        // privacy_policy.html, which then gets the script like the other asset pages.
        StandInServer.setPolicyPage(null);
        try {
            PrivacyActivity privacy = Robolectric.buildActivity(PrivacyActivity.class,
                    new Intent(RuntimeEnvironment.getApplication(), PrivacyActivity.class).putExtra("type", 0)).setup().get();
            WebView web = privacy.findViewById(R.id.webView);
            ShadowWebView shadow = shadowOf(web);
            waitFor(() -> shadow.getLastLoadedUrl() != null);
            assertEquals("file:///android_asset/privacy_policy.html", shadow.getLastLoadedUrl());
            shadow.getWebViewClient().onPageFinished(web, shadow.getLastLoadedUrl());
            assertEquals("setQQ('或者添加QQ：123456789与我们取得联系。')", shadow.getLastEvaluatedJavascript());
        } finally {
            // Puts back the policy page name that the loop above expected.
            StandInServer.setPolicyPage("policy.html");
        }
    }
}
