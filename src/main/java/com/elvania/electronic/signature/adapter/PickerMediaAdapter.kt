/*
 * Runs the picker grid's multi-select. A tap adds the item to a private selected list, capped at
 * max, or removes it from that list, and then rebinds the row; convert() draws the check mark from
 * the same list.
 */
package com.elvania.electronic.signature.adapter

import android.widget.ImageView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.elvania.electronic.signature.R
import com.elvania.electronic.signature.entity.MediaModel

/**
 * The media grid of PickerMediaActivity. A tap toggles an item; at most max items are selected.
 * Items are nullable because MediaLoader delivers ArrayList<MediaModel?>.
 */
class PickerMediaAdapter(list: ArrayList<MediaModel>, private val max: Int) :
    BaseQuickAdapter<MediaModel?, BaseViewHolder>(R.layout.item_picker_media, ArrayList<MediaModel?>(list)) {
    private val selected = ArrayList<MediaModel>()

    init {
        setOnItemClickListener { _, _, position ->
            val item = getItem(position) ?: return@setOnItemClickListener
            if (selected.contains(item)) {
                selected.remove(item)
            } else if (selected.size < max) {
                selected.add(item)
            }
            notifyItemChanged(position)
        }
    }

    fun selectedItems(): ArrayList<MediaModel> = selected

    override fun convert(holder: BaseViewHolder, item: MediaModel?) {
        Glide.with(context).load(item?.path).into(holder.getView<ImageView>(R.id.iv_img))
        val checked = item != null && selected.contains(item)
        holder.itemView.isSelected = checked
        holder.setVisible(R.id.iv_check, checked)
    }
}
