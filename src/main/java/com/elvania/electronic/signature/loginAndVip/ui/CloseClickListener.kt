package com.elvania.electronic.signature.loginAndVip.ui

import android.view.View
import android.widget.Checkable
import com.elvania.electronic.signature.util.ViewTagUtils

class CloseClickListener(
    private val target: View,
    private val intervalMillis: Long,
    private val dialog: ImageDialog
) : View.OnClickListener {
    override fun onClick(v: View) {
        val currentTimeMillis = System.currentTimeMillis()
        // Same gate as ImageClickListener, but a tap that passes calls onCancel instead of
        // onConfirm.
        if (currentTimeMillis - ViewTagUtils.getTagLong(target) > intervalMillis || target is Checkable) {
            ViewTagUtils.setTagLong(target, currentTimeMillis)
            dialog.listener?.onCancel()
            dialog.dismiss()
        }
    }
}
