/*
 * Lists the art-signature styles with one checked row. The constructor fills the data from
 * SignatureDefaults and checks selectedPosition, and convert() marks the row whose index matches.
 */
package com.elvania.electronic.signature.adapter

import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.elvania.electronic.signature.R
import com.elvania.electronic.signature.entity.Main1Model
import com.elvania.electronic.signature.util.SignatureDefaults

/**
 * The art-signature styles in the style dialog; the current style is the checked row.
 */
class SignArtAdapter(selectedPosition: Int) : BaseCheckPositionAdapter<Main1Model, BaseViewHolder>(R.layout.item_main1) {
    init {
        data.addAll(SignatureDefaults.getStyleModels())
        checkedPosition = selectedPosition
    }

    override fun convert(holder: BaseViewHolder, item: Main1Model) {
        holder.setImageResource(R.id.iv_img, item.img)
        holder.setText(R.id.tv_title, item.title)
        // The index comes from the item's position in the data, and isSelected switches the row's
        // selected state.
        holder.itemView.isSelected = getItemPosition(item) == checkedPosition
    }
}
