/*
 * Shared setup for the app's screens. onCreate wraps the subclass layout in a SwipeBackLayout,
 * sets it as the content, and only then calls init(), so views can be found there. The class also
 * keeps at most one loading dialog and offers short tip dialogs and toasts.
 */
package com.elvania.electronic.signature.base

import android.content.Context
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.elvania.electronic.signature.dialog.TipDialog
import com.elvania.electronic.signature.util.ToastHelper
import com.qmuiteam.qmui.arch.SwipeBackLayout
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog

abstract class BaseActivity : AppCompatActivity() {
    lateinit var mContext: Context
    lateinit var mActivity: AppCompatActivity
    private var loadingDialog: TipDialog? = null

    /** Swipe-back switch of the content root (a SwipeBackLayout). */
    open val isUseLeftSlide: Boolean = true

    abstract fun getLayoutId(): Int

    abstract fun init()

    open fun useTopBar(): Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mContext = this
        mActivity = this
        val root = SwipeBackLayout(this)
        // With attachToRoot true, the inflated layout is added inside the swipe-back root rather
        // than returned on its own.
        layoutInflater.inflate(getLayoutId(), root, true)
        root.setEnableSwipeBack(isUseLeftSlide)
        setContentView(root)
        init()
    }

    override fun onResume() {
        super.onResume()
        // Runs on every return to the foreground, so the hook can re-read state that changed while
        // the screen was away.
        refreshPermissionState()
    }

    open fun refreshPermissionState() {}

    fun showLoading(msg: String) {
        // Dismissing the earlier dialog first keeps a single loading dialog; without this step, a
        // second call would leave the first one showing with no reference left to close it.
        hideLoading()
        loadingDialog = TipDialog(this, msg, false).also { it.show() }
    }

    fun hideLoading() {
        loadingDialog?.dismiss()
        loadingDialog = null
    }

    fun showErrorTip(view: View, msg: String) {
        showTipDialog(view, QMUITipDialog.Builder.ICON_TYPE_FAIL, msg)
    }

    fun showNoticeTip(view: View, msg: String) {
        showTipDialog(view, QMUITipDialog.Builder.ICON_TYPE_INFO, msg)
    }

    fun showNormalTip(view: View, msg: String) {
        showTipDialog(view, QMUITipDialog.Builder.ICON_TYPE_NOTHING, msg)
    }

    fun showToast(msg: String) {
        ToastHelper.showSuccessToast(msg)
    }

    fun showErrorToast(msg: String) {
        ToastHelper.showErrorToast(msg)
    }

    private fun showTipDialog(view: View, iconType: Int, msg: String) {
        // runOnUiThread lets callers on background threads use the tip helpers; the dialog closes
        // itself 1500 ms later through the given view's handler.
        runOnUiThread {
            val dialog = QMUITipDialog.Builder(this).setIconType(iconType).setTipWord(msg).create()
            dialog.show()
            view.postDelayed({ dialog.dismiss() }, 1500)
        }
    }
}
