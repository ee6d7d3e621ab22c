/*
 * Draws one card per VIP goods model. It starts empty with no card checked (-1) until the data and
 * a checked position are set.
 */
package com.elvania.electronic.signature.adapter

import android.graphics.Paint
import android.widget.TextView
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.elvania.electronic.signature.R
import com.elvania.electronic.signature.loginAndVip.model.VipGoodsModel

/**
 * VIP goods cards of VipPayActivity: name, price and struck-through original price; the checked card is selected.
 */
class VipConfigAdapter : BaseCheckPositionAdapter<VipGoodsModel, BaseViewHolder>(R.layout.item_vip_config) {
    override fun convert(holder: BaseViewHolder, item: VipGoodsModel) {
        holder.setText(R.id.tv_name, item.productName)
        // Prices arrive as text and are shown unformatted after the yuan sign; for example, "30"
        // becomes "¥30".
        holder.setText(R.id.tv_price, "¥${item.productPrice}")
        holder.setText(R.id.tv_original_price, "¥${item.productOriginalPrice}")
        val originalPrice = holder.getView<TextView>(R.id.tv_original_price)
        // OR-ing the flag adds the strike-through without clearing the TextView's other paint
        // flags.
        originalPrice.paintFlags = originalPrice.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
        holder.itemView.isSelected = getItemPosition(item) == checkedPosition
    }
}
