/*
 * Reads an entire asset file into a UTF-8 string and returns null when opening or reading throws
 * IOException. The stream is closed in the finally block whether the read succeeded or failed.
 */
package com.example.bottomnavigation.utils

import android.content.Context
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.io.InputStream
import kotlin.text.Charsets

object AddressProvider {
    fun readAsset(context: Context, file: String): String? {
        var inputStream: InputStream? = null
        return try {
            inputStream = context.resources.assets.open(file)
            // Reads in chunks of up to 10240 bytes, so a 25000-byte asset takes reads of 10240,
            // 10240 and 4520 bytes before end of stream.
            val buffer = ByteArray(10240)
            val sb = ByteArrayOutputStream()
            while (true) {
                val read = inputStream!!.read(buffer)
                // read returns -1 at end of stream, and a count of zero also ends the loop.
                if (read <= 0) break
                // Raw bytes are collected and decoded once at the end, so a multi-byte UTF-8
                // character split across two reads stays whole.
                sb.write(buffer, 0, read)
            }
            String(sb.toByteArray(), Charsets.UTF_8)
        } catch (e: IOException) {
            e.printStackTrace()
            null
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close()
                } catch (e: IOException) {
                    e.printStackTrace()
                }
            }
        }
    }
}
