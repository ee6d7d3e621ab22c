/*
 * Lets the user mark up a stored document image with signatures, brush strokes, a date text or a
 * picked image, then saves the marked-up image back to the document record. init checks the
 * DocumentModel passed under "paramsModel" and loads its file with Glide; CustomDoodleView is
 * built only once that bitmap arrives, so until then every canvas call here goes through a null
 * check and does nothing. Four tabs that exclude one another each choose a pen and open a bottom
 * sheet: the signature library, the brush colour and size sheet, or the date sheet with its
 * format, date and size sub-panels. The fourth tab opens the media picker instead. The canvas
 * reports placement points through createItem, and those points are where new bitmaps and texts
 * are placed. Saving runs from onSaveClick through the canvas's onSaved callback to a background
 * file write, then a LitePal update, and finishes with the updated model as the result.
 */
package com.elvania.electronic.signature.activity

import android.content.ContentValues
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.SeekBar
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import cn.hzw.doodle.DoodleColor
import cn.hzw.doodle.DoodlePen
import cn.hzw.doodle.DoodleShape
import cn.hzw.doodle.IDoodleListener
import cn.hzw.doodle.core.IDoodleSelectableItem
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.chad.library.adapter.base.BaseQuickAdapter
import com.doris.media.picker.model.MediaModel
import com.doris.media.picker.model.MediaPickerParameter
import com.doris.media.picker.result.MediaPickerResult
import com.doris.media.picker.result.contract.MediaPickerContract
import com.doris.media.picker.utils.MediaUtils
import com.doris.media.picker.utils.permission.PermissionUtils
import com.elvania.electronic.signature.App
import com.elvania.electronic.signature.R
import com.elvania.electronic.signature.ad.AdActivity
import com.elvania.electronic.signature.adapter.SignColorAdapter
import com.elvania.electronic.signature.adapter.SignDateAdapter
import com.elvania.electronic.signature.adapter.SignLibAdapter
import com.elvania.electronic.signature.entity.DocumentModel
import com.elvania.electronic.signature.util.BitmapSaver
import com.elvania.electronic.signature.util.SignatureDefaults
import com.elvania.electronic.signature.view.CustomDoodleView
import com.github.gzuliyujiang.wheelpicker.entity.DateEntity
import com.github.gzuliyujiang.wheelpicker.widget.DateWheelLayout
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.alpha.QMUIAlphaTextView
import com.qmuiteam.qmui.arch.SwipeBackLayout
import com.qmuiteam.qmui.util.QMUIDirection
import com.qmuiteam.qmui.util.QMUIViewHelper
import com.qmuiteam.qmui.widget.QMUIEmptyView
import org.litepal.LitePal
import java.io.File
import java.io.Serializable
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Locale

/**
 * Receives canvas callbacks through CustomDoodleView.Listener (createItem, selectItem, undo, redo)
 * and drives the toolbar from them. All views in the activity layout are looked up through
 * getCachedView, while views inside the three dialogs are looked up on the dialog each time.
 */
class SignatureActivity : AdActivity(), CustomDoodleView.Listener {

    /**
     * Assigned only in init's valid-input branch. When the input is rejected, the activity
     * finishes with this still unset, so it must not be read before init has validated the extra.
     */
    private lateinit var documentModel: DocumentModel

    /**
     * Null until Glide delivers the document bitmap and createDoodleView runs. Tab clicks, undo,
     * redo and save made before that silently do nothing because each use is null-checked.
     */
    private var doodleView: CustomDoodleView? = null

    /**
     * Built lazily by showSignLib. The library dialog is set back to null on dismiss, so it is
     * rebuilt, with a fresh adapter and a fresh media load, every time it is reopened.
     */
    private var signLibDialog: BottomSheetDialog? = null
    /**
     * Built once and then reused. It is never cleared, so the chosen colour and size in its lists
     * survive across openings.
     */
    private var graffitiDialog: BottomSheetDialog? = null
    /**
     * Built once and reused. Its dismiss listener resets the sub-panels, but the chosen format,
     * colour, size and date are kept in the views and in dateFormat and calendar.
     */
    private var signDateDialog: BottomSheetDialog? = null

    /**
     * Selects what the op button does in onOpClick. 0 removes selectedItem (set when the canvas
     * reports a selection), and 1 reopens the brush sheet (set when the brush tab is turned on).
     * Any other value makes the button do nothing.
     */
    private var operationMode = 0
    /**
     * Last item reported by selectItem. It is overwritten even when hasSelect is false, and it is
     * passed as-is to removeItem when the op button is in delete mode.
     */
    private var selectedItem: IDoodleSelectableItem? = null

    /**
     * Canvas point where the next library signature, picked image or date text is placed. It
     * starts at (20, 20) until the canvas reports a point through createItem.
     */
    private var offsetX = 20f
    private var offsetY = 20f

    /**
     * Only records the point. Nothing is created here; the next placement call
     * (onSignLibItemClick, onMediaPicked or the date sheet's complete) uses it.
     */
    override fun createItem(x: Float, y: Float) {
        offsetX = x
        offsetY = y
    }

    /**
     * Mirrors the canvas's redo availability onto the redo button. init starts the button disabled
     * until the first callback arrives.
     */
    override fun redo(canRedo: Boolean) {
        getCachedView<View>(R.id.qib_redo) { id -> findViewById(id) }.isEnabled = canRedo
    }

    /**
     * The visibility is computed by an if-expression whose true branch also switches the op button
     * to delete mode and a delete icon before returning VISIBLE. A selection therefore always
     * takes the button over from brush mode, and a deselection hides it.
     */
    override fun selectItem(item: IDoodleSelectableItem, hasSelect: Boolean) {
        selectedItem = item
        getCachedView<View>(R.id.qib_op) { findViewById(it) }.visibility = if (hasSelect) {
            operationMode = 0

            getCachedView<View>(R.id.qib_op) { findViewById(it) }
                .let { it as QMUIAlphaImageButton }
                .setImageResource(com.elvania.electronic.signature.R.drawable.ic_baseline_delete_accent_24)

            View.VISIBLE
        } else {
            View.GONE
        }
    }

    /**
     * Mirrors undo availability onto the undo button, the same way redo does.
     */
    override fun undo(canUndo: Boolean) {
        getCachedView<View>(com.elvania.electronic.signature.R.id.qib_undo) { any: Int ->
            findViewById(
                any
            )
        }.isEnabled = canUndo
    }

    /**
     * Called by the base AdActivity. If the content view's first child is a SwipeBackLayout,
     * swipe-back is turned off for this screen. Everything after the input check, including both
     * result launchers, is registered only when the document is valid.
     */
    override fun init() {
        (findViewById<View>(android.R.id.content) as? ViewGroup)?.let { contentView ->
            if (contentView.getChildAt(0) is SwipeBackLayout) {
                (contentView.getChildAt(0) as SwipeBackLayout).setEnableSwipeBack(false)
            }
        }
        // The back button is wired before validation, so it works even though the bad-input path
        // finishes right away.
        getCachedView<View>(com.elvania.electronic.signature.R.id.qib_back) { any: Int ->
            findViewById(
                any
            )
        }.setOnClickListener { view: View -> onBackClick(view) }

        // The extra must be non-null, must be a DocumentModel and must point to an existing file.
        // Any failure shows a toast and finishes, leaving documentModel, the canvas and the
        // launchers unset.
        val paramsModel = intent.getSerializableExtra("paramsModel")
        if (paramsModel == null || paramsModel !is DocumentModel || !File(paramsModel.path).exists()) {
            Toast.makeText(this, "文件错误或已删除！", Toast.LENGTH_SHORT).show()
            finish()
        } else {
            documentModel = paramsModel

            // All four tabs share one handler. onTabClick tells them apart by comparing the
            // clicked view with the cached tab views.
            getCachedView<View>(com.elvania.electronic.signature.R.id.tv_sign1) { any: Int ->
                findViewById(
                    any
                )
            }.setOnClickListener(
                createTabClickListener()
            )
            getCachedView<View>(com.elvania.electronic.signature.R.id.tv_sign2) { any: Int ->
                findViewById(
                    any
                )
            }.setOnClickListener(
                createTabClickListener()
            )
            getCachedView<View>(com.elvania.electronic.signature.R.id.tv_sign3) { any: Int ->
                findViewById(
                    any
                )
            }.setOnClickListener(
                createTabClickListener()
            )
            getCachedView<View>(com.elvania.electronic.signature.R.id.tv_sign4) { any: Int ->
                findViewById(
                    any
                )
            }.setOnClickListener(
                createTabClickListener()
            )
            getCachedView<View>(com.elvania.electronic.signature.R.id.qib_save) { any: Int ->
                findViewById(
                    any
                )
            }.setOnClickListener { view: View -> onSaveClick(view) }
            // Undo and redo start disabled. Only the canvas's undo/redo callbacks enable them
            // later.
            getCachedView<View>(R.id.qib_undo) { any: Int -> findViewById(any) }.isEnabled =
                false
            getCachedView<View>(R.id.qib_redo) { any: Int -> findViewById(any) }.isEnabled =
                false
            getCachedView<View>(com.elvania.electronic.signature.R.id.qib_undo) { any: Int ->
                findViewById(
                    any
                )
            }.setOnClickListener { view: View -> onUndoClick(view) }
            getCachedView<View>(com.elvania.electronic.signature.R.id.qib_redo) { any: Int ->
                findViewById(
                    any
                )
            }.setOnClickListener { view: View -> onRedoClick(view) }
            getCachedView<View>(com.elvania.electronic.signature.R.id.qib_op) { any: Int ->
                findViewById(
                    any
                )
            }.setOnClickListener { view: View -> onOpClick(view) }
            // The bitmap loads asynchronously. The canvas exists only after onResourceReady, and
            // if the load fails no canvas is ever created.
            Glide.with(this)
                .asBitmap()
                .load(documentModel.path)
                .into(object : CustomTarget<Bitmap>() {
                    override fun onResourceReady(
                        resource: Bitmap,
                        transition: Transition<in Bitmap>?
                    ) {
                        createDoodleView(resource)
                    }

                    // Nothing is released here. The bitmap handed to createDoodleView stays owned
                    // by the canvas.
                    override fun onLoadCleared(placeholder: Drawable?) {
                    }
                })
            // Picker results go to onMediaPicked, which places the first picked image on the
            // canvas.
            mediaPickerLauncher =
                registerForActivityResult(MediaPickerContract()) { o: MediaPickerResult ->
                    onMediaPicked(
                        o
                    )
                }
            // Any result from the write or art activity, whatever its result code, triggers
            // onActivityResult, which reloads the library list.
            turnSignatureWrite = registerForActivityResult(
                ActivityResultContracts.StartActivityForResult()
            ) { o: ActivityResult -> onActivityResult(o) }
        }
    }

    /**
     * Returns a new listener object on each call. Every one of them forwards to onTabClick.
     */
    private fun createTabClickListener(): View.OnClickListener {
        return View.OnClickListener { view: View -> this.onTabClick(view) }
    }

    /**
     * Each tab toggles its own selected state. The canvas's edit mode is set to the opposite of
     * that state, so a selected tab turns edit mode off. Turning a tab on clears the other three
     * and picks its pen. The tab's sheet or picker is opened whether the tab was turned on or off.
     */
    private fun onTabClick(view: View) {
        if (view == getCachedView<View>(com.elvania.electronic.signature.R.id.tv_sign1) { id: Int ->
                findViewById(
                    id
                )
            }) {
            // Example: an unselected tab becomes selected, and setEditMode(false) follows. A
            // second click deselects it and calls setEditMode(true).
            view.isSelected = !view.isSelected
            doodleView?.setEditMode(!view.isSelected)

            if (view.isSelected) {
                // 互斥选择
                getCachedView<View>(com.elvania.electronic.signature.R.id.tv_sign2) { id: Int ->
                    findViewById(
                        id
                    )
                }.isSelected = false
                getCachedView<View>(com.elvania.electronic.signature.R.id.tv_sign3) { id: Int ->
                    findViewById(
                        id
                    )
                }.isSelected = false
                getCachedView<View>(com.elvania.electronic.signature.R.id.tv_sign4) { id: Int ->
                    findViewById(
                        id
                    )
                }.isSelected = false

                // The library tab uses the bitmap pen, because choosing a library entry adds a
                // bitmap item.
                doodleView?.setPen(DoodlePen.BITMAP)
                getCachedView<View>(com.elvania.electronic.signature.R.id.qib_op) { id: Int ->
                    findViewById(
                        id
                    )
                }.visibility = View.GONE
            }

            // 用于获取文件进行展示。
            PermissionUtils.requestPermissions(
                this,
                "用于获取文件进行展示。",
                object : PermissionUtils.PermissionListener {
                    // showSignLib runs only from this granted-permission callback. Without the
                    // permission, the library sheet never opens.
                    override fun havePermission() {
                        showSignLib()
                    }
                },
                "android.permission.MANAGE_EXTERNAL_STORAGE"
            )
        } else if (view == getCachedView<View>(com.elvania.electronic.signature.R.id.tv_sign2) { id: Int ->
                findViewById(
                    id
                )
            }) {
            view.isSelected = !view.isSelected
            doodleView?.setEditMode(!view.isSelected)

            if (view.isSelected) {
                // 互斥选择
                getCachedView<View>(com.elvania.electronic.signature.R.id.tv_sign1) { id: Int ->
                    findViewById(
                        id
                    )
                }.isSelected = false
                getCachedView<View>(com.elvania.electronic.signature.R.id.tv_sign3) { id: Int ->
                    findViewById(
                        id
                    )
                }.isSelected = false
                getCachedView<View>(com.elvania.electronic.signature.R.id.tv_sign4) { id: Int ->
                    findViewById(
                        id
                    )
                }.isSelected = false

                // Brush mode repurposes the op button. operationMode 1 plus a brush icon make a
                // later click reopen the brush sheet instead of deleting an item.
                doodleView?.setPen(DoodlePen.BRUSH)
                operationMode = 1
                getCachedView<View>(com.elvania.electronic.signature.R.id.qib_op) { id: Int ->
                    findViewById(
                        id
                    )
                }.let { it as QMUIAlphaImageButton }
                    .setImageResource(com.elvania.electronic.signature.R.drawable.ic_icon_brush)
                getCachedView<View>(com.elvania.electronic.signature.R.id.qib_op) { id: Int ->
                    findViewById(
                        id
                    )
                }.visibility = View.VISIBLE
            } else {
                // Turning the brush tab off hides the op button. operationMode stays 1 until a
                // canvas selection resets it to 0.
                getCachedView<View>(com.elvania.electronic.signature.R.id.qib_op) { id: Int ->
                    findViewById(
                        id
                    )
                }.visibility = View.GONE
            }

            // The brush sheet opens on every click of this tab, including the click that turns it
            // off.
            showGraffitiDialog()
        } else if (view == getCachedView<View>(com.elvania.electronic.signature.R.id.tv_sign3) { id: Int ->
                findViewById(
                    id
                )
            }) {
            view.isSelected = !view.isSelected
            doodleView?.setEditMode(!view.isSelected)

            if (view.isSelected) {
                // 互斥选择
                getCachedView<View>(com.elvania.electronic.signature.R.id.tv_sign1) { id: Int ->
                    findViewById(
                        id
                    )
                }.isSelected = false
                getCachedView<View>(com.elvania.electronic.signature.R.id.tv_sign2) { id: Int ->
                    findViewById(
                        id
                    )
                }.isSelected = false
                getCachedView<View>(com.elvania.electronic.signature.R.id.tv_sign4) { id: Int ->
                    findViewById(
                        id
                    )
                }.isSelected = false

                // The text pen is chosen before the date sheet opens, and the sheet's complete
                // button adds the text item.
                doodleView?.setPen(DoodlePen.TEXT)
                getCachedView<View>(com.elvania.electronic.signature.R.id.qib_op) { id: Int ->
                    findViewById(
                        id
                    )
                }.visibility = View.GONE
            }
            showSignDateDialog()
        } else if (view == getCachedView<View>(com.elvania.electronic.signature.R.id.tv_sign4) { id: Int ->
                findViewById(
                    id
                )
            }) {
            view.isSelected = !view.isSelected
            doodleView?.setEditMode(!view.isSelected)

            if (view.isSelected) {
                // 互斥选择
                getCachedView<View>(com.elvania.electronic.signature.R.id.tv_sign1) { id: Int ->
                    findViewById(
                        id
                    )
                }.isSelected = false
                getCachedView<View>(com.elvania.electronic.signature.R.id.tv_sign2) { id: Int ->
                    findViewById(
                        id
                    )
                }.isSelected = false
                getCachedView<View>(com.elvania.electronic.signature.R.id.tv_sign3) { id: Int ->
                    findViewById(
                        id
                    )
                }.isSelected = false

                // The picked-image tab also uses the bitmap pen. The picker result goes through
                // onMediaPicked.
                doodleView?.setPen(DoodlePen.BITMAP)
                getCachedView<View>(com.elvania.electronic.signature.R.id.qib_op) { id: Int ->
                    findViewById(
                        id
                    )
                }.visibility = View.GONE
            }
            // The launcher is null only if init took the bad-input path, and in that case the
            // activity is already finishing.
            mediaPickerLauncher?.launch(MediaPickerParameter())
        }
    }

    /**
     * Created only inside showSignLib. onActivityResult checks isInitialized before reloading it.
     */
    private lateinit var signLibAdapter: SignLibAdapter
    /**
     * Builds the dialog, its three-column grid and the async media load only when signLibDialog is
     * null. Otherwise it just shows the existing dialog if it is hidden.
     */
    private fun showSignLib() {
        if (signLibDialog == null) {
            signLibDialog = BottomSheetDialog(this, com.elvania.electronic.signature.R.style.BottomSheet)
            signLibDialog!!.setContentView(com.elvania.electronic.signature.R.layout.activity_signature_lib)
            signLibDialog!!.setDismissWithAnimation(true)
            signLibDialog!!.findViewById<TextView>(com.elvania.electronic.signature.R.id.tv_sign_lib_title)!!.text =
                "\u7b7e\u540d\u5e93"
            signLibDialog!!.setOnDismissListener { di: DialogInterface -> onSignLibDismiss(di) }
            signLibDialog!!.findViewById<View>(com.elvania.electronic.signature.R.id.qib_sign_lib_close)!!
                .setOnClickListener {
                    onSignLibCloseClick(
                        it
                    )
                }
            // Starts empty. The loadMedia callback below replaces the list once the files under
            // imgPath are read.
            signLibAdapter = SignLibAdapter(ArrayList())
            signLibAdapter.setOnItemClickListener { adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int ->
                onSignLibItemClick(
                    adapter!!, view!!, position
                )
            }
            signLibDialog!!.findViewById<RecyclerView>(com.elvania.electronic.signature.R.id.recycler_sign_lib)!!
                .setLayoutManager(GridLayoutManager(this, 3))
            signLibDialog!!.findViewById<RecyclerView>(com.elvania.electronic.signature.R.id.recycler_sign_lib)!!
                .setAdapter(signLibAdapter)
            // Reads the media under App.getContext().imgPath. The callback swaps the list in and
            // shows the empty view only when the new list has zero items.
            MediaUtils.loadMedia(
                this, null,
                0,
                0,
                App.getContext().imgPath,
                null,
                { mediaModels: ArrayList<MediaModel> ->
                    signLibAdapter.setNewInstance(
                        mediaModels
                    )
                    // The empty view is passed to show only when the list has no items.
                    if (signLibAdapter.itemCount > 0) {
                        signLibDialog!!.findViewById<QMUIEmptyView>(com.elvania.electronic.signature.R.id.empty_view)!!
                            .hide()
                    } else {
                        signLibDialog!!.findViewById<QMUIEmptyView>(com.elvania.electronic.signature.R.id.empty_view)!!
                            .show("\u6682\u65e0\u7b7e\u540d", null)
                    }
                }
            )
            // The add, art and write buttons live in the add panel (ll_sign_lib). The add button
            // slides that panel in over the library list.
            signLibDialog!!.findViewById<View>(com.elvania.electronic.signature.R.id.qib_sign_lib_add)!!
                .setOnClickListener {
                    onSignLibAddClick(
                        it
                    )
                }
            signLibDialog!!.findViewById<View>(com.elvania.electronic.signature.R.id.qib_sign_lib_art)!!
                .setOnClickListener {
                    onSignArtClick(
                        it
                    )
                }
            signLibDialog!!.findViewById<View>(com.elvania.electronic.signature.R.id.qib_sign_lib_write)!!
                .setOnClickListener {
                    onSignWriteClick(
                        it
                    )
                }
        }
        // Guards against showing again while the sheet is already on screen, since a reused or
        // just-built dialog reaches this same check.
        if (!signLibDialog!!.isShowing) {
            signLibDialog?.show()
        }
    }

    /**
     * The item is read from signLibAdapter, not from the dialog, so the dismiss listener nulling
     * signLibDialog does not affect this lookup.
     */
    private fun onSignLibItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        // The dialog is dismissed before the canvas call. The bitmap at the tapped position is
        // then placed at the last point reported by createItem.
        signLibDialog!!.dismiss()
        doodleView?.createDoodleBitmap(
            signLibAdapter.getItem(position).path,
            offsetX,
            offsetY
        )
    }

    /**
     * Opens the add panel. The title changes and the add button becomes INVISIBLE, which keeps its
     * layout space. onSignLibCloseClick reverses all three when the panel is open.
     */
    private fun onSignLibAddClick(view: View) {
        QMUIViewHelper.slideIn(
            signLibDialog!!.findViewById(com.elvania.electronic.signature.R.id.ll_sign_lib),
            200,
            null,
            true,
            QMUIDirection.BOTTOM_TO_TOP
        )
        signLibDialog!!.findViewById<TextView>(com.elvania.electronic.signature.R.id.tv_sign_lib_title)!!.text =
            "\u6dfb\u52a0\u7b7e\u540d"
        signLibDialog!!.findViewById<View>(com.elvania.electronic.signature.R.id.qib_sign_lib_add)!!.visibility =
            View.INVISIBLE
    }

    /**
     * When ll_sign_lib is GONE, the dialog is dismissed and dropped. Otherwise ll_sign_lib is
     * passed to QMUIViewHelper.slideOut and the title and add button are restored, which undoes onSignLibAddClick.
     */
    private fun onSignLibCloseClick(view: View) {
        if (signLibDialog!!.findViewById<View>(com.elvania.electronic.signature.R.id.ll_sign_lib)!!.visibility == View.GONE) {
            signLibDialog!!.dismiss()
            // The field is cleared here right after dismiss, so this does not depend on when the
            // dismiss listener fires.
            signLibDialog = null
        } else {
            QMUIViewHelper.slideOut(
                signLibDialog!!.findViewById(com.elvania.electronic.signature.R.id.ll_sign_lib),
                200,
                null,
                true,
                QMUIDirection.TOP_TO_BOTTOM
            )
            signLibDialog!!.findViewById<TextView>(com.elvania.electronic.signature.R.id.tv_sign_lib_title)!!.text =
                "\u7b7e\u540d\u5e93"
            signLibDialog!!.findViewById<View>(com.elvania.electronic.signature.R.id.qib_sign_lib_add)!!.visibility =
                View.VISIBLE
        }
    }

    /**
     * A null signLibDialog makes the next showSignLib build a new dialog, adapter and list.
     * signLibAdapter is then reassigned to that new adapter.
     */
    private fun onSignLibDismiss(di: DialogInterface) {
        signLibDialog = null
    }

    /**
     * Launches the write activity first, then clicks close on the sheet. Because the add panel is
     * open, that close click only slides the panel back, and the sheet stays open for the reload
     * in onActivityResult.
     */
    private fun onSignWriteClick(view: View) {
        turnSignatureWrite.launch(
            Intent(
                this,
                SignatureWriteActivity::class.java
            )
        )
        signLibDialog!!.findViewById<QMUIAlphaImageButton>(com.elvania.electronic.signature.R.id.qib_sign_lib_close)!!
            .performClick()
    }

    /**
     * Same flow as onSignWriteClick, using the intent built by SignatureArtActivity.createIntent.
     */
    private fun onSignArtClick(view: View) {
        turnSignatureWrite.launch(
            SignatureArtActivity.createIntent(
                this,
                0
            )
        )
        signLibDialog!!.findViewById<QMUIAlphaImageButton>(com.elvania.electronic.signature.R.id.qib_sign_lib_close)!!
            .performClick()
    }

    /**
     * Builds the brush sheet once, with a horizontal colour list, a size seek bar and two buttons.
     * Both buttons only dismiss the sheet, because colour and size are applied to the canvas as
     * soon as they change.
     */
    private fun showGraffitiDialog() {
        if (graffitiDialog == null) {
            graffitiDialog = BottomSheetDialog(this, com.elvania.electronic.signature.R.style.BottomSheet)
            graffitiDialog!!.setContentView(com.elvania.electronic.signature.R.layout.activity_signature_graffiti)
            graffitiDialog!!.setDismissWithAnimation(true)
            graffitiDialog!!.findViewById<View>(com.elvania.electronic.signature.R.id.qib_sign_graffiti_close)!!
                .setOnClickListener {
                    onGraffitiCloseClick(
                        it
                    )
                }
            val graffitiAdapter = SignColorAdapter()
            // The adapter is passed into the handler, so selectPosition and getItem act on this
            // sheet's colour list.
            graffitiAdapter.setOnItemClickListener { adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int ->
                onGraffitiColorSelected(
                    graffitiAdapter,
                    adapter!!,
                    view!!,
                    position
                )
            }
            graffitiDialog!!.findViewById<RecyclerView>(com.elvania.electronic.signature.R.id.recycler_sign_graffiti)!!
                .setLayoutManager(LinearLayoutManager(this, RecyclerView.HORIZONTAL, false))
            graffitiDialog!!.findViewById<RecyclerView>(com.elvania.electronic.signature.R.id.recycler_sign_graffiti)!!
                .setAdapter(graffitiAdapter)
            (graffitiDialog!!.findViewById<RecyclerView>(com.elvania.electronic.signature.R.id.recycler_sign_graffiti)!!
                .getItemAnimator() as SimpleItemAnimator).supportsChangeAnimations = false
            graffitiDialog!!.findViewById<SeekBar>(com.elvania.electronic.signature.R.id.sb_sign_graffiti_size)!!
                .setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                    override fun onProgressChanged(
                        seekBar: SeekBar,
                        progress: Int,
                        fromUser: Boolean
                    ) {
                    }

                    override fun onStartTrackingTouch(seekBar: SeekBar) {}
                    // Size is applied only when the drag ends, not on each progress step. Example:
                    // progress 0 gives size 10, matching onReady's default, and progress 25 gives
                    // 35. The call is skipped when the size is unchanged.
                    override fun onStopTrackingTouch(seekBar: SeekBar) {
                        if (doodleView != null) {
                            val newSize = seekBar.getProgress().toFloat() + 10
                            if (doodleView!!.getSize() != newSize) {
                                doodleView!!.setSize(newSize)
                            }
                        }
                    }
                })
            graffitiDialog!!.findViewById<View>(com.elvania.electronic.signature.R.id.qib_sign_graffiti_complete)!!
                .setOnClickListener {
                    onGraffitiCompleteClick(
                        it
                    )
                }
        }
        if (!graffitiDialog!!.isShowing) {
            graffitiDialog?.show()
        }
    }

    private fun onGraffitiColorSelected(
        colorAdapter: SignColorAdapter,
        adapter: BaseQuickAdapter<*, *>,
        view: View,
        position: Int
    ) {
        // The canvas colour changes only when selectPosition returns true. The item at that
        // position is wrapped in a DoodleColor.
        if (colorAdapter.selectPosition(position)) {
            if (doodleView != null) {
                doodleView!!.setColor(DoodleColor(colorAdapter.getItem(position)))
            }
        }
    }

    private fun onGraffitiCloseClick(view: View) {
        graffitiDialog!!.dismiss()
    }

    private fun onGraffitiCompleteClick(view: View) {
        graffitiDialog!!.dismiss()
    }

    /**
     * Builds the date sheet once. Its main page shows the date text with its colour list. The
     * format, date-wheel and size panels slide in over it, and the close button doubles as "back"
     * while one of them is open.
     */
    private fun showSignDateDialog() {
        if (signDateDialog == null) {
            signDateDialog = BottomSheetDialog(this, com.elvania.electronic.signature.R.style.BottomSheet)
            signDateDialog!!.setContentView(com.elvania.electronic.signature.R.layout.activity_signature_date)
            signDateDialog!!.setDismissWithAnimation(true)
            signDateDialog!!.setOnDismissListener { di: DialogInterface -> resetDateDialog(di) }
            signDateDialog!!.findViewById<View>(com.elvania.electronic.signature.R.id.qib_sign_date_close)!!
                .setOnClickListener { view: View ->
                    onDateDialogClose(
                        view
                    )
                }
            signDateDialog!!.findViewById<View>(com.elvania.electronic.signature.R.id.qtv_sign_date_complete)!!
                .setOnClickListener { view: View ->
                    onDateDialogComplete(
                        view
                    )
                }
            signDateDialog!!.findViewById<View>(com.elvania.electronic.signature.R.id.qtv_sign_date_format)!!
                .setOnClickListener { view: View -> onDateFormatClick(view) }
            val formatAdapter = SignDateAdapter(SignatureDefaults.getDateFormats())
            formatAdapter.setOnItemClickListener { adapter: BaseQuickAdapter<*, *>, view: View, position: Int ->
                onDateFormatSelected(
                    formatAdapter, adapter, view, position
                )
            }
            signDateDialog!!.findViewById<RecyclerView>(com.elvania.electronic.signature.R.id.recycler_sign_date_format)!!
                .setLayoutManager(LinearLayoutManager(this))
            signDateDialog!!.findViewById<RecyclerView>(com.elvania.electronic.signature.R.id.recycler_sign_date_format)!!
                .setAdapter(formatAdapter)
            // The first text is the calendar's current date in the first format. Size 12 matches
            // position 0 of the size list in onDateSizeSelected.
            signDateDialog!!.findViewById<QMUIAlphaTextView>(com.elvania.electronic.signature.R.id.qtv_sign_date)!!
                .setText(dateFormat.format(calendar.time))
            signDateDialog!!.findViewById<QMUIAlphaTextView>(com.elvania.electronic.signature.R.id.qtv_sign_date)!!
                .setTextSize(
                    12f
                )
            signDateDialog!!.findViewById<QMUIAlphaTextView>(com.elvania.electronic.signature.R.id.qtv_sign_date)!!
                .setOnClickListener { view: View -> onDateTextClick(view) }
            // The wheel runs from ten years back to ten years ahead and starts on today. For year
            // Y, the span is Y-10 to Y+10.
            val startDateEntity = DateEntity.today()
            startDateEntity.year = startDateEntity.year - 10
            signDateDialog!!.findViewById<DateWheelLayout>(com.elvania.electronic.signature.R.id.dwl_sign_date)!!
                .setRange(
                    startDateEntity,
                    DateEntity.yearOnFuture(10),
                    DateEntity.today()
                )
            // The default text colour is the first entry of the colour list, the same default
            // onReady gives the brush.
            signDateDialog!!.findViewById<QMUIAlphaTextView>(com.elvania.electronic.signature.R.id.qtv_sign_date)!!
                .setTextColor(SignatureDefaults.getColorList()[0])
            val colorAdapter = SignColorAdapter()
            colorAdapter.setOnItemClickListener { adapter: BaseQuickAdapter<*, *>, view: View, position: Int ->
                onDateColorSelected(
                    colorAdapter, adapter, view, position
                )
            }
            val signColorRecyclerView =
                signDateDialog!!.findViewById<RecyclerView>(com.elvania.electronic.signature.R.id.recycler_sign_date)
            signColorRecyclerView!!.setLayoutManager(
                LinearLayoutManager(
                    this,
                    RecyclerView.HORIZONTAL,
                    false
                )
            )
            signColorRecyclerView.setAdapter(colorAdapter)
            (signColorRecyclerView.getItemAnimator() as SimpleItemAnimator).supportsChangeAnimations = false
            signDateDialog!!.findViewById<View>(com.elvania.electronic.signature.R.id.qtv_sign_date_size)!!
                .setOnClickListener { view: View -> onDateSizeClick(view) }
            // Size names are shown as text. The chosen position is turned into a text size in
            // onDateSizeSelected.
            val sizeAdapter = SignDateAdapter(SignatureDefaults.getFontSizeNames())
            sizeAdapter.setOnItemClickListener { adapter: BaseQuickAdapter<*, *>, view: View, position: Int ->
                onDateSizeSelected(
                    sizeAdapter, adapter, view, position
                )
            }
            signDateDialog!!.findViewById<RecyclerView>(com.elvania.electronic.signature.R.id.recycler_sign_date_size)!!
                .setLayoutManager(LinearLayoutManager(this))
            signDateDialog!!.findViewById<RecyclerView>(com.elvania.electronic.signature.R.id.recycler_sign_date_size)!!
                .setAdapter(sizeAdapter)
        }
        if (!signDateDialog!!.isShowing) {
            signDateDialog?.show()
        }
    }

    /**
     * Shared mutable formatter, starting with the first format. onDateFormatSelected changes its
     * pattern in place, so every later format call uses the last chosen pattern.
     */
    private val dateFormat = SimpleDateFormat(SignatureDefaults.getDateFormats().get(0), Locale.CHINA)
    /**
     * Holds the date shown on the date text. Only year, month and day are changed, in
     * onDateDialogComplete, so the time of day stays as it was when the activity was created.
     */
    private val calendar = Calendar.getInstance()
    /**
     * Runs on every dismiss. It returns the sheet to its main page without animation: selection
     * flags off, close icon back, title and complete visible, all three panels GONE. This makes
     * the next show start on the main page.
     */
    private fun resetDateDialog(di: DialogInterface) {
        signDateDialog!!.findViewById<QMUIAlphaTextView>(com.elvania.electronic.signature.R.id.qtv_sign_date_format)!!
            .setSelected(false)
        signDateDialog!!.findViewById<QMUIAlphaTextView>(com.elvania.electronic.signature.R.id.qtv_sign_date)!!
            .setSelected(false)
        signDateDialog!!.findViewById<QMUIAlphaTextView>(com.elvania.electronic.signature.R.id.qtv_sign_date_size)!!
            .setSelected(false)
        signDateDialog!!.findViewById<QMUIAlphaImageButton>(com.elvania.electronic.signature.R.id.qib_sign_date_close)!!
            .setImageResource(com.elvania.electronic.signature.R.drawable.ic_baseline_close_accent_24)
        signDateDialog!!.findViewById<View>(com.elvania.electronic.signature.R.id.tv_sign_date_title)!!
            .setVisibility(View.VISIBLE)
        signDateDialog!!.findViewById<View>(com.elvania.electronic.signature.R.id.qtv_sign_date_complete)!!
            .setVisibility(View.VISIBLE)
        signDateDialog!!.findViewById<View>(com.elvania.electronic.signature.R.id.recycler_sign_date_format)!!
            .setVisibility(View.GONE)
        signDateDialog!!.findViewById<View>(com.elvania.electronic.signature.R.id.dwl_sign_date)!!
            .setVisibility(View.GONE)
        signDateDialog!!.findViewById<View>(com.elvania.electronic.signature.R.id.recycler_sign_date_size)!!
            .setVisibility(View.GONE)
    }

    /**
     * The selected flag of each opener shows which panel is open. Format, date and size are
     * checked in that order. The first match is undone with a slide-out, and if none is set the
     * sheet is dismissed.
     */
    private fun onDateDialogClose(view: View) {
        if (signDateDialog!!.findViewById<QMUIAlphaTextView>(com.elvania.electronic.signature.R.id.qtv_sign_date_format)!!
                .isSelected()
        ) {
            signDateDialog!!.findViewById<QMUIAlphaTextView>(com.elvania.electronic.signature.R.id.qtv_sign_date_format)!!
                .setSelected(false)
            signDateDialog!!.findViewById<QMUIAlphaImageButton>(com.elvania.electronic.signature.R.id.qib_sign_date_close)!!
                .setImageResource(com.elvania.electronic.signature.R.drawable.ic_baseline_close_accent_24)
            signDateDialog!!.findViewById<View>(com.elvania.electronic.signature.R.id.tv_sign_date_title)!!
                .setVisibility(View.VISIBLE)
            signDateDialog!!.findViewById<View>(com.elvania.electronic.signature.R.id.qtv_sign_date_complete)!!
                .setVisibility(View.VISIBLE)
            QMUIViewHelper.slideOut(
                signDateDialog!!.findViewById(
                    com.elvania.electronic.signature.R.id.recycler_sign_date_format
                ),
                200,
                null,
                true,
                QMUIDirection.LEFT_TO_RIGHT
            )
        } else if (signDateDialog!!.findViewById<QMUIAlphaTextView>(com.elvania.electronic.signature.R.id.qtv_sign_date)!!
                .isSelected()
        ) {
            // The date branch does not restore the complete button, because onDateTextClick never
            // hid it; it stays as the confirm button for the wheel.
            signDateDialog!!.findViewById<QMUIAlphaTextView>(com.elvania.electronic.signature.R.id.qtv_sign_date)!!
                .setSelected(false)
            signDateDialog!!.findViewById<QMUIAlphaImageButton>(com.elvania.electronic.signature.R.id.qib_sign_date_close)!!
                .setImageResource(com.elvania.electronic.signature.R.drawable.ic_baseline_close_accent_24)
            signDateDialog!!.findViewById<View>(com.elvania.electronic.signature.R.id.tv_sign_date_title)!!
                .setVisibility(View.VISIBLE)
            QMUIViewHelper.slideOut(
                signDateDialog!!.findViewById(com.elvania.electronic.signature.R.id.dwl_sign_date),
                200,
                null,
                true,
                QMUIDirection.LEFT_TO_RIGHT
            )
        } else if (signDateDialog!!.findViewById<QMUIAlphaTextView>(com.elvania.electronic.signature.R.id.qtv_sign_date_size)!!
                .isSelected()
        ) {
            signDateDialog!!.findViewById<QMUIAlphaTextView>(com.elvania.electronic.signature.R.id.qtv_sign_date_size)!!
                .setSelected(false)
            signDateDialog!!.findViewById<QMUIAlphaImageButton>(com.elvania.electronic.signature.R.id.qib_sign_date_close)!!
                .setImageResource(com.elvania.electronic.signature.R.drawable.ic_baseline_close_accent_24)
            signDateDialog!!.findViewById<View>(com.elvania.electronic.signature.R.id.tv_sign_date_title)!!
                .setVisibility(View.VISIBLE)
            signDateDialog!!.findViewById<View>(com.elvania.electronic.signature.R.id.qtv_sign_date_complete)!!
                .setVisibility(View.VISIBLE)
            QMUIViewHelper.slideOut(
                signDateDialog!!.findViewById(com.elvania.electronic.signature.R.id.recycler_sign_date_size),
                200,
                null,
                true,
                QMUIDirection.LEFT_TO_RIGHT
            )
        } else {
            signDateDialog!!.dismiss()
        }
    }

    /**
     * In the date-wheel panel, complete confirms the wheel and stays in the sheet. On the main
     * page, it dismisses the sheet and adds the date text to the canvas.
     */
    private fun onDateDialogComplete(view: View) {
        if (signDateDialog!!.findViewById<QMUIAlphaTextView>(com.elvania.electronic.signature.R.id.qtv_sign_date)!!
                .isSelected()
        ) {
            // The close click runs first while the date flag is still set, so onDateDialogClose
            // takes its date branch and slides the wheel out. The wheel still holds its selection
            // after that, so reading it afterwards works.
            signDateDialog!!.findViewById<QMUIAlphaImageButton>(com.elvania.electronic.signature.R.id.qib_sign_date_close)!!
                .performClick()
            // This indexed assignment is Calendar.set(year, month, day). The subtraction converts
            // the wheel month to Calendar's zero-based month; for example, a wheel month of 3
            // becomes index 2.
            calendar[signDateDialog!!.findViewById<DateWheelLayout>(com.elvania.electronic.signature.R.id.dwl_sign_date)!!
                .getSelectedYear(), signDateDialog!!.findViewById<DateWheelLayout>(com.elvania.electronic.signature.R.id.dwl_sign_date)!!
                .getSelectedMonth() - 1] =
                signDateDialog!!.findViewById<DateWheelLayout>(com.elvania.electronic.signature.R.id.dwl_sign_date)!!
                    .getSelectedDay()
            signDateDialog!!.findViewById<QMUIAlphaTextView>(com.elvania.electronic.signature.R.id.qtv_sign_date)!!
                .setText(dateFormat.format(calendar.time))
        } else {
            signDateDialog!!.dismiss()
            if (doodleView != null) {
                // Sends the shown text, the view's text size (TextView.getTextSize reports pixels)
                // and its colour to the canvas. The dialog is only dismissed, not cleared, so its
                // views can still be read here.
                doodleView!!.createDoodleText(
                    signDateDialog!!.findViewById<QMUIAlphaTextView>(com.elvania.electronic.signature.R.id.qtv_sign_date)!!
                        .getText().toString(),
                    signDateDialog!!.findViewById<QMUIAlphaTextView>(com.elvania.electronic.signature.R.id.qtv_sign_date)!!
                        .getTextSize(),
                    signDateDialog!!.findViewById<QMUIAlphaTextView>(com.elvania.electronic.signature.R.id.qtv_sign_date)!!
                        .getCurrentTextColor(),
                    offsetX,
                    offsetY
                )
            }
        }
    }

    /**
     * Opens the format panel. Title and complete are hidden while it is open, so only picking a
     * format or the back-style close button leaves the panel.
     */
    private fun onDateFormatClick(view: View) {
        signDateDialog!!.findViewById<QMUIAlphaTextView>(com.elvania.electronic.signature.R.id.qtv_sign_date_format)!!
            .setSelected(true)
        signDateDialog!!.findViewById<QMUIAlphaImageButton>(com.elvania.electronic.signature.R.id.qib_sign_date_close)!!
            .setImageResource(com.elvania.electronic.signature.R.drawable.ic_baseline_arrow_back_accent_24)
        signDateDialog!!.findViewById<View>(com.elvania.electronic.signature.R.id.tv_sign_date_title)!!
            .setVisibility(View.GONE)
        signDateDialog!!.findViewById<View>(com.elvania.electronic.signature.R.id.qtv_sign_date_complete)!!
            .setVisibility(View.GONE)
        QMUIViewHelper.slideIn(
            signDateDialog!!.findViewById(com.elvania.electronic.signature.R.id.recycler_sign_date_format),
            200,
            null,
            true,
            QMUIDirection.RIGHT_TO_LEFT
        )
    }

    private fun onDateFormatSelected(
        formatAdapter: SignDateAdapter,
        adapter: BaseQuickAdapter<*, *>,
        view: View,
        position: Int
    ) {
        // After the new pattern is applied, the date text is re-rendered from the unchanged
        // calendar. The close click then takes onDateDialogClose's format branch back to the main
        // page.
        if (formatAdapter.selectPosition(position)) {
            val format = formatAdapter.getItem(position)
            signDateDialog!!.findViewById<QMUIAlphaTextView>(com.elvania.electronic.signature.R.id.qtv_sign_date_format)!!
                .setText(format)
            dateFormat.applyPattern(format)
            signDateDialog!!.findViewById<QMUIAlphaTextView>(com.elvania.electronic.signature.R.id.qtv_sign_date)!!
                .setText(dateFormat.format(calendar.time))
            signDateDialog!!.findViewById<QMUIAlphaImageButton>(com.elvania.electronic.signature.R.id.qib_sign_date_close)!!
                .performClick()
        }
    }

    /**
     * Opens the date wheel. Unlike the other two panels, complete stays visible, and
     * onDateDialogComplete confirms the wheel with it.
     */
    private fun onDateTextClick(view: View) {
        signDateDialog!!.findViewById<QMUIAlphaTextView>(com.elvania.electronic.signature.R.id.qtv_sign_date)!!
            .setSelected(true)
        signDateDialog!!.findViewById<QMUIAlphaImageButton>(com.elvania.electronic.signature.R.id.qib_sign_date_close)!!
            .setImageResource(com.elvania.electronic.signature.R.drawable.ic_baseline_arrow_back_accent_24)
        signDateDialog!!.findViewById<View>(com.elvania.electronic.signature.R.id.tv_sign_date_title)!!
            .setVisibility(View.GONE)
        QMUIViewHelper.slideIn(
            signDateDialog!!.findViewById(com.elvania.electronic.signature.R.id.dwl_sign_date),
            200,
            null,
            true,
            QMUIDirection.RIGHT_TO_LEFT
        )
    }

    private fun onDateColorSelected(
        colorAdapter: SignColorAdapter,
        adapter: BaseQuickAdapter<*, *>,
        view: View,
        position: Int
    ) {
        // Only the preview text colour changes here. The canvas gets the colour later, when
        // complete reads getCurrentTextColor.
        if (colorAdapter.selectPosition(position)) {
            signDateDialog!!.findViewById<QMUIAlphaTextView>(com.elvania.electronic.signature.R.id.qtv_sign_date)!!
                .setTextColor(colorAdapter.getItem(position))
        }
    }

    /**
     * Opens the size panel, hiding title and complete the same way the format panel does.
     */
    private fun onDateSizeClick(view: View) {
        signDateDialog!!.findViewById<QMUIAlphaTextView>(com.elvania.electronic.signature.R.id.qtv_sign_date_size)!!
            .setSelected(true)
        signDateDialog!!.findViewById<QMUIAlphaImageButton>(com.elvania.electronic.signature.R.id.qib_sign_date_close)!!
            .setImageResource(com.elvania.electronic.signature.R.drawable.ic_baseline_arrow_back_accent_24)
        signDateDialog!!.findViewById<View>(com.elvania.electronic.signature.R.id.tv_sign_date_title)!!
            .setVisibility(View.GONE)
        signDateDialog!!.findViewById<View>(com.elvania.electronic.signature.R.id.qtv_sign_date_complete)!!
            .setVisibility(View.GONE)
        QMUIViewHelper.slideIn(
            signDateDialog!!.findViewById(com.elvania.electronic.signature.R.id.recycler_sign_date_size),
            200,
            null,
            true,
            QMUIDirection.RIGHT_TO_LEFT
        )
    }

    private fun onDateSizeSelected(
        sizeAdapter: SignDateAdapter,
        adapter: BaseQuickAdapter<*, *>,
        view: View,
        position: Int
    ) {
        // A position becomes a text size of 12 + position (TextView.setTextSize(float) is in sp).
        // Example: position 0 gives 12 and position 3 gives 15. The close click then returns to
        // the main page.
        if (sizeAdapter.selectPosition(position)) {
            val name = sizeAdapter.getItem(position)
            signDateDialog!!.findViewById<QMUIAlphaTextView>(com.elvania.electronic.signature.R.id.qtv_sign_date_size)!!
                .setText(name)
            signDateDialog!!.findViewById<QMUIAlphaTextView>(com.elvania.electronic.signature.R.id.qtv_sign_date)!!
                .setTextSize((12 + position).toFloat())
            signDateDialog!!.findViewById<QMUIAlphaImageButton>(com.elvania.electronic.signature.R.id.qib_sign_date_close)!!
                .performClick()
        }
    }

    /**
     * Saving needs the storage permission. The canvas's save then delivers the final bitmap to
     * onSaved in createDoodleView.
     */
    private fun onSaveClick(view: View) {
        PermissionUtils.requestPermissions(
            this,
            "用于保存签名文件。",
            object : PermissionUtils.PermissionListener {
                override fun havePermission() {
                    if (doodleView != null) {
                        doodleView!!.save()
                    }
                }
            }, "android.permission.MANAGE_EXTERNAL_STORAGE"
        )
    }

    /**
     * Wraps the loaded document bitmap in the canvas. onReady sets the default pen, shape, size
     * and colour. The canvas is attached to fl_signature and registered with this activity for
     * selection, placement and undo/redo callbacks.
     */
    private fun createDoodleView(bitmap: Bitmap) {
        doodleView = CustomDoodleView(
            this, bitmap,
            object : IDoodleListener {
                // The file write runs on a new thread. The result path and time are stored on
                // documentModel, and the UI thread then updates the database row with those two
                // columns, returns the model as RESULT_OK under "paramsModel" and finishes.
                override fun onSaved(
                    doodle: cn.hzw.doodle.core.IDoodle?,
                    bitmap: Bitmap,
                    saveDone: Runnable?
                ) {
                    println("onSaved")
                    try {
                        val thread = Thread(Runnable {
                            documentModel.path = BitmapSaver.saveBitmap(
                                mContext,
                                bitmap,
                                App.getContext().savePath
                            )
                            documentModel.notifyTime = System.currentTimeMillis()
                            runOnUiThread {
                                Toast.makeText(this@SignatureActivity, "保存成功~", Toast.LENGTH_SHORT).show()

                                val contentValues = ContentValues()
                                contentValues.put("path", documentModel.path)
                                contentValues.put("notifyTime", documentModel.notifyTime)
                                // Only path and notifyTime are written, to the row whose id
                                // matches documentModel.id.
                                LitePal.update(
                                    DocumentModel::class.java,
                                    contentValues,
                                    documentModel.id
                                )

                                setResult(
                                    RESULT_OK,
                                    Intent()
                                        .putExtra("paramsModel", documentModel)
                                )
                                finish()
                            }
                        })
                        thread.start()
                    } catch (e: Exception) {
                        e.printStackTrace()
                        // The failure tip is anchored to the back button, which is taken from the
                        // view cache.
                        showNormalTip(
                            getCachedView<QMUIAlphaImageButton>(com.elvania.electronic.signature.R.id.qib_back) { id -> findViewById(id) },
                            "保存失败！"
                        )
                    }
                }

                // Sets the starting state once the canvas is ready: bitmap pen, edit mode off,
                // hand-write shape, size 10 and the first list colour. These match the defaults of
                // the size bar and the date sheet.
                override fun onReady(doodle: cn.hzw.doodle.core.IDoodle?) {
                    println("onReady")
                    doodleView?.setPen(DoodlePen.BITMAP)
                    doodleView?.setEditMode(false)
                    doodleView?.setShape(DoodleShape.HAND_WRITE)
                    doodleView?.setSize(10f)
                    doodleView?.setColor(DoodleColor(SignatureDefaults.getColorList()[0]))
                }
            })
        // This link routes createItem, selectItem, undo and redo back to this activity. Without it
        // the toolbar never updates and placements keep the initial (20, 20).
        doodleView?.setListener(this)
        getCachedView<FrameLayout>(com.elvania.electronic.signature.R.id.fl_signature) { any: Int ->
            findViewById(
                any
            )
        }.addView(doodleView)
    }

    private fun onRedoClick(view: View) {
        doodleView?.redo(1)
    }

    /**
     * Dispatches on operationMode. Mode 1 comes from the brush tab and mode 0 from a canvas
     * selection; any other value is ignored.
     */
    private fun onOpClick(view: View) {
        when (operationMode) {
            1 -> {
                showGraffitiDialog()
            }

            0 -> {
                doodleView?.removeItem(selectedItem)
            }
        }
    }

    /**
     * Leaves without saving and without setting a result.
     */
    private fun onBackClick(view: View) {
        finish()
    }

    private fun onUndoClick(view: View) {
        doodleView?.undo()
    }

    /**
     * Registered in init's valid-input branch, and used by both the write and art buttons of the
     * library sheet.
     */
    private lateinit var turnSignatureWrite: ActivityResultLauncher<Intent>
    private fun onActivityResult(result: ActivityResult) {
        // Reload the signature library once it has been created
        if (::signLibAdapter.isInitialized) {
            // The check is needed because signLibAdapter exists only after the library dialog has
            // been built once.
            MediaUtils.loadMedia(
                this, null,
                0,
                0,
                App.getContext().imgPath,
                null,
                { mediaModels: ArrayList<MediaModel> ->
                    signLibAdapter.setNewInstance(
                        mediaModels
                    )
                    // The dialog may already be null because dismiss clears it. The adapter still
                    // gets the new list, and the empty view is hidden only when the dialog is
                    // still around.
                    if (signLibDialog != null) {
                        signLibDialog!!.findViewById<QMUIEmptyView>(com.elvania.electronic.signature.R.id.empty_view)
                            ?.hide()
                    }
                }
            )
        }
    }

    /**
     * Nullable because it is registered only when init accepts the input.
     */
    private var mediaPickerLauncher: ActivityResultLauncher<MediaPickerParameter>? = null
    private fun onMediaPicked(result: MediaPickerResult) {
        // Only when result.isPicker is true is anything placed: the first returned path, at the
        // last reported point.
        if (result.isPicker) {
            doodleView?.createDoodleBitmap(
                result.firstPath,
                offsetX,
                offsetY
            )
        }
    }

    override fun getLayoutId(): Int {
        return com.elvania.electronic.signature.R.layout.activity_signature
    }

    /**
     * Maps view ids to views from the activity layout. An entry is filled on its first lookup and
     * then kept for the life of the activity.
     */
    private val viewCache = mutableMapOf<Int, View>()
    /**
     * The lookup action runs only on a cache miss. The stored view is cast to T without a check,
     * so asking for an id with a type other than its real one fails at the point where the result
     * is used.
     */
    private fun <T : View> getCachedView(viewId: Int, action: (Int) -> T): T {
        return viewCache.getOrPut(viewId) { action(viewId) } as T
    }

    companion object {
        /**
         * Puts the model under "paramsModel", the key init reads and the key onSaved returns the
         * updated model under.
         */
        fun createIntent(context: Context, model: DocumentModel): Intent {
            val intent = Intent(
                context,
                SignatureActivity::class.java
            )
            intent.putExtra("paramsModel", model as Serializable)
            return intent
        }
    }
}
