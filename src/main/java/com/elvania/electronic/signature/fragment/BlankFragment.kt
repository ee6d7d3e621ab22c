/*
 * Fragment that only inflates fragment_blank and adds no view setup or teardown beyond what
 * BaseFragment does.
 */
package com.elvania.electronic.signature.fragment

import com.elvania.electronic.signature.R
import com.elvania.electronic.signature.base.BaseFragment

class BlankFragment : BaseFragment() {
    override fun getLayoutId(): Int {
       return R.layout.fragment_blank
    }

    override fun initView() {

    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
