/*
 * Binds each VipGoodsModel into a retention dialog row. The row at checkedPosition gets the
 * checked image and a gold name colour, and every other row gets the unchecked image and grey.
 * Each row also shows the name and price, and shows an animated info line only when zPaperWork has
 * text.
 */
package com.elvania.electronic.signature.adapter

import android.graphics.Color
import android.text.TextUtils
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.TextView
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.elvania.electronic.signature.R
import com.elvania.electronic.signature.loginAndVip.model.VipGoodsModel

class VipRetentionVipAdapter : BaseCheckPositionAdapter<VipGoodsModel, BaseViewHolder>(R.layout.retention_coupon_dialog_item) {
    init {
        // The first item starts out selected.
        checkedPosition = 0
    }
    override fun convert(holder: BaseViewHolder, item: VipGoodsModel) {
        if (getItemPosition(item) == checkedPosition) {
            holder.setImageResource(R.id.ivVipDesc, R.mipmap.vip_checked)
            holder.setTextColor(R.id.tvVipName, Color.parseColor("#FFB77C2F"))
        } else {
            holder.setImageResource(R.id.ivVipDesc, R.mipmap.vip_unchecked)
            holder.setTextColor(R.id.tvVipName, Color.parseColor("#505050"))
        }
        holder.setText(R.id.tvVipName, item.accName)
        holder.setText(R.id.tvPrice, item.zPrice)
        //设置文字动画
        var tv_info = holder.getView<TextView>(R.id.tvInfo)
        // Null or empty text hides the info view, so a reused row shows no leftover text.
        if (TextUtils.isEmpty(item.zPaperWork)) {
            tv_info.visibility = View.GONE
        }else {
            //设置文字
            tv_info.visibility = View.VISIBLE
            tv_info.text = item.zPaperWork
            //设置动画
            var animation = AnimationUtils.loadAnimation(context, R.anim.anim_small)
            tv_info.animation = animation
            tv_info.animation.start()
        }
    }
}
