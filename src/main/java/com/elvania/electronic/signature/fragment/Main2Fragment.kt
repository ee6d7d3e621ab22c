/*
 * Lists the user's stored documents from LitePal in a three-column grid, newest notifyTime first.
 * Users can add a file from the media picker and must name it, open it for signing, or share,
 * rename or delete it from a bottom sheet. Activity-result launchers registered in onAttach carry
 * control between screens. A picker result goes to showEditDialog and then onEditConfirm. A tap on
 * an item goes to the signing guide on first use, and otherwise straight to SignatureActivity,
 * whose returned model replaces the tapped one. clickItem is the state shared between a tap and
 * those launcher callbacks. Adding, renaming and deleting each update both the database and the
 * adapter, and the empty-state image follows the item count.
 */
package com.elvania.electronic.signature.fragment

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.view.Gravity
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.doris.media.picker.model.MediaPickerParameter
import com.doris.media.picker.result.MediaPickerResult
import com.doris.media.picker.result.contract.MediaPickerContract
import com.elvania.electronic.signature.R
import com.elvania.electronic.signature.activity.SignatureActivity
import com.elvania.electronic.signature.activity.SignatureStepActivity
import com.elvania.electronic.signature.ad.AdConfig
import com.elvania.electronic.signature.ad.AdFragment
import com.elvania.electronic.signature.adapter.Main2Adapter
import com.elvania.electronic.signature.entity.DocumentModel
import com.elvania.electronic.signature.util.FileOpenUtils
import com.elvania.electronic.signature.util.FileSizeUtils
import com.elvania.electronic.signature.util.PrefsStore
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.alpha.QMUIAlphaTextView
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import org.jetbrains.anko.internals.AnkoInternals
import org.litepal.LitePal

class Main2Fragment : AdFragment() {
    /**
     * Mirrors the database order, so index 0 is always the most recently changed document; inserts
     * go to position 0 to keep that.
     */
    private lateinit var adapter: Main2Adapter
    /**
     * Used only to format the file date shown in the options sheet.
     */
    private val dateFormat = SimpleDateFormat("yyyy年MM月dd号", Locale.CHINA)
    /**
     * Created in initView; its "isFirst" flag decides whether a tap opens the guide before
     * signing.
     */
    private lateinit var spUtils: PrefsStore
    private lateinit var turnSignatureStep: ActivityResultLauncher<Intent>
    private lateinit var turnSignature: ActivityResultLauncher<Intent>
    private lateinit var pickerMedia: ActivityResultLauncher<MediaPickerParameter>
    /**
     * Set when an item is tapped and read later by the launcher callbacks; reading it before any
     * tap would throw because it is lateinit.
     */
    private lateinit var clickItem: DocumentModel
    override fun getLayoutId(): Int {
        return R.layout.fragment_main2
    }

    override fun initView() {
        val topBar: QMUITopBarLayout = requireView().findViewById(R.id.topBar)
        topBar.setTitle("签名")
        topBar.setTitleGravity(Gravity.START)
        topBar.addRightImageButton(R.mipmap.img_toolbar_right_icon, R.id.top_bar_right_btn)
            .setOnClickListener { v ->
                openSignatureStep(v)
            }
        spUtils = PrefsStore(context, "enterSign")
        val dbList = LitePal.order("notifyTime desc").find(DocumentModel::class.java)
        adapter = Main2Adapter(dbList)
        // Registers only the "more" icon, so taps elsewhere in a cell reach the item click
        // listener instead.
        adapter.addChildClickViewIds(R.id.iv_more)
        adapter.setOnItemChildClickListener { adapter: BaseQuickAdapter<*, *>, view: View, pos: Int ->
            showItemOptions(
                pos
            )
        }
        adapter.setOnItemClickListener { adapter: BaseQuickAdapter<*, *>, view: View, pos: Int ->
            clickItem = this.adapter.getItem(pos)
            val file = File(clickItem.path)
            if (file.exists()) {
                // The signing guide is shown until it has been completed once
                if (spUtils.getBoolean("isFirst", true)) {
                    turnSignatureStep.launch(Intent(context, SignatureStepActivity::class.java))
                } else {
                    // The guide was completed before, so signing opens directly and its result
                    // comes back to onSignatureEdited.
                    turnSignature.launch(SignatureActivity.createIntent(mContext, clickItem))
                }
            } else {
                showTip(requireView().findViewById<QMUITopBarLayout>(R.id.topBar), "文件不存在！")
                // The record points to a missing file, so both its row and its list entry are
                // removed.
                deleteItem(pos, clickItem.id)
            }
        }
        requireView().findViewById<RecyclerView>(R.id.recycler_main2).layoutManager =
            GridLayoutManager(context, 3)
        requireView().findViewById<RecyclerView>(R.id.recycler_main2).adapter = adapter
        // The empty-state image is visible only when the database returned no documents.
        requireView().findViewById<ImageView>(R.id.iv_empty).setVisibility(
            if (adapter.itemCount > 0) View.GONE else View.VISIBLE
        )
        requireView().findViewById<QMUIAlphaImageButton>(R.id.qib_add).setOnClickListener {v->onAddClick(v)  }
    }


    private fun onAddClick(v: View?) {
        // Skip the ad and go straight to the picker when ads are hidden
        if (AdConfig.adHidden) {
            onAdClosed()
        } else {
            showAd()
        }
    }

    /**
     * The picker launch is posted to the top bar's message queue, so it runs after this callback
     * returns rather than inside it.
     */
    override fun onAdClosed() {
        super.onAdClosed()
        requireView().findViewById<QMUITopBarLayout>(R.id.topBar).post {
            launchPicker()
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Launchers are registered in onAttach because AndroidX requires registration before the
        // fragment is started; launching an unregistered launcher would fail.
        pickerMedia = registerForActivityResult(
            MediaPickerContract()
        ) { result: MediaPickerResult ->
            onMediaPicked(result)
        }
        turnSignatureStep = registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) { result: ActivityResult ->
            onFirstSignatureDone(context, result)
        }
        turnSignature = registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) { result: ActivityResult ->
            onSignatureEdited(result)
        }
    }

    /**
     * Replaces the tapped item with the model returned under "paramsModel" and moves it to the
     * top. If the result is not OK, or the extra is missing or of another type, the list is left
     * unchanged.
     */
    private fun onSignatureEdited(result: ActivityResult) {
        if (result.resultCode == Activity.RESULT_OK && result.data != null) {
            val arguments = result.data!!.getSerializableExtra("paramsModel")
            if (arguments != null && arguments is DocumentModel) {
                adapter.remove(clickItem)
                adapter.addData(0, arguments)
            }
        }
    }

    /**
     * Only RESULT_OK clears the first-use flag and continues into signing. If the guide is
     * cancelled, it shows again on the next tap and no signing screen opens.
     */
    private fun onFirstSignatureDone(context: Context, result: ActivityResult) {
        if (result.resultCode == Activity.RESULT_OK) {
            spUtils.putBoolean("isFirst", false)
            turnSignature.launch(SignatureActivity.createIntent(context, clickItem))
        }
    }

    /**
     * Cancelling the picker does nothing. Only the first picked path is used, and the model is not
     * saved until the name is confirmed.
     */
    private fun onMediaPicked(result: MediaPickerResult) {
        if (result.isPicker) {
            val model = DocumentModel()
            model.path = result.firstPath
            showEditDialog(model, true)
        }
    }

    private fun launchPicker() {
        pickerMedia.launch(MediaPickerParameter())
    }

    /**
     * When adding, the dialog ignores back presses and outside touches, so a picked file must be
     * named. The sure button closes it only for non-empty text. When renaming, the old title
     * appears as a hint, so the field starts empty.
     */
    private fun showEditDialog(model: DocumentModel, isAdd: Boolean) {
        val dialog = Dialog(mContext, R.style.DialogTheme)
        dialog.setContentView(R.layout.dialog_edit)
        dialog.setCancelable(!isAdd)
        dialog.setCanceledOnTouchOutside(!isAdd)
        if (!isAdd) {
            val etContent = dialog.findViewById<EditText>(R.id.et_content)
            etContent.hint = model.title
        }
        val qtvSure = dialog.findViewById<QMUIAlphaTextView>(R.id.qtv_sure)
        qtvSure.setOnClickListener { v ->
            onEditConfirm(
                dialog,
                model,
                isAdd,
                v
            )
        }
        dialog.show()
    }


    /**
     * Empty input shows a tip and keeps the dialog open. A new model is saved, which inserts its
     * row, and is then placed first. A rename updates the row by id, then removes and re-adds the
     * entry so it moves to the top, matching the notifyTime order. For example, renaming C in [A,
     * B, C] gives [C, A, B].
     */
    private fun onEditConfirm(dialog: Dialog, model: DocumentModel, isAdd: Boolean, v: View?) {
        val content = dialog.findViewById<EditText>(R.id.et_content).text.toString()
        if (content.isEmpty()) {
            showTip(requireView().findViewById<QMUITopBarLayout>(R.id.topBar), "名字不能为空！")
        } else {
            dialog.dismiss()
            model.title = content
            model.notifyTime = System.currentTimeMillis()
            if (isAdd) {
                val ivEmpty = requireView().findViewById<ImageView>(R.id.iv_empty)
                ivEmpty.visibility = View.GONE
                model.save()
                adapter.addData(0, model)
            } else {
                val values = ContentValues()
                values.put("title", content)
                values.put("notifyTime", System.currentTimeMillis())
                LitePal.update(DocumentModel::class.java, values, model.id)
                adapter.remove(model)
                adapter.addData(0, model)
            }
        }
    }

    @SuppressLint("SetTextI18n")
    private fun showItemOptions(pos: Int) {
        val model = adapter.getItem(pos)
        val file = File(model.path)
        // A missing file gets no menu; instead it is purged the same way as on an item tap.
        if (file.exists()) {
            val dialog = BottomSheetDialog(mContext, R.style.DialogTheme)
            dialog.setContentView(R.layout.dialog_option)
            val tvOpTitle = dialog.findViewById<TextView>(R.id.tv_op_title)
            tvOpTitle!!.text = model.title
            val tvOpDes = dialog.findViewById<TextView>(R.id.tv_op_des)
            // The date shown is the file's last-modified time, not a stored creation time.
            val createTime = dateFormat.format(Date(file.lastModified()))
            val size = FileSizeUtils.getFileSize(file)
            // The date and the size from FileSizeUtils are joined with a middle dot.
            tvOpDes!!.text = "$createTime⋅$size"
            val qibOpShare = dialog.findViewById<QMUIAlphaImageButton>(R.id.qib_op_share)
            qibOpShare!!.setOnClickListener { v -> onShareClick(dialog, model, v) }
            val qibOpRename = dialog.findViewById<QMUIAlphaImageButton>(R.id.qib_op_rename)
            qibOpRename!!.setOnClickListener { v -> onRenameClick(dialog, model, v) }
            val qibOpDelete = dialog.findViewById<QMUIAlphaImageButton>(R.id.qib_op_delete)
            // pos is captured now, so the delete still relies on that position holding this model
            // when the user confirms.
            qibOpDelete!!.setOnClickListener { v -> showDeleteConfirm(dialog, pos, model, v) }
            dialog.setDismissWithAnimation(true)
            dialog.show()
        } else {
            showTip(requireView().findViewById<QMUITopBarLayout>(R.id.topBar), "文件不存在！")
            deleteItem(pos, model.id)
        }
    }

    private fun onRenameClick(dialog: BottomSheetDialog, model: DocumentModel, v: View?) {
        dialog.dismiss()
        showEditDialog(model, false)
    }

    private fun onShareClick(dialog: BottomSheetDialog, model: DocumentModel, v: View?) {
        dialog.dismiss()
        FileOpenUtils.shareFile(context, model.path)
    }

    /**
     * The sheet closes before the confirmation appears. The cancel action only dismisses it, and
     * the confirm action deletes.
     */
    private fun showDeleteConfirm(dialog: BottomSheetDialog, pos: Int, model: DocumentModel, v: View?) {
        dialog.dismiss()
        val builder = QMUIDialog.MessageDialogBuilder(context)
        builder.setMessage("确定删除此文件？")
        builder.addAction("取消") { d: QMUIDialog, i: Int -> dismissDialog(d, i) }
        builder.addAction("确定") { d: QMUIDialog, i: Int -> onDeleteConfirmed(pos, model, d, i) }
        builder.show()
    }

    private fun onDeleteConfirmed(pos: Int, model: DocumentModel, d: QMUIDialog, which: Int) {
        d.dismiss()
        deleteItem(pos, model.id)
    }

    /**
     * The database row is removed by id and the list entry by position, so the two must refer to
     * the same document. The empty image is then recalculated; for example, deleting the last item
     * leaves a count of 0 and shows it.
     */
    private fun deleteItem(pos: Int, id: Long) {
        LitePal.delete(DocumentModel::class.java, id)
        adapter.removeAt(pos)
        val ivEmpty = requireView().findViewById<ImageView>(R.id.iv_empty)
        ivEmpty.visibility = if (adapter.itemCount > 0) View.GONE else View.VISIBLE
    }

    private fun dismissDialog(d: QMUIDialog, which: Int) {
        d.dismiss()
    }

    /**
     * Starts the guide without a result launcher, so finishing it here neither clears the
     * "isFirst" flag nor opens signing.
     */
    private fun openSignatureStep(v: View) {
        AnkoInternals.internalStartActivity(
            requireActivity(),
            SignatureStepActivity::class.java,
            emptyArray<Pair<String, Any?>>()
        )
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
