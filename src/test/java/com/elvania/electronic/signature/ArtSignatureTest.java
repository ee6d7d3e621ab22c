/*
 * Drives the art-signature screen under Robolectric: choosing a style from the main grid,
 * generating an image for a name, switching the style through its picker dialog, and saving. The
 * tests check that a free user's save writes one file into the library folder and that a fresh
 * screen then leads to the pay screen, that a name shorter than two characters gives a tip instead
 * of an image, and that with the server's if_need_vip switch on a non-VIP user is sent to the pay
 * screen while a VIP user gets past it.
 */
package com.elvania.electronic.signature;


import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elvania.electronic.signature.activity.MainActivity;
import com.elvania.electronic.signature.activity.SignatureArtActivity;
import com.elvania.electronic.signature.loginAndVip.ui.VipPayActivity;
import com.elvania.electronic.signature.util.FuncSwitchUtils;
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ArtSignatureTest extends AppTestBase {

    /** The top bar's 保存 button (its id is the drawable's id). */
    private static final int SAVE = R.drawable.ic_save;

    @Test
    public void styleFromTheGridMakesASignatureThatAFreeUserSavesOnce() {
        ShadowEnvironment.addExternalDir("sdcard"); // all-files access: app-ops allow it once a storage volume exists
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView grid = main.findViewById(R.id.recycler_main1);
        // The grid's items appear only once the main looper runs, so the test waits for the third
        // item's holder before reading the count.
        waitFor(() -> grid.findViewHolderForAdapterPosition(2) != null);
        assertEquals(16, grid.getAdapter().getItemCount());
        grid.findViewHolderForAdapterPosition(2).itemView.performClick();
        SignatureArtActivity art = next(main, SignatureArtActivity.class);
        TextView style = art.findViewById(R.id.qtv_art_sign);
        assertEquals("【连笔商务签】", style.getText().toString());

        ((EditText) art.findViewById(R.id.et_art_sign)).setText("张三丰");
        art.findViewById(R.id.qib_art_sign).performClick();
        ImageView image = art.findViewById(R.id.iv_art_sign);
        // Generation finishes asynchronously; the image view holds a drawable only once it is
        // done.
        waitFor(() -> image.getDrawable() != null);
        Drawable first = image.getDrawable();

        style.performClick();
        Dialog styles = shown(Dialog.class);
        RecyclerView list = styles.findViewById(R.id.recycler_art_sign);
        waitFor(() -> list.findViewHolderForAdapterPosition(1) != null);
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertFalse(styles.isShowing());
        assertEquals("【一笔商务签】", style.getText().toString());
        // A style change regenerates the image for the same name, so the drawable must become a
        // different object.
        waitFor(() -> image.getDrawable() != first);

        art.findViewById(SAVE).performClick();
        waitFor(art::isFinishing);
        assertEquals("签名已保存", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(art).getResultCode());
        // Exactly one file in the library folder shows the save wrote a single image.
        assertEquals(1, new File(App.getContext().getImgPath()).listFiles().length);

        // A fresh screen with nothing generated is sent to the pay screen on save, the expected
        // result once the free save has been used.
        SignatureArtActivity again = Robolectric.buildActivity(SignatureArtActivity.class).setup().get();
        again.findViewById(SAVE).performClick();
        next(again, VipPayActivity.class);
    }

    @Test
    public void nameNeedsTwoCharacters() {
        SignatureArtActivity art = Robolectric.buildActivity(SignatureArtActivity.class).setup().get();
        art.findViewById(R.id.qib_art_sign).performClick();
        assertTrue(textOf(shown(QMUITipDialog.class)).contains("请输入姓名（2-20个字）"));
        ((EditText) art.findViewById(R.id.et_art_sign)).setText("张");
        art.findViewById(R.id.qib_art_sign).performClick();
        assertTrue(textOf(shown(QMUITipDialog.class)).contains("姓名需要输入2-20个字！"));
        // Idling lets pending work run, so a null drawable afterwards means no image was made.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(((ImageView) art.findViewById(R.id.iv_art_sign)).getDrawable());
    }

    @Test
    public void serverSwitchClosesTheGateForAllButVip() {
        try {
            StandInServer.setSwitch("if_need_vip", true);
            // Fetching the config after setting the switch lets the app see it before the screen
            // opens.
            FuncSwitchUtils.fetchSwitchConfig();
            SignatureArtActivity art = Robolectric.buildActivity(SignatureArtActivity.class).setup().get();
            art.findViewById(SAVE).performClick();
            assertEquals(VipPayActivity.class.getName(), shadowOf(art).getNextStartedActivity().getComponent().getClassName());

            signIn("vip_art", true);
            art.findViewById(SAVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            // With a VIP user the gate passes, and the no-image tip takes the pay screen's place.
            assertNull(shadowOf(art).getNextStartedActivity());
            assertTrue(textOf(shown(QMUITipDialog.class)).contains("您还没有生成可保存的艺术签名！"));
        } finally {
            // Restoring the switch in finally resets it even when an assertion fails.
            StandInServer.setSwitch("if_need_vip", false);
        }
    }
}
