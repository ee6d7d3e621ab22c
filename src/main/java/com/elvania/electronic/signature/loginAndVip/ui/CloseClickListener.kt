/*
 * Closes an ImageDialog on a click, calling the listener's onCancel first. The click is ignored if
 * it comes within intervalMillis of the last accepted one, whose time is kept as a long on the
 * target's tag, unless the target is Checkable.
 */
package com.elvania.electronic.signature.loginAndVip.ui

import android.view.View
import android.widget.Checkable
import com.elvania.electronic.signature.util.getTagLong
import com.elvania.electronic.signature.util.setTagLong

class CloseClickListener(
    private val target: View,
    private val intervalMillis: Long,
    private val dialog: ImageDialog
) : View.OnClickListener {
    override fun onClick(v: View) {
        val currentTimeMillis = System.currentTimeMillis()
        if (currentTimeMillis - target.getTagLong() > intervalMillis || target is Checkable) {
            target.setTagLong(currentTimeMillis)
            dialog.listener?.onCancel()
            dialog.dismiss()
        }
    }
}
