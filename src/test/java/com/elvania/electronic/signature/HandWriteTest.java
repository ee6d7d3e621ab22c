/*
 * Drives the hand-writing screen through Robolectric with touch gestures on the paint view and
 * clicks on the colour, eraser, undo, redo and complete buttons. It then checks what the pad
 * draws, which buttons are visible, which tip or toast appears and what ends up in the image
 * folder. Each test builds its own SignatureWriteActivity, and every call to drag is one
 * down-move-move-up gesture. Saving is checked only after polling until the activity is finishing.
 */
package com.elvania.electronic.signature;


import android.app.Activity;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;

import com.elvania.electronic.signature.activity.SignatureWriteActivity;
import com.elvania.electronic.signature.view.sign.PaintView;
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLegacyCanvas;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HandWriteTest extends AppTestBase {

    @Test
    public void strokesInTheChosenColourWidthAndEraserAreSavedToTheLibrary() {
        ShadowEnvironment.addExternalDir("sdcard"); // all-files access: app-ops allow it once a storage volume exists
        SignatureWriteActivity write = Robolectric.buildActivity(SignatureWriteActivity.class).setup().get();
        PaintView pad = write.findViewById(R.id.paint_view);
        View size = write.findViewById(R.id.sb_size);
        write.findViewById(R.id.qib_color3).performClick();
        // Drags the size bar at mid height from one pixel in from its left edge to one pixel short
        // of its right edge; the width check below expects this to give a 30-pixel stroke.
        drag(size, 1, size.getHeight() / 2f, size.getWidth() - 1, size.getHeight() / 2f);
        // First pen stroke, drawn in the colour chosen by qib_color3.
        drag(pad, 20, 50, 200, 60);
        write.findViewById(R.id.qib_eraser).performClick();
        // Vertical eraser stroke that crosses the first stroke at x = 100.
        drag(pad, 100, 20, 100, 90);

        // A plain Canvas is used so its ShadowLegacyCanvas records each drawn path with its Paint;
        // entry 0 is the pen stroke and entry 1 is the eraser stroke.
        Canvas canvas = new Canvas();
        pad.draw(canvas);
        ShadowLegacyCanvas drawn = Shadow.extract(canvas);
        assertEquals(2, drawn.getPathPaintHistoryCount());
        assertEquals(Color.parseColor("#E02020"), drawn.getDrawnPathPaint(0).getColor());
        assertEquals(30f, drawn.getDrawnPathPaint(0).getStrokeWidth(), 0f);
        // The eraser paints with a transparent colour rather than the pen colour.
        assertEquals(Color.TRANSPARENT, drawn.getDrawnPathPaint(1).getColor());

        write.findViewById(R.id.qtv_complete).performClick();
        // The save finishes the activity, so the result code and the folder are read only after
        // that.
        waitFor(write::isFinishing);
        assertEquals("签名已保存", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(write).getResultCode());
        // The saved file must be a non-empty .png, and it must be the only file in the folder.
        File[] saved = new File(App.getContext().getImgPath()).listFiles();
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName().endsWith(".png") && saved[0].length() > 0);
    }

    @Test
    public void aSaveWaitingForAllFilesAccessRunsOnceTheUserHasGrantedIt() {
        ShadowEnvironment.addExternalDir("sdcard");
        // With all-files access denied, complete shows an explanatory toast and opens the system
        // settings screen for a result instead of saving.
        allFilesAccess(false);
        SignatureWriteActivity write = Robolectric.buildActivity(SignatureWriteActivity.class).setup().get();
        drag(write.findViewById(R.id.paint_view), 20, 50, 200, 60);
        write.findViewById(R.id.qtv_complete).performClick();
        assertEquals("用于保存签名文件至本地。", ShadowToast.getTextOfLatestToast());
        Intent settings = shadowOf(write).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, settings.getAction());
        assertFalse(write.isFinishing());

        allFilesAccess(true);
        // The result code is RESULT_CANCELED, yet the save still runs, so the screen re-checks
        // access on return instead of trusting the code.
        shadowOf(write).receiveResult(settings, Activity.RESULT_CANCELED, null);
        waitFor(write::isFinishing);
        assertEquals("签名已保存", ShadowToast.getTextOfLatestToast());
        assertEquals(1, new File(App.getContext().getImgPath()).listFiles().length);
    }

    @Test
    public void aPadWithoutPenStrokesIsNotSaved() {
        SignatureWriteActivity write = Robolectric.buildActivity(SignatureWriteActivity.class).setup().get();
        // Complete on an untouched pad shows the "no signature yet" tip.
        write.findViewById(R.id.qtv_complete).performClick();
        assertTrue(textOf(shown(QMUITipDialog.class)).contains("您还没有签名！"));

        // Clears the recorded dialogs so the next check cannot pass on the first tip.
        ShadowDialog.reset();
        write.findViewById(R.id.qib_eraser).performClick();
        // A stroke drawn only with the eraser still counts as an empty pad.
        drag(write.findViewById(R.id.paint_view), 20, 50, 200, 60);
        write.findViewById(R.id.qtv_complete).performClick();
        assertTrue(textOf(shown(QMUITipDialog.class)).contains("您还没有签名！"));
        assertFalse(write.isFinishing());
        assertEquals(0, new File(App.getContext().getImgPath()).listFiles().length);
    }

    @Test
    public void undoAndRedoButtonsFollowTheStrokes() {
        SignatureWriteActivity write = Robolectric.buildActivity(SignatureWriteActivity.class).setup().get();
        View pad = write.findViewById(R.id.paint_view);
        View undo = write.findViewById(R.id.qib_undo);
        View redo = write.findViewById(R.id.qib_redo);
        assertEquals(View.INVISIBLE, undo.getVisibility());
        drag(pad, 20, 50, 200, 60);
        // The hint text on the pad hides once the first stroke is drawn.
        assertEquals(View.INVISIBLE, write.findViewById(R.id.tv_sign_writ).getVisibility());
        assertEquals(View.VISIBLE, undo.getVisibility());
        assertEquals(View.INVISIBLE, redo.getVisibility());

        // Undoing the only stroke leaves the pad empty: undo hides, redo shows, and complete
        // refuses to save.
        undo.performClick();
        assertEquals(View.INVISIBLE, undo.getVisibility());
        assertEquals(View.VISIBLE, redo.getVisibility());
        write.findViewById(R.id.qtv_complete).performClick();
        assertTrue(textOf(shown(QMUITipDialog.class)).contains("您还没有签名！"));

        redo.performClick();
        assertEquals(View.VISIBLE, undo.getVisibility());
        assertEquals(View.INVISIBLE, redo.getVisibility());

        // A new stroke after an undo drops the redo step, so redo goes back to invisible.
        undo.performClick();
        drag(pad, 30, 80, 120, 90);
        assertEquals(View.VISIBLE, undo.getVisibility());
        assertEquals(View.INVISIBLE, redo.getVisibility());
    }

    /** One touch gesture from (x0, y0) to (x1, y1). */
    private static void drag(View view, float x0, float y0, float x1, float y1) {
        // Event times are 0, 10, 20 and 30 ms, with one move through the midpoint; for example,
        // drag(pad, 20, 50, 200, 60) passes through (110, 55).
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x0, y0, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, (x0 + x1) / 2, (y0 + y1) / 2, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_MOVE, x1, y1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 30, MotionEvent.ACTION_UP, x1, y1, 0));
    }
}
