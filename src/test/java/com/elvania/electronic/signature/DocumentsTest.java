/*
 * Covers the documents tab of MainActivity: adding a picked image under a typed name, opening a
 * document through the tutorial gate, the row's more sheet for share, rename and delete, and
 * documents whose files have vanished. Rows are written straight into LitePal with real PNG files
 * in the save folder, and the helpers read them back newest first by notifyTime, the order the tab
 * shows. Activity results are fed in through Robolectric's receiveResult, so the picker and
 * tutorial screens never really run.
 */
package com.elvania.electronic.signature;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.elvania.electronic.signature.activity.*;
import com.elvania.electronic.signature.entity.DocumentModel;
import com.elvania.electronic.signature.entity.MediaModel;
import com.elvania.electronic.signature.fragment.Main2Fragment;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.qmuiteam.qmui.widget.dialog.QMUIDialog;
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;

import org.junit.Test;
import org.litepal.LitePal;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.imageio.ImageIO;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class DocumentsTest extends AppTestBase {

    private MainActivity main;

    /**
     * Writes a real 40 by 30 PNG through ImageIO, so the app finds an actual image file at the
     * path.
     */
    static File image(String dir, String name) throws IOException {
        File file = new File(dir, name);
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", file);
        return file;
    }

    /**
     * Saves a row pointing at a freshly written image in the save folder; time becomes notifyTime,
     * which orders the list.
     */
    static DocumentModel stored(String title, long time) throws IOException {
        DocumentModel model = new DocumentModel();
        model.setPath(image(App.getContext().getSavePath(), title + ".png").getPath());
        model.setTitle(title);
        model.setNotifyTime(time);
        model.save();
        return model;
    }

    static List<DocumentModel> rows() {
        return LitePal.order("notifyTime desc").find(DocumentModel.class);
    }

    /**
     * The tab's fragment is attached only after the main looper runs, hence the idle before
     * searching the fragments.
     */
    static View documentsTab(MainActivity main) {
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment f : main.getSupportFragmentManager().getFragments()) if (f instanceof Main2Fragment) return f.requireView();
        throw new AssertionError("no documents tab");
    }

    static View item(RecyclerView list, int i) {
        // RecyclerView creates holders only when laid out, and nothing lays it out here, so it is
        // measured and laid out at a fixed 960 by 1600 before asking for position i.
        list.measure(View.MeasureSpec.makeMeasureSpec(960, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 960, 1600);
        return list.findViewHolderForAdapterPosition(i).itemView;
    }

    static View row(View tab, int i) {
        return item(tab.findViewById(R.id.recycler_main2), i);
    }

    static String title(View row) {
        return ((TextView) row.findViewById(R.id.tv_title)).getText().toString();
    }

    static Intent picked(String path) {
        MediaModel media = new MediaModel();
        media.setPath(path);
        // The picker result carries its media as a parcelable list under the "pickerMedia" extra;
        // one item is enough here.
        return new Intent().putParcelableArrayListExtra("pickerMedia", new ArrayList<>(Collections.singletonList(media)));
    }

    private View start() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        return documentsTab(main);
    }

    /**
     * Throws when no activity was started for a result, since the returned value is then null.
     */
    private String nextForResult() {
        return shadowOf(main).getNextStartedActivityForResult().intent.getComponent().getClassName();
    }

    @Test
    public void pickedImageIsNamedStoredAndListed() throws IOException {
        View tab = start();
        assertEquals(View.VISIBLE, tab.findViewById(R.id.iv_empty).getVisibility());
        tab.findViewById(R.id.qib_add).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The add button starts PickerMediaActivity for a result, and its intent is reused to
        // deliver the picked file back.
        Intent picker = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(PickerMediaActivity.class.getName(), picker.getComponent().getClassName());
        String path = image(App.getContext().getSavePath(), "scan.png").getPath();
        shadowOf(main).receiveResult(picker, Activity.RESULT_OK, picked(path));

        Dialog name = ShadowDialog.getLatestDialog();
        // Confirming with an empty name shows a tip, keeps the dialog open and stores nothing.
        name.findViewById(R.id.qtv_sure).performClick();
        assertTrue(textOf(shown(QMUITipDialog.class)).contains("名字不能为空！"));
        assertTrue(name.isShowing());
        assertTrue(rows().isEmpty());
        ((EditText) name.findViewById(R.id.et_content)).setText("合同");
        name.findViewById(R.id.qtv_sure).performClick();
        assertFalse(name.isShowing());
        assertEquals("合同", rows().get(0).getTitle());
        assertEquals(path, rows().get(0).getPath());
        assertEquals("合同", title(row(tab, 0)));
        assertEquals(View.GONE, tab.findViewById(R.id.iv_empty).getVisibility());
    }

    @Test
    public void tutorialComesFirstUntilItIsFinished() throws IOException {
        stored("合同", 1000);
        View tab = start();
        row(tab, 0).performClick();
        Intent step = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(SignatureStepActivity.class.getName(), step.getComponent().getClassName());
        // A cancelled tutorial opens nothing, and the next tap shows the tutorial again.
        shadowOf(main).receiveResult(step, Activity.RESULT_CANCELED, null);
        assertNull(shadowOf(main).getNextStartedActivityForResult());

        row(tab, 0).performClick();
        assertEquals(SignatureStepActivity.class.getName(), nextForResult());
        // Returning RESULT_OK for the tutorial marks it finished and opens the signature screen
        // directly; later taps skip the tutorial.
        shadowOf(main).receiveResult(step, Activity.RESULT_OK, null);
        assertEquals(SignatureActivity.class.getName(), nextForResult());
        row(tab, 0).performClick();
        assertEquals(SignatureActivity.class.getName(), nextForResult());
    }

    @Test
    public void moreSheetSharesRenamesAndDeletesAfterConfirmation() throws IOException {
        stored("旧", 1000);
        stored("新", 2000);
        View tab = start();
        // Rows are newest first, so the document with notifyTime 2000 sits at position 0.
        assertEquals("新", title(row(tab, 0)));
        row(tab, 1).findViewById(R.id.iv_more).performClick();
        BottomSheetDialog sheet = shown(BottomSheetDialog.class);
        assertEquals("旧", ((TextView) sheet.findViewById(R.id.tv_op_title)).getText().toString());
        sheet.findViewById(R.id.qib_op_share).performClick();
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(main).getNextStartedActivity().getAction());

        row(tab, 1).findViewById(R.id.iv_more).performClick();
        shown(BottomSheetDialog.class).findViewById(R.id.qib_op_rename).performClick();
        Dialog rename = ShadowDialog.getLatestDialog();
        EditText field = rename.findViewById(R.id.et_content);
        assertEquals("旧", field.getHint().toString());
        field.setText("改名");
        rename.findViewById(R.id.qtv_sure).performClick();
        // The renamed row now comes first in the time-ordered query, so renaming also moves its
        // notifyTime forward.
        assertEquals("改名", rows().get(0).getTitle());
        assertEquals("改名", title(row(tab, 0)));

        row(tab, 0).findViewById(R.id.iv_more).performClick();
        shown(BottomSheetDialog.class).findViewById(R.id.qib_op_delete).performClick();
        QMUIDialog confirm = shown(QMUIDialog.class);
        assertTrue(textOf(confirm).contains("确定删除此文件？"));
        // Opening the confirm dialog deletes nothing yet; both rows remain until OK.
        assertEquals(2, rows().size());
        ArrayList<View> ok = new ArrayList<>();
        // Several views may hold the confirm text, so the last one found is clicked as the
        // dialog's button.
        confirm.getWindow().getDecorView().findViewsWithText(ok, "确定", View.FIND_VIEWS_WITH_TEXT);
        ok.get(ok.size() - 1).performClick();
        assertEquals(1, rows().size());
        assertEquals("新", rows().get(0).getTitle());
        assertEquals(1, ((RecyclerView) tab.findViewById(R.id.recycler_main2)).getAdapter().getItemCount());
    }

    @Test
    public void missingFileIsReportedAndItsRowDropped() throws IOException {
        // Both files are removed from disk while their rows stay, so the list starts with two rows
        // whose files are missing.
        new File(stored("甲", 1000).getPath()).delete();
        new File(stored("乙", 2000).getPath()).delete();
        View tab = start();
        // Tapping such a row shows a tip, opens nothing and deletes that row.
        row(tab, 0).performClick();
        assertTrue(textOf(shown(QMUITipDialog.class)).contains("文件不存在！"));
        assertNull(shadowOf(main).getNextStartedActivityForResult());
        assertEquals(1, rows().size());

        // The more button on a missing file does the same, which empties the list and shows the
        // empty image.
        row(tab, 0).findViewById(R.id.iv_more).performClick();
        assertTrue(textOf(shown(QMUITipDialog.class)).contains("文件不存在！"));
        assertTrue(rows().isEmpty());
        assertEquals(0, ((RecyclerView) tab.findViewById(R.id.recycler_main2)).getAdapter().getItemCount());
        assertEquals(View.VISIBLE, tab.findViewById(R.id.iv_empty).getVisibility());
    }

    @Test
    public void tutorialStepsBackAndForthAndEndsWithOk() {
        // The top bar's right button opens the tutorial with no document involved.
        start().findViewById(R.id.top_bar_right_btn).performClick();
        SignatureStepActivity step = next(main, SignatureStepActivity.class);
        TextView pre = step.findViewById(R.id.tv_sign_step_pre);
        TextView next = step.findViewById(R.id.tv_sign_step_next);
        // Three steps forward reach the last page, where the next button's text changes and the
        // fourth image shows.
        for (int i = 0; i < 3; i++) next.performClick();
        assertEquals("知道了", next.getText().toString());
        assertEquals(View.VISIBLE, step.findViewById(R.id.iv_sign_step4).getVisibility());
        pre.performClick();
        assertEquals("下一步", next.getText().toString());
        pre.performClick();
        pre.performClick();
        assertEquals(View.GONE, pre.getVisibility());
        for (int i = 0; i < 3; i++) next.performClick();
        assertFalse(step.isFinishing());
        // Only a next tap on the last page ends the tutorial, with RESULT_OK.
        next.performClick();
        assertTrue(step.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(step).getResultCode());
    }
}
