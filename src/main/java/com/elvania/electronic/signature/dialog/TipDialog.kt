/*
 * Shows a tip dialog as wide as the screen, containing the given text.
 */
package com.elvania.electronic.signature.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.widget.TextView
import com.elvania.electronic.signature.R
import com.qmuiteam.qmui.util.QMUIDisplayHelper

class TipDialog(private val mContext: Context, private val tipsContent: String, private val cancelable: Boolean?) : Dialog(mContext, R.style.TipDialogTheme) {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_tip)
        // The width is set only when the window exists.
        window?.attributes?.width = QMUIDisplayHelper.getScreenWidth(mContext)
        // A null cancelable counts as false, so only true lets back presses and outside touches
        // close the dialog.
        setCanceledOnTouchOutside(cancelable == true)
        setCancelable(cancelable == true)
        findViewById<TextView>(R.id.tvTipsContent).text = tipsContent
    }
}
