/*
 * Exposes showH5Loading to WebView page scripts; it opens a non-cancelable loading dialog and sets
 * H5PayActivity.showLoadingView, and hideLoadingDialog closes the dialog. Dialog calls move to the
 * UI thread because script bridge calls arrive on a background thread.
 */
package com.elvania.electronic.signature.entity

import android.content.Context
import android.webkit.JavascriptInterface
import com.elvania.electronic.signature.dialog.TipDialog
import com.elvania.electronic.signature.loginAndVip.ui.H5PayActivity
import org.jetbrains.anko.runOnUiThread

class WebAppInterface(val context: Context) {

    private var progressLoadingDialog: TipDialog? = null

    //显示加载框
    private fun showLoadingDialog(tipMessage: String = "加载中", isCancelable: Boolean = false) {
        context.runOnUiThread {
            // Dismissing the old dialog first keeps only one dialog open at a time.
            progressLoadingDialog?.dismiss()
            progressLoadingDialog = TipDialog(context, tipMessage, isCancelable)
            progressLoadingDialog?.show()
        }
    }

    //关闭加载框
    fun hideLoadingDialog() {
        context.runOnUiThread {
            progressLoadingDialog?.dismiss()
        }
    }

    @JavascriptInterface
    fun showH5Loading() {
        showLoadingDialog()
        H5PayActivity.showLoadingView = true
    }
}
