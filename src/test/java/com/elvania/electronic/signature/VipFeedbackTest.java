/*
 * Tests the VIP feedback form: content and contact fields, up to three screenshot slots filled
 * from PickerMediaActivity, and a submit that uploads each image to StandInServer before storing
 * the form. pick answers the picker with MediaModel paths under the pickerMedia extra and checks
 * the max the page asked for. shot writes small byte files into the cache so that uploads can be
 * compared byte for byte. assertSlots expects the first slots up to the visible count shown and
 * the rest gone.
 */
package com.elvania.electronic.signature;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.elvania.electronic.signature.activity.PickerMediaActivity;
import com.elvania.electronic.signature.entity.MediaModel;
import com.elvania.electronic.signature.loginAndVip.ui.VipFeedbackActivity;
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Map;

import standin.StandInServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class VipFeedbackTest extends AppTestBase {


    /** Taps the add slot and answers the picker it opens (asked for at most max images) with the given files. */
    private static void pick(Activity page, int max, File... files) {
        page.findViewById(R.id.add).performClick();
        ShadowActivity.IntentForResult asked = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(PickerMediaActivity.class.getName(), asked.intent.getComponent().getClassName());
        // The page asks for only as many images as slots remain: 3 on an empty form and 1 after
        // two are filled.
        assertEquals(max, asked.intent.getIntExtra("max", -1));
        ArrayList<MediaModel> picked = new ArrayList<>();
        for (File f : files) {
            MediaModel m = new MediaModel();
            m.setPath(f.getAbsolutePath());
            picked.add(m);
        }
        shadowOf(page).receiveResult(asked.intent, Activity.RESULT_OK, new Intent().putExtra("pickerMedia", picked));
    }

    private static File shot(Activity page, String name, String bytes) throws Exception {
        File f = new File(page.getCacheDir(), name);
        Files.write(f.toPath(), bytes.getBytes(StandardCharsets.UTF_8));
        return f;
    }

    private static void assertSlots(Activity page, int visible, int... slots) {
        for (int i = 0; i < slots.length; i++) {
            // For example, a visible count of 2 over three slots expects VISIBLE, VISIBLE, GONE.
            assertEquals(i < visible ? View.VISIBLE : View.GONE, page.findViewById(slots[i]).getVisibility());
        }
    }

    @Test
    public void feedbackWithScreenshotsIsUploadedAndStored() throws Exception {
        signIn("feedback1", false);
        VipFeedbackActivity page = Robolectric.buildActivity(VipFeedbackActivity.class).setup().get();
        ((EditText) page.findViewById(R.id.content)).setText("付款后没有开通会员");
        ((EditText) page.findViewById(R.id.contact)).setText("13800000000");
        pick(page, 3, shot(page, "a.png", "first"), shot(page, "b.png", "second"));
        assertSlots(page, 2, R.id.img1Layout, R.id.img2Layout, R.id.img3Layout);

        page.findViewById(R.id.topBar_right_button).performClick();
        waitFor(page::isFinishing);
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        // The last entry is the form this submit stored.
        Map<String, String> form = StandInServer.feedback().get(StandInServer.feedback().size() - 1);
        assertEquals("feedback1", form.get("accountName"));
        assertEquals("付款后没有开通会员", form.get("content"));
        assertEquals("13800000000", form.get("contact"));
        // imgs joins the uploaded object keys with commas in pick order, and each key is found
        // under the circleimg/ prefix holding the exact bytes shot wrote.
        String[] keys = form.get("imgs").split(",");
        assertEquals(2, keys.length);
        assertArrayEquals("first".getBytes(StandardCharsets.UTF_8), StandInServer.objects().get("circleimg/" + keys[0]));
        assertArrayEquals("second".getBytes(StandardCharsets.UTF_8), StandInServer.objects().get("circleimg/" + keys[1]));
    }

    @Test
    public void checksSlotsAndAFailedUploadSendNothing() throws Exception {
        // Nobody is signed in yet, so the first tap stops at the login check before the content
        // and contact checks.
        VipFeedbackActivity page = Robolectric.buildActivity(VipFeedbackActivity.class).setup().get();
        View submit = page.findViewById(R.id.topBar_right_button);
        submit.performClick();
        assertTrue(textOf(shown(QMUITipDialog.class)).contains("您还未登录哦"));
        signIn("feedback2", false);
        submit.performClick();
        assertTrue(textOf(shown(QMUITipDialog.class)).contains("请输入反馈内容"));
        ((EditText) page.findViewById(R.id.content)).setText("没有开通");
        submit.performClick();
        assertTrue(textOf(shown(QMUITipDialog.class)).contains("请输入联系方式"));

        pick(page, 3, shot(page, "c.png", "c"), shot(page, "d.png", "d"));
        // gone.png is never written, so it still fills a slot but its upload fails at submit.
        pick(page, 1, new File(page.getCacheDir(), "gone.png"));
        assertSlots(page, 3, R.id.img1Layout, R.id.img2Layout, R.id.img3Layout);
        // With all three slots full, the add tap shows a tip and starts no picker.
        page.findViewById(R.id.add).performClick();
        assertTrue(textOf(shown(QMUITipDialog.class)).contains("最多上传3张截图哦"));
        assertNull(shadowOf(page).getNextStartedActivityForResult());
        // Removing the first slot leaves two shown, and the submit below still tries the unwritten
        // file.
        page.findViewById(R.id.del1).performClick();
        assertSlots(page, 2, R.id.img1Layout, R.id.img2Layout, R.id.img3Layout);

        ((EditText) page.findViewById(R.id.contact)).setText("qq 10001");
        // The form count is taken before submit; a failed image upload must leave it unchanged and
        // keep the page open.
        int stored = StandInServer.feedback().size();
        submit.performClick();
        waitFor(() -> textOf(shown(QMUITipDialog.class)).contains("图片上传失败"));
        assertEquals(stored, StandInServer.feedback().size());
        assertFalse(page.isFinishing());
    }
}
