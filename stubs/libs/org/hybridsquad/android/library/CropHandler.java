// Stand-in for the PhotoCropper library (not served): the screen that takes or picks a photo and
// hears the outcome.
package org.hybridsquad.android.library;

import android.content.Intent;
import android.net.Uri;

public interface CropHandler {
    void onPhotoCropped(Uri uri);

    void onCompressed(Uri uri);

    void onCancel();

    void onFailed(String message);

    void handleIntent(Intent intent, int requestCode);

    CropParams getCropParams();
}
