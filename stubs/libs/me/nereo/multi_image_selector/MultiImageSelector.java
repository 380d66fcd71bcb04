// Stand-in for MultiImageSelector (me.nereo.multi_image_selector, not served): only the members the app calls.
package me.nereo.multi_image_selector;

import android.app.Activity;
import android.content.Intent;

/**
 * Builds the request for the picture picker. The picker is a host (the device's gallery): it is
 * started for a result and answers with the chosen paths under MultiImageSelectorActivity.EXTRA_RESULT.
 */
public class MultiImageSelector {
    private boolean showCamera = true;
    private int count = 9;
    private int mode = MultiImageSelectorActivity.MODE_MULTI;

    public static MultiImageSelector create() { return new MultiImageSelector(); }

    public MultiImageSelector showCamera(boolean show) { showCamera = show; return this; }
    public MultiImageSelector count(int count) { this.count = count; return this; }
    public MultiImageSelector multi() { mode = MultiImageSelectorActivity.MODE_MULTI; return this; }
    public MultiImageSelector single() { mode = MultiImageSelectorActivity.MODE_SINGLE; return this; }

    public void start(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, MultiImageSelectorActivity.class);
        intent.putExtra(MultiImageSelectorActivity.EXTRA_SHOW_CAMERA, showCamera);
        intent.putExtra(MultiImageSelectorActivity.EXTRA_SELECT_COUNT, count);
        intent.putExtra(MultiImageSelectorActivity.EXTRA_SELECT_MODE, mode);
        activity.startActivityForResult(intent, requestCode);
    }
}
