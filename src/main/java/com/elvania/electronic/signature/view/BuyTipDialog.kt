/*
 * Shows a confirm dialog in the app's dialog style; the listener's doBuy runs only from the OK
 * button and after the dialog is dismissed, while cancel just dismisses.
 */
package com.elvania.electronic.signature.view

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.widget.TextView
import com.elvania.electronic.signature.R

/**
 * Asks the user to accept the purchase agreement before paying; OK closes the dialog and buys.
 */
class BuyTipDialog(context: Context, private val listener: TipListener) : Dialog(context, R.style.DialogTheme) {

    interface TipListener {
        fun doBuy()
    }

    companion object {
        fun showDialog(context: Context, listener: TipListener) {
            BuyTipDialog(context, listener).show()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_buy_tip)
        findViewById<TextView>(R.id.tv_content).text = "请阅读并同意《购买协议》后再开通会员，是否同意并继续购买？"
        findViewById<TextView>(R.id.tv_ok).setOnClickListener {
            // Dismissing first means the dialog is already gone when doBuy starts whatever
            // follows.
            dismiss()
            listener.doBuy()
        }
        findViewById<TextView>(R.id.tv_cancel).setOnClickListener { dismiss() }
    }
}
