package com.elvania.electronic.signature.util

import android.view.View

/**
 * View Tag 工具类，便于为 View 设置和获取自定义的Tag数据
 * @see View.getTag
 */
private const val mTagStartTime = 1766613352

fun <T : View> T.getTagLong (): Long {
    val tag = getTag(mTagStartTime) as? Long
    return tag ?: 0L
}

fun <T : View> T.setTagLong (value: Long) {
    setTag(mTagStartTime, value)
}
