/*
 * Confirms an ImageDialog on a click by calling the listener's onConfirm, then dismissing. A click
 * counts only if more than intervalMillis have passed since the last accepted one, stored as a
 * long on the target's tag, or if the target is Checkable.
 */
package com.elvania.electronic.signature.loginAndVip.ui

import android.view.View
import android.widget.Checkable
import com.elvania.electronic.signature.util.getTagLong
import com.elvania.electronic.signature.util.setTagLong

class ImageClickListener(
    private val target: View,
    private val intervalMillis: Long,
    private val dialog: ImageDialog
) : View.OnClickListener {
    override fun onClick(v: View) {
        val currentTimeMillis = System.currentTimeMillis()
        if (currentTimeMillis - target.getTagLong() > intervalMillis || target is Checkable) {
            target.setTagLong(currentTimeMillis)
            dialog.listener?.onConfirm()
            dialog.dismiss()
        }
    }
}
