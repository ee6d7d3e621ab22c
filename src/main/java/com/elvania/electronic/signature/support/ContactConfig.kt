package com.elvania.electronic.signature.support

/**
 * Customer-service contact shown on the about page (placeholder number, as in PrivacyActivity).
 */
object ContactConfig {
    const val SERVICE_QQ = "123456789"
}
