// Stand-in for the PhotoCropper library (not served): where the photo of one session is written,
// and whether it is to be cropped and compressed.
package org.hybridsquad.android.library;

import android.content.Context;
import android.net.Uri;

import java.io.File;

public class CropParams {
    public Uri uri;
    public boolean enable;
    /**
     * Only these three settings exist here; the library's params also carry the crop aspect and
     * output size.
     */
    public boolean compress;

    public CropParams(Context context) {
        CropHelper.cacheDir = new File(context.getCacheDir(), "crop");
        refreshUri();
    }

    /** A new file for the next photo. */
    public void refreshUri() {
        CropHelper.cacheDir.mkdirs();
        uri = Uri.fromFile(new File(CropHelper.cacheDir, "crop_" + System.nanoTime() + ".jpg"));
    }
}
