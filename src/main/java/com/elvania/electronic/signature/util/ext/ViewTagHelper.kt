package com.elvania.electronic.signature.util.ext

import android.view.View

/**
 * View Tag 工具类，便于为 View 设置和获取自定义的Tag数据
 * @see View.getTag
 */
private const val mTagStartTime = 1766613352

/**
 * 获取 View 的自定义 Tag ，不存在以及类型不匹配会返回 0
 */
fun <T : View> T.getTagLong (): Long {
    return this.getTag(mTagStartTime) as? Long ?: 0L
}

/**
 * 为 View 设置自定义 Tag 数据
 */
fun <T : View> T.setTagLong (value: Long) {
    setTag(mTagStartTime, value)
}
