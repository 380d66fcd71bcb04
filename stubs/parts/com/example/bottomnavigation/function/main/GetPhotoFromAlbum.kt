// Placeholder (not the app's code) for GetPhotoFromAlbum, a missing class the [identify] part
// writes: the avatar screen ([profile]) turns the gallery's answer into a file path with it. This
// one reads a file Uri's path, or the DATA column the media store gives for a content Uri. When
// [identify] brings the real class into the build, it deletes this file.
package com.example.bottomnavigation.function.main

import android.content.Context
import android.net.Uri
import android.provider.MediaStore

object GetPhotoFromAlbum {
    fun getRealPathFromUri(context: Context, uri: Uri?): String? {
        if (uri == null) return null
        if (uri.scheme == null || uri.scheme == "file") return uri.path
        context.contentResolver.query(uri, arrayOf(MediaStore.Images.Media.DATA), null, null, null)?.use {
            if (it.moveToFirst()) return it.getString(0)
        }
        return null
    }
}
