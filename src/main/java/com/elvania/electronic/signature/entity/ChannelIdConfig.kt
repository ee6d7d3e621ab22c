/*
 * Maps the build's channel_id string resource to a numeric channel code through a fixed table.
 */
package com.elvania.electronic.signature.entity

import com.elvania.electronic.signature.App
import com.elvania.electronic.signature.R

object ChannelIdConfig {
    private val values = hashMapOf(
        "huawei" to 8,
        "vivo" to 9,
        "xiaomi" to 11,
        "oppo" to 12,
        "tecent" to 13,
        "wandoujia" to 14,
        "three" to 15,
        "baidu" to 16,
        "meizu" to 17,
        "honor" to 21
    )

    /**
     * Returns null when the channel string has no entry in the table, so callers must handle a
     * missing code.
     */
    @JvmStatic
    fun getValue() = values[App.getContext().getString(R.string.channel_id)]
}
