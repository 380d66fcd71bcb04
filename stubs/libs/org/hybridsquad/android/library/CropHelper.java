// Stand-in for the PhotoCropper library (not served): asks the camera or the gallery app (hosts)
// for a photo, writes it to the session's file and tells the handler; with compress on, it also
// writes a smaller JPEG copy.
package org.hybridsquad.android.library;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class CropHelper {
    public static final int REQUEST_GALLERY = 127;
    public static final int REQUEST_CAMERA = 128;
    static File cacheDir;

    public static Intent buildCameraIntent(CropParams params) {
        return new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, params.uri);
    }

    public static Intent buildGalleryIntent(CropParams params) {
        return new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
    }

    public static void handleResult(CropHandler handler, int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_GALLERY && requestCode != REQUEST_CAMERA) return;
        if (resultCode == Activity.RESULT_CANCELED) {
            handler.onCancel();
            return;
        }
        if (resultCode != Activity.RESULT_OK) return;
        CropParams params = handler.getCropParams();
        Activity activity = (Activity) handler;
        try {
            if (requestCode == REQUEST_GALLERY) {
                if (data == null || data.getData() == null) {
                    handler.onFailed("no picture");
                    return;
                }
                try (InputStream in = activity.getContentResolver().openInputStream(data.getData());
                     OutputStream out = new FileOutputStream(params.uri.getPath())) {
                    byte[] buffer = new byte[8192];
                    for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
                }
            }
            // The enable flag is never read, so no crop step ever runs; the library sends the
            // picture to a crop activity first when cropping is on.
            handler.onPhotoCropped(params.uri);
            if (params.compress) {
                Bitmap bitmap = BitmapUtil.decodeUriAsBitmap(activity, params.uri);
                Uri small = Uri.fromFile(new File(cacheDir, "small_" + System.nanoTime() + ".jpg"));
                try (OutputStream out = new FileOutputStream(small.getPath())) {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 60, out);
                }
                handler.onCompressed(small);
            }
        } catch (Exception e) {
            handler.onFailed(String.valueOf(e.getMessage()));
        }
    }

    /** Deletes the photos of past sessions. */
    public static void clearCacheDir() {
        File[] files = cacheDir == null ? null : cacheDir.listFiles();
        if (files != null) for (File file : files) file.delete();
    }
}
