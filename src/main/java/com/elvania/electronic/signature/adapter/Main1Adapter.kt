/*
 * Shows the art-signature style grid from a copy of SignatureDefaults.getStyleModels() taken at
 * construction; each row binds the image resource and title of one Main1Model.
 */
package com.elvania.electronic.signature.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.elvania.electronic.signature.R
import com.elvania.electronic.signature.entity.Main1Model
import com.elvania.electronic.signature.util.SignatureDefaults

/**
 * The 16 art-signature styles on the first tab.
 */
class Main1Adapter : BaseQuickAdapter<Main1Model, BaseViewHolder>(R.layout.item_main1, ArrayList(SignatureDefaults.getStyleModels())) {
    override fun convert(holder: BaseViewHolder, item: Main1Model) {
        holder.setImageResource(R.id.iv_img, item.img)
        holder.setText(R.id.tv_title, item.title)
    }
}
