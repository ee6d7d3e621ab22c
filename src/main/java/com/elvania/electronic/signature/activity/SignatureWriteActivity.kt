/*
 * Runs a screen where the user draws a signature on a PaintView and saves it. Clicks go through
 * onClick to colour selection, save, pen or eraser toggling, and undo or redo on the PaintView.
 * The PaintView's step callback drives updateUndoRedoState. Every view lookup goes through
 * findViewCached, which keeps findViewById results in viewCache. save rejects an empty canvas,
 * requests storage permission, writes the bitmap on a worker thread and then posts the toast,
 * RESULT_OK and finish back to the UI thread.
 */
package com.elvania.electronic.signature.activity

import android.Manifest
import android.app.Activity
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.LayerDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.SeekBar
import android.widget.TextView
import android.widget.Toast
import com.doris.media.picker.utils.permission.PermissionUtils
import com.elvania.electronic.signature.R
import com.elvania.electronic.signature.ad.AdActivity
import com.elvania.electronic.signature.util.BitmapSaver
import com.elvania.electronic.signature.view.sign.PaintView
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.alpha.QMUIAlphaTextView
import com.qmuiteam.qmui.arch.SwipeBackLayout
import kotlin.concurrent.thread

class SignatureWriteActivity : AdActivity(), View.OnClickListener {

  private fun save() {
    if ((findViewCached(R.id.paint_view) as PaintView).isEmpty()) {
      showNormalTip(findViewCached(R.id.qib_back) as QMUIAlphaImageButton, "您还没有签名！")
      return
    }

    PermissionUtils.requestPermissions(this, "用于保存签名文件至本地。", object : PermissionUtils.PermissionListener {
      override fun havePermission() {
        thread {
          try {
            // The bitmap is encoded and written off the main thread; only the UI updates that
            // follow are posted through runOnUiThread.
            BitmapSaver.saveBitmap(mContext, (findViewCached(R.id.paint_view) as PaintView).getBitmap())
            runOnUiThread {
              Toast.makeText(this@SignatureWriteActivity, "签名已保存", Toast.LENGTH_SHORT).show()
              setResult(Activity.RESULT_OK)
              finish()
            }
          } catch (ex: Exception) {
            ex.printStackTrace()
            showErrorTip(findViewCached(R.id.qib_back) as QMUIAlphaImageButton, "保存失败！")
          }
        }
      }
    }, Manifest.permission.MANAGE_EXTERNAL_STORAGE)
  }

  /**
   * Indices 0 to 3 map in order to the qib_color1 to qib_color4 buttons through selectColor.
   */
  private val colors = arrayListOf<Int>(Color.BLACK, Color.parseColor("#0031FF"), Color.parseColor("#E02020"), Color.parseColor("#6E6E6E"))

  private fun selectColor(index: Int) {
    val pv = findViewCached(R.id.paint_view) as PaintView
    val paintColor = pv.paintColor
    // Picking the colour already in use returns early, so the filters are not applied again.
    if (paintColor == colors[index]) return

    pv.setPaintColor(colors[index])
    val size = findViewCached(R.id.sb_size) as SeekBar
    val draw = size.progressDrawable as LayerDrawable
    // Layer 2 of the seek bar's progress drawable gets the pen colour with SRC. The thumb uses
    // SRC_ATOP, so the colour lands only where the thumb is already opaque.
    val progres = draw.getDrawable(2)
    progres.colorFilter = PorterDuffColorFilter(colors[index], PorterDuff.Mode.SRC)
    val thumb = size.thumb
    thumb.colorFilter = PorterDuffColorFilter(colors[index], PorterDuff.Mode.SRC_ATOP)
    size.invalidate()
  }

  /**
   * Swipe-back is turned off only when the content root's first child is a SwipeBackLayout; the
   * as? casts make this step do nothing otherwise.
   */
  override fun init() {
    ((findViewById<View>(android.R.id.content) as? ViewGroup)?.getChildAt(0) as? SwipeBackLayout)?.setEnableSwipeBack(false)
    (findViewCached(R.id.qib_back) as QMUIAlphaImageButton).setOnClickListener(this)
    (findViewCached(R.id.qtv_complete) as QMUIAlphaTextView).setOnClickListener(this)
    (findViewCached(R.id.qib_color1) as QMUIAlphaImageButton).setOnClickListener(this)
    (findViewCached(R.id.qib_color2) as QMUIAlphaImageButton).setOnClickListener(this)
    (findViewCached(R.id.qib_color3) as QMUIAlphaImageButton).setOnClickListener(this)
    (findViewCached(R.id.qib_color4) as QMUIAlphaImageButton).setOnClickListener(this)
    (findViewCached(R.id.qib_eraser) as QMUIAlphaImageButton).setOnClickListener(this)
    (findViewCached(R.id.qib_undo) as QMUIAlphaImageButton).setOnClickListener(this)
    (findViewCached(R.id.qib_redo) as QMUIAlphaImageButton).setOnClickListener(this)
    (findViewCached(R.id.paint_view) as PaintView).setStepCallback { updateUndoRedoState() }
    (findViewCached(R.id.sb_size) as SeekBar).setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
      override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) = Unit

      override fun onStartTrackingTouch(seekBar: SeekBar?) = Unit

      // Width is applied only when the thumb is released, as progress plus 10. For example,
      // progress 0 gives width 10 and progress 20 gives width 30.
      override fun onStopTrackingTouch(seekBar: SeekBar?) {
        (findViewCached(R.id.paint_view) as PaintView).setPaintWidth((findViewCached(R.id.sb_size) as SeekBar).progress + 10)
      }
    })
  }

  /**
   * Runs after each PaintView step. The tv_sign_writ text is hidden once drawing starts, and
   * nothing here shows it again. Undo and redo are visible only while the PaintView reports a step
   * to move back or forward.
   */
  private fun updateUndoRedoState() {
    (findViewCached(R.id.tv_sign_writ) as TextView).visibility = View.INVISIBLE
    (findViewCached(R.id.qib_undo) as QMUIAlphaImageButton).visibility = if ((findViewCached(R.id.paint_view) as PaintView).canUndo()) View.VISIBLE else View.INVISIBLE
    (findViewCached(R.id.qib_redo) as QMUIAlphaImageButton).visibility = if ((findViewCached(R.id.paint_view) as PaintView).canRedo()) View.VISIBLE else View.INVISIBLE
  }

  override fun getLayoutId(): Int
    = R.layout.activity_signature_write

  /**
   * Views are compared by reference with the instances stored by findViewCached.
   */
  override fun onClick(v: View?) {
    if (v === findViewCached(R.id.qib_back)) {
      finish()
    } else if (v === findViewCached(R.id.qtv_complete)) {
      save()
    } else if (v === findViewCached(R.id.qib_color1)) {
      selectColor(0)
    } else if (v === findViewCached(R.id.qib_color2)) {
      selectColor(1)
    } else if (v === findViewCached(R.id.qib_color3)) {
      selectColor(2)
    } else if (v === findViewCached(R.id.qib_color4)) {
      selectColor(3)
    } else if (v === findViewCached(R.id.qib_eraser)) {
      val btn = findViewCached(R.id.qib_eraser) as QMUIAlphaImageButton
      // When selected, the eraser button's tint is cleared and pen type 1 is set. When deselected,
      // the #cccccc tint comes back with pen type 0.
      btn.isSelected = !(btn.isSelected)
      if (btn.isSelected) {
        btn.setColorFilter(0)
        // eraser
        (findViewCached(R.id.paint_view) as PaintView).setPenType(1)
      } else {
        btn.setColorFilter(Color.parseColor("#cccccc"))
        // pen
        (findViewCached(R.id.paint_view) as PaintView).setPenType(0)
      }
    } else if (v === findViewCached(R.id.qib_undo)) {
      (findViewCached(R.id.paint_view) as PaintView).undo()
    } else if (v === findViewCached(R.id.qib_redo)) {
      (findViewCached(R.id.paint_view) as PaintView).redo()
    }
  }

  var viewCache: MutableMap<Int, View> = mutableMapOf()

  /**
   * Only non-null results are cached, so an id with no view is searched again on each call. The
   * cache is never cleared, so each entry stays tied to the first view found for that id.
   */
  fun findViewCached(id: Int): View? {
    var cView = viewCache.get(id)
    if (cView == null) {
      cView = findViewById<View>(id)
      if (cView != null) {
        viewCache.put(id, cView)
      }
    }
    return cView
  }
}
