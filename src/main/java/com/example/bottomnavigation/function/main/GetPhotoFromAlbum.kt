/*
 * Turns the Uri of a picked picture into a file path by trying three sources in turn: a file Uri's
 * own path, then the media store's data column, then a copy of the stream in the app cache. Any
 * failure along the way ends in null.
 */
package com.example.bottomnavigation.function.main

import android.content.ContentResolver
import android.content.Context
import android.net.Uri
import android.provider.MediaStore
import java.io.File

/** The file path of a picture the album (gallery app) handed back. */
object GetPhotoFromAlbum {

    /**
     * A file Uri gives its path; a content Uri the file the media store names, or, when the
     * provider names none that can be read, a copy of its bytes in the app's cache. Null when
     * the picture cannot be read.
     */
    fun getRealPathFromUri(context: Context, uri: Uri?): String? {
        if (uri == null) return null
        if (ContentResolver.SCHEME_FILE == uri.scheme) return uri.path
        // Schemes other than file and content, such as http, give null without any query.
        if (ContentResolver.SCHEME_CONTENT != uri.scheme) return null
        try {
            context.contentResolver.query(uri, arrayOf(MediaStore.Images.Media.DATA), null, null, null)?.use { cursor ->
                val column = cursor.getColumnIndex(MediaStore.Images.Media.DATA)
                // A missing column gives -1 and an empty cursor fails moveToFirst, so either case
                // falls through to the copy below.
                if (column >= 0 && cursor.moveToFirst()) {
                    val path = cursor.getString(column)
                    if (path != null && File(path).canRead()) return path
                }
            }
        } catch (e: Exception) {
            // a provider without a media-store column: read its bytes below
        }
        return try {
            val input = context.contentResolver.openInputStream(uri) ?: return null
            val dir = File(context.cacheDir, "album")
            dir.mkdirs()
            // The name comes from the current millis, so each call makes a new file in
            // cache/album; the .jpg suffix is fixed whatever the picture's real format.
            val copy = File(dir, "IMG_" + System.currentTimeMillis() + ".jpg")
            input.use { inp -> copy.outputStream().use { inp.copyTo(it) } }
            copy.path
        } catch (e: Exception) {
            null
        }
    }
}
