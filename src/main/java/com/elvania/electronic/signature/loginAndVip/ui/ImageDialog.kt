/*
 * Shows a drawable in a dialog 90% of the display wide that only its own views can close: tapping
 * the image confirms and tapping the close button cancels. Both clicks go through listeners that
 * read the internal listener field, call the matching method and dismiss. They ignore repeat taps
 * within 200 ms. onConfirm has no default body, so every listener must implement it, while
 * onCancel may be left out. The layout is inflated before the views are bound.
 */
package com.elvania.electronic.signature.loginAndVip.ui

import android.app.Dialog
import android.content.Context
import android.graphics.Point
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.widget.ImageView
import com.elvania.electronic.signature.R
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton

class ImageDialog(
    context: Context,
    private val image: Drawable,
    internal var listener: ImageDialogListener?
) : Dialog(context, R.style.QMUI_Dialog) {
    companion object {
        fun show(context: Context, drawableRes: Drawable, listener: ImageDialogListener?) {
            ImageDialog(context, drawableRes, listener).show()
        }
    }

    interface ImageDialogListener {
        fun onConfirm()
        fun onCancel() {}
    }

    private fun bindViews() {
        findViewById<ImageView>(R.id.ivImg).setImageDrawable(image)
        findViewById<ImageView>(R.id.ivImg).let { it.setOnClickListener(ImageClickListener(it, 200L, this)) }
        findViewById<QMUIAlphaImageButton>(R.id.ivClose).let { it.setOnClickListener(CloseClickListener(it, 200L, this)) }
    }

    private fun setDialogWidth() {
        val display = window?.windowManager?.defaultDisplay
        val lp = window?.attributes
        val size = Point()
        display?.getSize(size)
        // A 1080-pixel display yields 972 pixels.
        lp?.width = (size.x * 0.9).toInt()
        window?.attributes = lp
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_layout_image)
        setDialogWidth()
        setCanceledOnTouchOutside(false)
        setCancelable(false)
        bindViews()
    }
}
