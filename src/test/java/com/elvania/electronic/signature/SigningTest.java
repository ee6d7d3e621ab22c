/*
 * Drives SignatureActivity through Robolectric. Each test opens the signing screen on a document,
 * takes the CustomDoodleView that the activity adds to its fl_signature board, then taps toolbar
 * buttons and bottom-sheet controls and checks the doodle's item count, colour and size. Only open
 * sets the two fields, so every test calls open before it touches sign or doodle. pickPicture
 * answers the picture request itself with a PNG, which lets a test add an item without drawing.
 * The first test starts from MainActivity so that the save result can be handed back to the
 * documents tab.
 */
package com.elvania.electronic.signature;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elvania.electronic.signature.activity.*;
import com.elvania.electronic.signature.entity.DocumentModel;
import com.elvania.electronic.signature.util.SignatureDefaults;
import com.elvania.electronic.signature.view.CustomDoodleView;
import com.github.gzuliyujiang.wheelpicker.entity.DateEntity;
import com.github.gzuliyujiang.wheelpicker.widget.DateWheelLayout;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

import static com.elvania.electronic.signature.DocumentsTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class SigningTest extends AppTestBase {

    /**
     * Both fields are set by open and then read by pickPicture and by the test that called it.
     */
    private SignatureActivity sign;
    private CustomDoodleView doodle;

    private void open(Intent intent) throws Exception {
        // A null intent falls back to the intent SignatureActivity builds for a newly stored
        // document, so tests that don't care how the screen was reached pass null.
        if (intent == null) intent = SignatureActivity.Companion.createIntent(RuntimeEnvironment.getApplication(), stored("合同", 1000));
        sign = Robolectric.buildActivity(SignatureActivity.class, intent).setup().get();
        FrameLayout board = sign.findViewById(R.id.fl_signature);
        // The doodle view is added to the board after setup returns, so the test waits for a child
        // before it casts child 0.
        waitFor(() -> board.getChildCount() > 0);
        doodle = (CustomDoodleView) board.getChildAt(0);
    }

    private void pickPicture() throws Exception {
        // The count is taken before the tap so the wait expects exactly one more item, whatever
        // was already placed.
        int items = doodle.getItemCount();
        sign.findViewById(R.id.tv_sign4).performClick();
        // tv_sign4 starts a picker for a result, and the test replies with RESULT_OK and a PNG it
        // writes into the save path.
        Intent picker = shadowOf(sign).getNextStartedActivityForResult().intent;
        shadowOf(sign).receiveResult(picker, Activity.RESULT_OK, picked(image(App.getContext().getSavePath(), "pic.png").getPath()));
        waitFor(() -> doodle.getItemCount() == items + 1);
    }

    @Test
    public void signatureMadeInTheSheetIsPlacedAndTheDocumentSavedAsNewFile() throws Exception {
        ShadowEnvironment.addExternalDir("sdcard");
        // After the save, the 旧 document is expected first in both rows() and the tab, so saving
        // must move it ahead of 新.
        DocumentModel doc = stored("旧", 1000);
        stored("新", 2000);
        // isFirst is set to false in the enterSign preferences before MainActivity starts, so the
        // screens read a not-first state.
        RuntimeEnvironment.getApplication().getSharedPreferences("enterSign", 0).edit().putBoolean("isFirst", false).commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View tab = documentsTab(main);
        row(tab, 1).performClick();
        // The row tap starts the signing screen for a result, and its intent is kept so the result
        // can be handed back to main at the end.
        Intent opened = shadowOf(main).getNextStartedActivityForResult().intent;
        open(opened);

        sign.findViewById(R.id.tv_sign1).performClick();
        BottomSheetDialog library = shown(BottomSheetDialog.class);
        View empty = library.findViewById(R.id.empty_view);
        // The library sheet starts with no signatures, so the test waits for its empty view text
        // before adding one.
        waitFor(() -> textOf(empty).contains("暂无签名"));
        library.findViewById(R.id.qib_sign_lib_add).performClick();
        library.findViewById(R.id.qib_sign_lib_write).performClick();
        Intent write = shadowOf(sign).getNextStartedActivityForResult().intent;
        assertEquals(SignatureWriteActivity.class.getName(), write.getComponent().getClassName());
        // The PNG is written to the image path before the write activity answers, because that
        // answer carries no data and this file is the only signature the sheet can list.
        image(App.getContext().getImgPath(), "sign.png");
        shadowOf(sign).receiveResult(write, Activity.RESULT_OK, null);
        RecyclerView signatures = library.findViewById(R.id.recycler_sign_lib);
        waitFor(() -> signatures.getAdapter().getItemCount() == 1);
        // Tapping the listed signature places it on the doodle as its first item.
        item(signatures, 0).performClick();
        waitFor(() -> doodle.getItemCount() == 1);
        sign.findViewById(R.id.qib_save).performClick();
        // The asserts below run only once the activity is finishing after save.
        waitFor(sign::isFinishing);

        DocumentModel saved = rows().get(0);
        // The save keeps the row's id but points it at a new, non-empty file in the save path.
        assertEquals(doc.getId(), saved.getId());
        assertNotEquals(doc.getPath(), saved.getPath());
        assertEquals(App.getContext().getSavePath(), new File(saved.getPath()).getParent());
        assertTrue(new File(saved.getPath()).length() > 0);
        assertEquals(Activity.RESULT_OK, shadowOf(sign).getResultCode());
        // Feeding sign's result back to main refreshes the tab, after which the 旧 document heads
        // it.
        shadowOf(main).receiveResult(opened, Activity.RESULT_OK, shadowOf(sign).getResultIntent());
        assertEquals("旧", title(row(tab, 0)));
    }

    @Test
    public void undoRedoAndDeleteFollowTheItems() throws Exception {
        open(null);
        View undo = sign.findViewById(R.id.qib_undo);
        View redo = sign.findViewById(R.id.qib_redo);
        View op = sign.findViewById(R.id.qib_op);
        pickPicture();
        assertTrue(undo.isEnabled());
        assertEquals(View.VISIBLE, op.getVisibility());
        // qib_op is shown while an item exists; clicking it removes the item and hides the button
        // again.
        op.performClick();
        assertEquals(0, doodle.getItemCount());
        assertEquals(View.GONE, op.getVisibility());

        pickPicture();
        // Undo after a single pick empties the doodle, which disables undo and enables redo; redo
        // then swaps them back.
        undo.performClick();
        assertEquals(0, doodle.getItemCount());
        assertFalse(undo.isEnabled());
        assertTrue(redo.isEnabled());
        redo.performClick();
        assertEquals(1, doodle.getItemCount());
        assertTrue(undo.isEnabled());
        assertFalse(redo.isEnabled());
    }

    @Test
    public void brushDrawsWithTheChosenColourAndSize() throws Exception {
        open(null);
        sign.findViewById(R.id.tv_sign2).performClick();
        BottomSheetDialog brush = shown(BottomSheetDialog.class);
        // Palette index 3 is picked, and the assert reads the same index from SignatureDefaults.
        item(brush.findViewById(R.id.recycler_sign_graffiti), 3).performClick();
        SeekBar size = brush.findViewById(R.id.sb_sign_graffiti_size);
        size.setProgress(5);
        // setProgress does not call onStopTrackingTouch, so the test calls it directly for code
        // that reads the bar there; progress 5 ends as brush size 15.
        shadowOf(size).getOnSeekBarChangeListener().onStopTrackingTouch(size);
        brush.findViewById(R.id.qib_sign_graffiti_complete).performClick();
        assertEquals((int) SignatureDefaults.getColorList().get(3), doodle.getColor().getColor());
        assertEquals(15f, doodle.getSize(), 0f);

        // One down, move and up stroke spanning 40 ms must add exactly one item.
        long t = SystemClock.uptimeMillis();
        doodle.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 40, 40, 0));
        doodle.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 120, 90, 0));
        doodle.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 200, 140, 0));
        assertEquals(1, doodle.getItemCount());
    }

    @Test
    public void dateTextFollowsTheWheelFormatColourAndSize() throws Exception {
        open(null);
        sign.findViewById(R.id.tv_sign3).performClick();
        BottomSheetDialog dialog = shown(BottomSheetDialog.class);
        TextView date = dialog.findViewById(R.id.qtv_sign_date);
        date.performClick();
        // 15 March of the year before the current one is set as the wheel's default inside a range
        // of ten years either way, so the complete tap reads that date.
        DateEntity day = DateEntity.yearOnFuture(-1);
        day.setMonth(3);
        day.setDay(15);
        ((DateWheelLayout) dialog.findViewById(R.id.dwl_sign_date)).setRange(DateEntity.yearOnFuture(-10), DateEntity.yearOnFuture(10), day);
        dialog.findViewById(R.id.qtv_sign_date_complete).performClick();
        // The first format pads month and day to two digits, and format item 1 switches to the
        // dashed form.
        assertEquals(day.getYear() + "年03月15日", date.getText().toString());

        dialog.findViewById(R.id.qtv_sign_date_format).performClick();
        item(dialog.findViewById(R.id.recycler_sign_date_format), 1).performClick();
        assertEquals(day.getYear() + "-03-15", date.getText().toString());
        item(dialog.findViewById(R.id.recycler_sign_date), 3).performClick();
        assertEquals((int) SignatureDefaults.getColorList().get(3), date.getCurrentTextColor());
        dialog.findViewById(R.id.qtv_sign_date_size).performClick();
        item(dialog.findViewById(R.id.recycler_sign_date_size), 2).performClick();
        // Size item 2 is expected to be 14sp, so the check converts 14sp to pixels with the
        // activity's metrics and allows 0.01 px of error.
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, sign.getResources().getDisplayMetrics());
        assertEquals(px, date.getTextSize(), 0.01f);

        // Completing closes the dialog and places the date text on the doodle as one item.
        dialog.findViewById(R.id.qtv_sign_date_complete).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(1, doodle.getItemCount());
    }
}
