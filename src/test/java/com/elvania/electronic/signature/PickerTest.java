/*
 * Tests PickerMediaActivity end to end. It covers listing images from a content provider under the
 * "media" authority, selecting up to a maximum, returning the pick through MediaPickerContract,
 * launching from another screen via Launcher.startSingle, the denied-permission flow, and refusal
 * below a minimum count. open() sets the image paths, registers the provider and optionally grants
 * storage before building the activity, because the activity reads the images during setup.
 */
package com.elvania.electronic.signature;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.doris.media.picker.model.MediaPickerParameter;
import com.doris.media.picker.result.MediaPickerResult;
import com.doris.media.picker.result.contract.MediaPickerContract;
import com.elvania.electronic.signature.activity.*;
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.elvania.electronic.signature.DocumentsTest.item;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class PickerTest extends AppTestBase {

    /** The device's media store (authority "media") holding the given image paths. */
    public static class MediaStore extends ContentProvider {
        /**
         * Static so the test can set the rows before Robolectric creates the provider instance.
         */
        static String[] paths;
        public boolean onCreate() { return true; }
        public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(columns);
            for (String path : paths) cursor.addRow(new Object[]{path});
            return cursor;
        }
        public String getType(Uri uri) { return null; }
        public Uri insert(Uri uri, ContentValues values) { return null; }
        public int delete(Uri uri, String where, String[] args) { return 0; }
        public int update(Uri uri, ContentValues values, String where, String[] args) { return 0; }
    }

    private final MediaPickerContract contract = new MediaPickerContract();
    private static final String[] STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    private ActivityController<PickerMediaActivity> open(Intent intent, boolean permitted, String... paths) {
        MediaStore.paths = paths;
        Robolectric.setupContentProvider(MediaStore.class, "media");
        if (permitted) shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        return Robolectric.buildActivity(PickerMediaActivity.class, intent).setup();
    }

    /**
     * Builds the request through the contract, so the picker sees the same extras a real caller
     * would send.
     */
    private Intent request(int max) {
        return contract.createIntent(RuntimeEnvironment.getApplication(), new MediaPickerParameter().max(max));
    }

    @Test
    public void pickedImagesComeBackThroughTheContract() {
        PickerMediaActivity picker = open(request(2), true, "/sdcard/a.png", "/sdcard/b.png", "/sdcard/c.png").get();
        RecyclerView grid = picker.findViewById(R.id.recycler_picker_media);
        View empty = picker.findViewById(R.id.emptyView);
        waitFor(() -> grid.getAdapter().getItemCount() == 3 && empty.getVisibility() == View.GONE);
        // Three images are tapped with a maximum of 2; only a and b are kept, so the third tap
        // must be refused.
        for (int i = 0; i < 3; i++) item(grid, i).performClick();
        picker.findViewById(R.id.top_bar_right_text).performClick();
        assertTrue(picker.isFinishing());
        // Turns the result code and intent back into a MediaPickerResult, as a caller would.
        MediaPickerResult result = contract.parseResult(shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertTrue(result.isPicker());
        assertEquals(Arrays.asList("/sdcard/a.png", "/sdcard/b.png"), result.getPathData());
    }

    @Test
    public void aStartedScreenOpensThePickerAndGetsThePick() {
        AboutUsActivity screen = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
        List<String> picked = new ArrayList<>();
        // The launch intent captured here is reused as the picker's own intent, and the picker's
        // result is then fed back to the caller, so the callback receives the picked path.
        PickerMediaActivity.Launcher.startSingle(screen, 1, models -> picked.add(models.get(0).getPath()));
        Intent asked = shadowOf(screen).getNextStartedActivity();
        PickerMediaActivity picker = open(asked, true, "/sdcard/a.png").get();
        RecyclerView grid = picker.findViewById(R.id.recycler_picker_media);
        waitFor(() -> grid.getAdapter().getItemCount() == 1);
        item(grid, 0).performClick();
        picker.findViewById(R.id.top_bar_right_text).performClick();
        shadowOf(screen).receiveResult(asked, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertEquals(Arrays.asList("/sdcard/a.png"), picked);
    }

    @Test
    public void withoutPermissionItPromptsAndLoadsOnReturn() {
        ActivityController<PickerMediaActivity> controller = open(request(1), false);
        ShadowActivity.PermissionsRequest asked = shadowOf(controller.get()).getLastRequestedPermission();
        // Both storage permissions are denied, so the empty view must show the "no storage
        // permission" message.
        controller.get().onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        View empty = controller.get().findViewById(R.id.emptyView);
        assertTrue(textOf(empty).contains("未授予访问存储权限，无法访问本地图片！"));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        // Pausing and resuming re-checks the permission; the provider now has no paths, so the
        // empty view switches to "no images".
        controller.pause().resume();
        waitFor(() -> textOf(empty).contains("暂无图片"));
        assertEquals(View.VISIBLE, empty.getVisibility());
    }

    @Test
    public void tooFewImagesAreRefusedAndBackPicksNothing() {
        // Adds a "min" extra of 2 on top of the contract's maximum of 3.
        PickerMediaActivity picker = open(request(3).putExtra("min", 2), true, "/sdcard/a.png", "/sdcard/b.png").get();
        RecyclerView grid = picker.findViewById(R.id.recycler_picker_media);
        waitFor(() -> grid.getAdapter().getItemCount() == 2);
        View confirm = picker.findViewById(R.id.top_bar_right_text);
        // Confirming with nothing selected asks the user to select images; with one selected, the
        // tip names the minimum of 2 instead.
        confirm.performClick();
        assertTrue(textOf(shown(QMUITipDialog.class)).contains("请选择图片"));
        item(grid, 0).performClick();
        confirm.performClick();
        assertTrue(textOf(shown(QMUITipDialog.class)).contains("最少2张图片"));
        assertFalse(picker.isFinishing());
        picker.onBackPressed();
        assertTrue(picker.isFinishing());
        // Leaving with back finishes the picker without a pick.
        assertFalse(contract.parseResult(shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent()).isPicker());
    }
}
