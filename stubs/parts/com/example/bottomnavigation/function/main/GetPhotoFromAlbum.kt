// Placeholder (not the app's code) for GetPhotoFromAlbum, a helper of the [identify] part, which is not in the
// build yet: the [devices] screens turn a picked picture's uri into a path with it. This one knows file
// uris only. When the [identify] part brings the real class into the build, it deletes this file.
package com.example.bottomnavigation.function.main

import android.content.Context
import android.net.Uri

object GetPhotoFromAlbum {
    fun getRealPathFromUri(context: Context, uri: Uri): String? = if (uri.scheme == "file") uri.path else null
}
