/*
 * Converts strings to UTF-8 bytes. A multi-byte character gives more bytes than chars.
 */
package com.example.bottomnavigation.configgateway.util

object ByteUtil {
    /** The UTF-8 bytes of s, as the boxes read names and passwords. */
    @JvmStatic
    fun getBytesByString(s: String): ByteArray = s.toByteArray(Charsets.UTF_8)
}
