/*
 * Common base for the app's fragments: onAttach stores the context, onCreateView inflates
 * getLayoutId() without attaching it, and onViewCreated calls initView(), so subclasses can use
 * requireView() there.
 */
package com.elvania.electronic.signature.base

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog

abstract class BaseFragment : Fragment() {
    lateinit var mContext: Context

    abstract fun getLayoutId(): Int

    /** Called once the view exists (onViewCreated). */
    abstract fun initView()

    override fun onAttach(context: Context) {
        super.onAttach(context)
        mContext = context
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // attachToRoot must be false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(getLayoutId(), container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
    }

    fun showTip(view: View, msg: String) {
        val dialog = QMUITipDialog.Builder(mContext)
            .setIconType(QMUITipDialog.Builder.ICON_TYPE_INFO)
            .setTipWord(msg)
            .create()
        dialog.show()
        // The tip dismisses itself after 1500 ms through the view's queue; unlike the BaseActivity
        // helper, this one must be called on the main thread.
        view.postDelayed({ dialog.dismiss() }, 1500)
    }
}
