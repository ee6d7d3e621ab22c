/*
 * Shows a purchase prompt in a dialog 80% of the display wide that neither the back key nor an
 * outside touch can close. The buy button calls doBuy and the close text calls onCancel on the
 * listener, and each then dismisses the dialog. With a null listener they only dismiss. onCreate
 * inflates the layout before binding the views, since findViewById needs it.
 */
package com.elvania.electronic.signature.loginAndVip.ui

import android.app.Dialog
import android.content.Context
import android.graphics.Point
import android.os.Bundle
import android.widget.TextView
import com.elvania.electronic.signature.R
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton

class BuyDialog(
    context: Context,
    private val listener: BuyDialogListener?
) : Dialog(context, R.style.QMUI_Dialog) {

    companion object {
        fun show(context: Context, listener: BuyDialogListener?) {
            BuyDialog(context, listener).show()
        }
    }

    interface BuyDialogListener {
        fun doBuy() {}
        fun onCancel() {}
    }

    private fun bindListeners() {
        findViewById<QMUIAlphaImageButton>(R.id.ivBuy).setOnClickListener {
            listener?.doBuy()
            dismiss()
        }
        findViewById<TextView>(R.id.tvClose).setOnClickListener {
            listener?.onCancel()
            dismiss()
        }
    }

    private fun setDialogWidth() {
        val display = window?.windowManager?.defaultDisplay
        val lp = window?.attributes
        val size = Point()
        display?.getSize(size)
        // For a 1080-pixel-wide display this gives 864 pixels.
        lp?.width = (size.x * 0.8).toInt()
        window?.attributes = lp
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_buy_ad)
        setDialogWidth()
        setCanceledOnTouchOutside(false)
        setCancelable(false)
        bindListeners()
    }
}
