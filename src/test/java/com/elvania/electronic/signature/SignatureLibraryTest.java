/*
 * Exercises the signature library screen, its bottom sheet leading to the art and writing screens,
 * the preview's share and delete actions, and the all-files access gate. The screens that the
 * library starts are checked and obtained through next(). Their results are passed back to the
 * library by hand with receiveResult, and the library reacts by refreshing its list. Signature
 * files are read from and written to App.getContext().getImgPath().
 */
package com.elvania.electronic.signature;


import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.elvania.electronic.signature.activity.SignatureArtActivity;
import com.elvania.electronic.signature.activity.SignatureLibraryActivity;
import com.elvania.electronic.signature.activity.SignaturePreviewActivity;
import com.elvania.electronic.signature.activity.SignatureWriteActivity;
import com.elvania.electronic.signature.adapter.SignLibAdapter;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.qmuiteam.qmui.widget.dialog.QMUIDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SignatureLibraryTest extends AppTestBase {

    @Test
    public void signaturesAddedThroughTheSheetAreListedAndOpenInThePreview() {
        ShadowEnvironment.addExternalDir("sdcard"); // all-files access: app-ops allow it once a storage volume exists
        SignatureLibraryActivity lib = Robolectric.buildActivity(SignatureLibraryActivity.class).setup().get();
        RecyclerView list = lib.findViewById(R.id.recycler_sign_lib);
        View empty = lib.findViewById(R.id.empty_view);
        // An empty image folder shows the "no signatures" text in the empty view.
        waitFor(() -> textOf(empty).contains("暂无签名"));

        lib.findViewById(R.id.top_bar_right_btn).performClick();
        shown(BottomSheetDialog.class).findViewById(R.id.qib_sign_lib_art).performClick();
        next(lib, SignatureArtActivity.class);
        lib.findViewById(R.id.top_bar_right_btn).performClick();
        Dialog sheet = shown(BottomSheetDialog.class);
        sheet.findViewById(R.id.qib_sign_lib_write).performClick();
        // Choosing an entry closes the sheet before the next screen opens.
        assertFalse(sheet.isShowing());
        SignatureWriteActivity write = next(lib, SignatureWriteActivity.class);
        View pad = write.findViewById(R.id.paint_view);
        // A single down-up gesture with no move events is enough to count as a signature and be
        // saved.
        pad.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 40, 40, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 90, 60, 0));
        write.findViewById(R.id.qtv_complete).performClick();
        waitFor(write::isFinishing);
        // Hands the writer's result back to the library so it reloads the folder.
        shadowOf(lib).receiveResult(write.getIntent(), shadowOf(write).getResultCode(), shadowOf(write).getResultIntent());

        waitFor(() -> list.findViewHolderForAdapterPosition(0) != null);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals(View.GONE, empty.getVisibility());
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        SignaturePreviewActivity preview = next(lib, SignaturePreviewActivity.class);
        // The folder holds only the file just saved, and the preview receives its absolute path in
        // the "path" extra.
        File saved = new File(App.getContext().getImgPath()).listFiles()[0];
        assertEquals(saved.getAbsolutePath(), preview.getIntent().getStringExtra("path"));
    }

    @Test
    public void withoutStorageAccessTheLibraryAsksForItAndLoadsOnceGranted() {
        ShadowEnvironment.addExternalDir("sdcard");
        allFilesAccess(false);
        ActivityController<SignatureLibraryActivity> controller = Robolectric.buildActivity(SignatureLibraryActivity.class).setup();
        SignatureLibraryActivity lib = controller.get();
        View empty = lib.findViewById(R.id.empty_view);
        // Without access, the empty view offers a grant button that opens the all-files settings
        // screen; the message stays until access is granted and the screen resumes.
        assertTrue(textOf(empty).contains("未授予访问存储权限，无法查看签名库！"));
        ArrayList<View> grant = new ArrayList<>();
        empty.findViewsWithText(grant, "去授权", View.FIND_VIEWS_WITH_TEXT);
        grant.get(0).performClick();
        assertEquals(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, shadowOf(lib).getNextStartedActivity().getAction());
        assertTrue(textOf(empty).contains("未授予访问存储权限，无法查看签名库！"));

        allFilesAccess(true);
        // Resuming re-checks access and loads the now-readable, empty folder.
        controller.pause().resume();
        waitFor(() -> textOf(empty).contains("暂无签名"));
    }

    @Test
    public void previewSharesAndDeletesAfterConfirmationAndTheLibraryDropsTheRow() throws Exception {
        ShadowEnvironment.addExternalDir("sdcard"); // all-files access: app-ops allow it once a storage volume exists
        File older = new File(App.getContext().getImgPath(), "older.png");
        File newer = new File(App.getContext().getImgPath(), "newer.png");
        for (File file : new File[]{older, newer}) {
            try (FileOutputStream out = new FileOutputStream(file)) {
                // Writes two real 60x30 PNG files so the list and the preview have images to
                // decode.
                Bitmap.createBitmap(60, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
        // The list shows the newest file first, so the older file sits at position 1.
        older.setLastModified(1_000_000_000_000L);
        newer.setLastModified(1_600_000_000_000L);
        SignatureLibraryActivity lib = Robolectric.buildActivity(SignatureLibraryActivity.class).setup().get();
        RecyclerView list = lib.findViewById(R.id.recycler_sign_lib);
        // Waits until both rows are bound before tapping the second one.
        waitFor(() -> list.findViewHolderForAdapterPosition(1) != null);
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        SignaturePreviewActivity preview = next(lib, SignaturePreviewActivity.class);
        ImageView photo = preview.findViewById(R.id.photo_view);
        // The image is loaded asynchronously, so the test polls for a drawable.
        waitFor(() -> photo.getDrawable() != null);

        preview.findViewById(R.id.top_bar_right_text).performClick();
        Intent chooser = shadowOf(preview).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // Share wraps an ACTION_SEND intent, which carries the file as its stream, in a chooser.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertNotNull(share.getParcelableExtra(Intent.EXTRA_STREAM));

        ArrayList<View> action = new ArrayList<>();
        preview.findViewById(R.id.top_bar_right_btn).performClick();
        shown(QMUIDialog.class).getWindow().getDecorView().findViewsWithText(action, "取消", View.FIND_VIEWS_WITH_TEXT);
        // Cancel leaves the file in place and the preview open.
        action.get(0).performClick();
        assertTrue(older.exists() && !preview.isFinishing());
        preview.findViewById(R.id.top_bar_right_btn).performClick();
        QMUIDialog confirm = shown(QMUIDialog.class);
        assertTrue(textOf(confirm).contains("确实删除此签名？"));
        // action already holds the Cancel view from the first dialog, and new matches are
        // appended, so the confirm button is the last element.
        confirm.getWindow().getDecorView().findViewsWithText(action, "确定", View.FIND_VIEWS_WITH_TEXT);
        action.get(action.size() - 1).performClick();
        assertFalse(older.exists());
        assertTrue(preview.isFinishing());
        // Passing the preview's result back makes the library drop the deleted row, leaving only
        // the newer file.
        shadowOf(lib).receiveResult(preview.getIntent(), shadowOf(preview).getResultCode(), null);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals(newer.getAbsolutePath(), ((SignLibAdapter) list.getAdapter()).getItem(0).getPath());
    }

    @Test
    public void aMissingSignatureFileClosesThePreview() {
        // Points at a file that was never written, so the preview shows an error toast and closes
        // at once.
        Intent intent = new Intent().putExtra("path", new File(App.getContext().getImgPath(), "gone.png").getAbsolutePath());
        SignaturePreviewActivity preview = Robolectric.buildActivity(SignaturePreviewActivity.class, intent).setup().get();
        assertEquals("签名错误或已删除！", ShadowToast.getTextOfLatestToast());
        assertTrue(preview.isFinishing());
    }
}
