/*
 * Keeps a single in-memory VIP config, null until assigned.
 */
package com.elvania.electronic.signature.util

import com.elvania.electronic.signature.loginAndVip.model.VipConfigModel

object VipConfigHolder {
    @JvmStatic
    var vipConfig: VipConfigModel? = null
}
