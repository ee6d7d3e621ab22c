/*
 * Displays one signature image, named by the "path" extra, in a zoomable PhotoView, with delete
 * and share buttons. If the path is empty or the file is missing, it shows a toast and closes
 * without setting a result. Delete asks for confirmation, removes the file through MediaUtils, and
 * returns RESULT_OK. The library screen reads that result as the signal to drop the item.
 */
package com.elvania.electronic.signature.activity

import android.text.TextUtils
import android.widget.Toast
import com.bumptech.glide.Glide
import com.doris.media.picker.utils.MediaUtils
import com.elvania.electronic.signature.R
import com.elvania.electronic.signature.ad.AdActivity
import com.elvania.electronic.signature.util.FileOpenUtils
import com.github.chrisbanes.photoview.PhotoView
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import java.io.File

class SignaturePreviewActivity : AdActivity() {

    override fun getLayoutId() = R.layout.activity_signature_preview

    override fun init() {
        findViewById<QMUITopBarLayout>(R.id.topBar).addLeftBackImageButton().setOnClickListener { finish() }

        val path = intent.getStringExtra("path")
        // TextUtils.isEmpty also returns true for null, so the !! is reached only for a non-empty
        // string.
        if (!TextUtils.isEmpty(path) && File(path!!).exists()) {
            findViewById<QMUITopBarLayout>(R.id.topBar)
                .addRightImageButton(
                    R.mipmap.ic_delete,
                    R.id.top_bar_right_btn
                ).setOnClickListener {
                    QMUIDialog.MessageDialogBuilder(this)
                        .setMessage("确实删除此签名？")
                        .addAction("取消") { dialog, index -> dialog.dismiss() }
                        .addAction("确定") { dialog, index ->
                            dialog.dismiss()
                            // RESULT_OK is set only on this confirm path, after the deletion.
                            // Cancelling or pressing back leaves no OK result, so the caller keeps
                            // the item.
                            MediaUtils.deleteMedia(this, path)
                            setResult(RESULT_OK)
                            finish()
                        }
                        .show()
                }
            findViewById<QMUITopBarLayout>(R.id.topBar)
                .addRightImageButton(
                    R.mipmap.ic_share,
                    R.id.top_bar_right_text
                ).setOnClickListener { FileOpenUtils.shareFile(this, path) }
            Glide.with(this)
                .load(path)
                .into(findViewById<PhotoView>(R.id.photo_view))
        } else {
            // The screen closes without an OK result, so the library screen removes nothing.
            Toast.makeText(this, "签名错误或已删除！", Toast.LENGTH_SHORT).show()
            finish()
        }
    }
}
