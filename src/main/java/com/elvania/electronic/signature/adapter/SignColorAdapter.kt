/*
 * Offers the signing colours from SignatureDefaults.getColorList() as swatches; row 0 starts
 * checked.
 */
package com.elvania.electronic.signature.adapter

import android.view.View
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.elvania.electronic.signature.R
import com.elvania.electronic.signature.util.SignatureDefaults

/**
 * The signing colours; the first one starts checked.
 */
class SignColorAdapter : BaseCheckPositionAdapter<Int, BaseViewHolder>(R.layout.item_sign_color) {
    init {
        data.addAll(SignatureDefaults.getColorList())
        checkedPosition = 0
    }

    override fun convert(holder: BaseViewHolder, item: Int) {
        holder.getView<View>(R.id.v_color).setBackgroundColor(item)
        // Colours are compared by value, so if two swatches hold the same int, both resolve to the
        // first index and only the first can show as checked.
        holder.itemView.isSelected = getItemPosition(item) == checkedPosition
    }
}
