/*
 * Binds each document row: Glide loads the thumbnail from the image file at DocumentModel.path,
 * and tv_title shows the stored title.
 */
package com.elvania.electronic.signature.adapter

import android.widget.ImageView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.elvania.electronic.signature.R
import com.elvania.electronic.signature.entity.DocumentModel

/**
 * The documents on the signing tab: thumbnail, title and the "more" button (iv_more).
 */
class Main2Adapter(data: MutableList<DocumentModel>) : BaseQuickAdapter<DocumentModel, BaseViewHolder>(R.layout.item_main2, data) {
    override fun convert(holder: BaseViewHolder, item: DocumentModel) {
        // into() on the same ImageView cancels that view's earlier request, so a recycled row does
        // not end up with another document's thumbnail.
        Glide.with(context).load(item.path).into(holder.getView<ImageView>(R.id.iv_img))
        holder.setText(R.id.tv_title, item.title)
    }
}
