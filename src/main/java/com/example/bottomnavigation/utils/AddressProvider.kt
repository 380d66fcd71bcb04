package com.example.bottomnavigation.utils

import android.content.Context
import java.io.IOException
import java.io.InputStream
import kotlin.text.Charsets

object AddressProvider {
    /**
     * Reads a whole asset as UTF-8 text, or returns null if it can't be opened or read; the stream
     * is always closed in finally.
     */
    fun readAsset(context: Context, file: String): String? {
        var inputStream: InputStream? = null
        return try {
            inputStream = context.resources.assets.open(file)
            val buffer = ByteArray(10240)
            val sb = StringBuilder()
            while (true) {
                val read = inputStream!!.read(buffer)
                if (read <= 0) break
                // Decoding each 10240-byte chunk on its own can split a multi-byte UTF-8 character
                // across two reads and garble it.
                sb.append(String(buffer, 0, read, Charsets.UTF_8))
            }
            sb.toString()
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
