// Stand-in for MultiImageSelector (me.nereo.multi_image_selector, not served): only the members the app calls.
package me.nereo.multi_image_selector;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;

/**
 * The picker screen. The gallery is a host here: the chosen paths come in as the intent's
 * EXTRA_RESULT (as a gallery would hand them over), are cut to the requested count, and returned.
 */
public class MultiImageSelectorActivity extends Activity {
    public static final String EXTRA_RESULT = "select_result";
    public static final String EXTRA_SELECT_COUNT = "max_select_count";
    public static final String EXTRA_SELECT_MODE = "select_count_mode";
    public static final String EXTRA_SHOW_CAMERA = "show_camera";
    public static final int MODE_SINGLE = 0;
    public static final int MODE_MULTI = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Nothing is shown: the paths come from the starting intent and are handed back at once,
        // while the library's screen lets the user pick from the device's pictures.
        ArrayList<String> picked = getIntent().getStringArrayListExtra(EXTRA_RESULT);
        if (picked == null || picked.isEmpty()) {
            setResult(RESULT_CANCELED);
        } else {
            int max = getIntent().getIntExtra(EXTRA_SELECT_MODE, MODE_MULTI) == MODE_SINGLE ? 1 : getIntent().getIntExtra(EXTRA_SELECT_COUNT, 9);
            ArrayList<String> result = new ArrayList<>(picked.subList(0, Math.min(max, picked.size())));
            setResult(RESULT_OK, new Intent().putStringArrayListExtra(EXTRA_RESULT, result));
        }
        finish();
    }
}
