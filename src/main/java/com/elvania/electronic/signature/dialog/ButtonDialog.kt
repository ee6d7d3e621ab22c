/*
 * Shows a modal dialog with a message and one styled button. Each accepted click is passed to the
 * caller's event with the code 1 and the dialog itself. Back presses and outside touches can't
 * close it, so dismissing is left to the event.
 */
package com.elvania.electronic.signature.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.Checkable
import android.widget.TextView
import com.elvania.electronic.signature.R
import com.elvania.electronic.signature.util.ext.getTagLong
import com.elvania.electronic.signature.util.ext.setTagLong
import com.qmuiteam.qmui.alpha.QMUIAlphaTextView

class ButtonDialog(context: Context,
                   private val backgroundRes: Int,
                   private val tipContent: String,
                   private val buttonText: String,
                   private val event: (Int, Dialog) -> Unit) : Dialog(context, R.style.DialogTheme) {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_button)
        setCancelable(false)
        setCanceledOnTouchOutside(false)
        findViewById<TextView>(R.id.tvMsg).text = tipContent;
        findViewById<QMUIAlphaTextView>(R.id.tvPositive).apply {
            text = buttonText
            setBackgroundResource(backgroundRes)
        }
        findViewById<QMUIAlphaTextView>(R.id.tvPositive).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // ignore repeated clicks within 200 ms
                var now =  System.currentTimeMillis()
                // The last accepted time is kept on the view through setTagLong, and checkable
                // views skip the time check. For example, after a click accepted at 1000, a click
                // at 1150 is dropped and leaves the tag at 1000, while one at 1250 fires and
                // stores 1250.
                if(now - v.getTagLong() > 200 || v is Checkable) {
                    v.setTagLong(now);
                    event.invoke(1, this@ButtonDialog)
                }
            }
        })
    }
}
