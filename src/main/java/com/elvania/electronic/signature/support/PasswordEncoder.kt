package com.elvania.electronic.signature.support

import java.security.MessageDigest

/**
 * Encodes a password for the server: lower-case hex MD5 of its UTF-8 bytes.
 */
object PasswordEncoder {
    @JvmStatic
    fun encode(password: String): String {
        val digest = MessageDigest.getInstance("MD5").digest(password.toByteArray(Charsets.UTF_8))
        return digest.joinToString("") { String.format("%02x", it) }
    }
}
