/*
 * Shows a two-column grid backed by Main1Adapter and opens SignatureArtActivity when an item is
 * tapped. The tapped position is the only data passed on, so the screen that opens depends on the
 * adapter keeping its item order. initView builds the adapter and its click listener first, then
 * attaches the grid layout and the adapter to the same RecyclerView.
 */
package com.elvania.electronic.signature.fragment

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.elvania.electronic.signature.R
import com.elvania.electronic.signature.activity.SignatureArtActivity
import com.elvania.electronic.signature.ad.AdFragment
import com.elvania.electronic.signature.adapter.Main1Adapter

class Main1Fragment : AdFragment() {
    override fun getLayoutId(): Int {
        return R.layout.fragment_main1
    }

    override fun initView() {
        val mAdapter = Main1Adapter()
        mAdapter.setOnItemClickListener { adapter, view, position ->
            startSignatureArt(adapter, view, position)
        }
        requireView().findViewById<RecyclerView>(R.id.recycler_main1).layoutManager =
            androidx.recyclerview.widget.GridLayoutManager(context, 2)
        requireView().findViewById<RecyclerView>(R.id.recycler_main1).adapter=mAdapter
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    private fun startSignatureArt(
        adapter: BaseQuickAdapter<*, *>,
        view: View,
        position: Int
    ) {
        // Only the index is forwarded; the adapter and view arguments are ignored. For example,
        // tapping the third cell passes 2.
        SignatureArtActivity.start(context, position)
    }
}
