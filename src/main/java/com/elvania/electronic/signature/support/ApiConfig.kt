package com.elvania.electronic.signature.support

/**
 * The one server setting: every backend, art-sign and OSS address derives from BASE_URL (ends with "/").
 * Set it with the system property "signature.server".
 */
object ApiConfig {
    @JvmField
    val BASE_URL: String = System.getProperty("signature.server", "http://127.0.0.1:8090/")
}
