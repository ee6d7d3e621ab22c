package com.elvania.electronic.signature.adapter

import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.elvania.electronic.signature.R

/**
 * A list of names (date formats or font sizes); the first one starts checked.
 */
class SignDateAdapter(list: ArrayList<String>) : BaseCheckPositionAdapter<String, BaseViewHolder>(R.layout.item_sign_date) {
    init {
        data.addAll(list)
        checkedPosition = 0
    }

    override fun convert(holder: BaseViewHolder, item: String) {
        holder.setText(R.id.tv_title, item)
        holder.itemView.isSelected = getItemPosition(item) == checkedPosition
    }
}
