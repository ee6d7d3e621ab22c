/*
 * Shows stored signature images in a two-column grid and lets the user add new ones or delete
 * existing ones. The list loads only when MANAGE_EXTERNAL_STORAGE is granted. Without that
 * permission, the empty-state view offers a grant button, and a successful grant loads the list.
 * Tapping an item saves its position and opens the preview screen. An OK result from that screen
 * removes the item at that position. The add button opens a bottom sheet that launches the art or
 * handwriting screen. An OK result from either screen runs refreshPermissionState, which reloads
 * the folder if the permission is still held.
 */
package com.elvania.electronic.signature.activity

import android.content.Intent
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.doris.media.picker.utils.MediaUtils
import com.doris.media.picker.utils.permission.PermissionUtils
import com.elvania.electronic.signature.App
import com.elvania.electronic.signature.R
import com.elvania.electronic.signature.ad.AdActivity
import com.elvania.electronic.signature.adapter.SignLibAdapter
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.hjq.permissions.XXPermissions
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.widget.QMUIEmptyView
import com.qmuiteam.qmui.widget.QMUITopBarLayout

class SignatureLibraryActivity : AdActivity() {

    private lateinit var previewResultLauncher: ActivityResultLauncher<Intent>
    private lateinit var signatureResultLauncher: ActivityResultLauncher<Intent>

    private lateinit var signLibAdapter: SignLibAdapter
    private var signBottomSheet: BottomSheetDialog? = null

    /**
     * Stays -1 until an item is tapped. The click listener sets it before launching the preview,
     * so the preview callback always removes the position that was opened.
     */
    private var selectedPosition: Int = -1

    override fun getLayoutId() = R.layout.activity_signature_library

    override fun init() {
        findViewById<QMUITopBarLayout>(R.id.topBar).setTitle("签名库")
        findViewById<QMUITopBarLayout>(R.id.topBar).addLeftBackImageButton().setOnClickListener { finish() }
        findViewById<QMUITopBarLayout>(R.id.topBar)
            .addRightImageButton(R.mipmap.ic_add, R.id.top_bar_right_btn)
            .setOnClickListener { showBottomSheet() }

        // The preview screen returns OK only after it has deleted the file. Dropping that one item
        // locally avoids reloading the whole folder.
        previewResultLauncher =
            registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
                if (result.resultCode == RESULT_OK) {
                    signLibAdapter.removeAt(selectedPosition)
                    refreshEmptyState()
                }
            }

        // OK means a new signature was saved. Refreshing reloads from storage, so the new image
        // appears, but only if the permission is still granted.
        signatureResultLauncher =
            registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
                if (result.resultCode == RESULT_OK) {
                    refreshPermissionState()
                }
            }

        // Starts empty. loadData later replaces the whole list through setNewInstance.
        signLibAdapter = SignLibAdapter(arrayListOf())
        signLibAdapter.setOnItemClickListener { adapter, view, position ->
            selectedPosition = position
            val intent = Intent(this, SignaturePreviewActivity::class.java)
            intent.putExtra("path", signLibAdapter.getItem(position).path)
            previewResultLauncher.launch(intent)
        }
        findViewById<RecyclerView>(R.id.recycler_sign_lib).layoutManager =
            GridLayoutManager(this, 2)
        findViewById<RecyclerView>(R.id.recycler_sign_lib).adapter = signLibAdapter

        // The permission is checked by its string name. Without it, the grid stays empty and the
        // empty view shows the grant button instead.
        if (XXPermissions.isGranted(this, "android.permission.MANAGE_EXTERNAL_STORAGE")) {
            loadData()
        } else {
            showNoPermissionView()
        }
    }

    /**
     * Called after every load and every removal. For example, deleting the last signature drops
     * itemCount to 0 and shows the "no signatures" text.
     */
    private fun refreshEmptyState() {
        if (signLibAdapter.itemCount > 0) {
            findViewById<QMUIEmptyView>(R.id.empty_view).hide()
        } else {
            findViewById<QMUIEmptyView>(R.id.empty_view).show("暂无签名", null)
        }
    }

    private fun loadData() {
        val path = App.getContext().imgPath
        // Reads media from the app's image folder. The callback replaces any earlier adapter
        // contents with the result and then updates the empty view.
        MediaUtils.loadMedia(
            this@SignatureLibraryActivity,
            null,
            0,
            0,
            path,
            null
        ) {
            signLibAdapter.setNewInstance(it)
            refreshEmptyState()
        }
    }

    /**
     * A denial calls this method again, so the grant button stays available for another try. A
     * grant loads the list directly.
     */
    private fun showNoPermissionView() {
        findViewById<QMUIEmptyView>(R.id.empty_view).show(
            false,
            "未授予访问存储权限，无法查看签名库！",
            null,
            "去授权"
        ) {
            PermissionUtils.requestPermission(
                this@SignatureLibraryActivity,
                "用于加载签名库文件。",
                object : PermissionUtils.Callback {
                    override fun onDenied() {
                        showNoPermissionView()
                    }

                    override fun onGranted() {
                        loadData()
                    }
                },
                "android.permission.MANAGE_EXTERNAL_STORAGE"
            )
        }
    }

    /**
     * The dialog is built on first use and reused afterwards. Each button dismisses it before
     * acting, and the isShowing check stops a repeated tap from showing it twice.
     */
    private fun showBottomSheet() {
        if (null == signBottomSheet) {
            signBottomSheet =
                BottomSheetDialog(this, R.style.DialogTheme).apply {
                    setContentView(R.layout.dialog_sign_lib_add)
                    setDismissWithAnimation(true)
                    findViewById<QMUIAlphaImageButton>(R.id.qib_sign_lib_add_close)!!.setOnClickListener {
                        signBottomSheet!!.dismiss()
                    }
                    findViewById<QMUIAlphaImageButton>(R.id.qib_sign_lib_art)!!.setOnClickListener {
                        signBottomSheet!!.dismiss()
                        signatureResultLauncher.launch(
                            SignatureArtActivity.createIntent(
                                this@SignatureLibraryActivity,
                                0
                            )
                        )
                    }
                    findViewById<QMUIAlphaImageButton>(R.id.qib_sign_lib_write)!!
                        .setOnClickListener {
                            signBottomSheet!!.dismiss()
                            signatureResultLauncher.launch(
                                Intent(
                                    this@SignatureLibraryActivity,
                                    SignatureWriteActivity::class.java
                                )
                            )
                        }
                }
        }
        if (!signBottomSheet!!.isShowing) {
            signBottomSheet?.show()
        }
    }

    /**
     * Runs the parent's refresh first. It then reloads the list only when storage access is
     * granted; otherwise the current contents are left untouched.
     */
    override fun refreshPermissionState() {
        super.refreshPermissionState()

        if (XXPermissions.isGranted(this, "android.permission.MANAGE_EXTERNAL_STORAGE")) {
            loadData()
        }
    }
}
