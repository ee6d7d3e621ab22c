package com.elvania.electronic.signature.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

/** A list with one checked row; -1 means none is checked yet. */
abstract class BaseCheckPositionAdapter<T, VH : BaseViewHolder>(layoutResId: Int) :
    BaseQuickAdapter<T, VH>(layoutResId) {
    var checkedPosition: Int = -1

    /** Checks the row at position; returns true when the selection changed. */
    fun selectPosition(position: Int): Boolean {
        if (position == checkedPosition) return false
        val old = checkedPosition
        checkedPosition = position
        if (old >= 0) notifyItemChanged(old)
        notifyItemChanged(position)
        return true
    }
}
