/*
 * Lets the user replace a plant picture: it shows a bitmap passed in the launching intent, then
 * starts a camera or gallery request from the two buttons. Every activity result is handed to
 * CropHelper.handleResult with this activity as the CropHandler, and the outcome comes back
 * through onPhotoCropped, onCompressed, onCancel or onFailed, which update the image or show a
 * toast. One CropParams object is shared by the buttons, the result handling and getCropParams, so
 * the flags set on click decide how the result is treated.
 */
package com.example.bottomnavigation.function.plantinfo;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.example.bottomnavigation.R;
import com.example.bottomnavigation.extension.ToolBarActivity;

import org.hybridsquad.android.library.BitmapUtil;
import org.hybridsquad.android.library.CropHandler;
import org.hybridsquad.android.library.CropHelper;
import org.hybridsquad.android.library.CropParams;

public class ModifyPlantImageActivity extends ToolBarActivity implements
        CropHandler ,View.OnClickListener {

    public static final String TAG = "ModifyPlantImage";
    CropParams mCropParams;
    ImageView mImageView;
    /**
     * Holds the data of the latest activity result; onCreate uses its own local variable of the
     * same name instead.
     */
    Intent intent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_modify_plant_image);
        super.onCreate(savedInstanceState);

        mCropParams = new CropParams(this);
        mImageView = (ImageView) findViewById(R.id.image);
        setTitle("设置植物图像");
        Intent intent = this.getIntent();
        if (intent != null){
            // With no "bitmap" extra this is null and the image view is left empty.
            Bitmap bitmap = intent.getParcelableExtra("bitmap");
            mImageView.setImageBitmap(bitmap);
        }
        findViewById(R.id.bt_crop_capture).setOnClickListener(this);
        findViewById(R.id.bt_crop_gallery).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Runs on every click, before the view id is checked.
        mCropParams.refreshUri();
        switch (view.getId()) {
            case R.id.bt_crop_capture:
                mCropParams.enable = true;
                // With compress false, onPhotoCropped decodes the cropped Uri itself instead of
                // waiting for onCompressed.
                mCropParams.compress = false;
                this.startActivityForResult(CropHelper.buildCameraIntent(mCropParams),
                        128);
                break;
            case R.id.bt_crop_gallery:
                mCropParams.enable = true;
                mCropParams.compress = false;
                this.startActivityForResult(CropHelper.buildGalleryIntent(mCropParams),
                        127);

                break;

        }

        // Clicks on any other view, and on these two buttons too, also reach ToolBarActivity's
        // handler.
        super.onClick(view);
    }



    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        CropHelper.handleResult(this, requestCode, resultCode, data);
        intent = data;
        if (requestCode == 1){
            Log.e(TAG,"");
        }
    }

    @Override
    protected void onDestroy() {
        // Clears CropHelper's cache directory when the screen is destroyed, before the superclass
        // teardown runs.
        CropHelper.clearCacheDir();
        super.onDestroy();
    }

    @Override
    public CropParams getCropParams() {
        return mCropParams;
    }

    @Override
    public void handleIntent(Intent intent, int requestCode) {
        // Starts follow-up intents from this activity, so their results also come back through
        // onActivityResult and CropHelper.handleResult.
        this.startActivityForResult(intent, requestCode);

    }

    @Override
    public void onPhotoCropped(Uri uri) {
        Log.d(TAG, "Crop Uri in path: " + uri.getPath());
        if (!mCropParams.compress){
            mImageView.setImageBitmap(BitmapUtil.decodeUriAsBitmap(this,
                    uri));
        }
    }

    @Override
    public void onCompressed(Uri uri) {
        mImageView.setImageBitmap(BitmapUtil.decodeUriAsBitmap(this,
                uri));
    }

    @Override
    public void onCancel() {
        Toast.makeText(this, "Crop canceled!", Toast.LENGTH_LONG).show();
    }

    @Override
    public void onFailed(String message) {
        Toast.makeText(this, "Crop failed: " + message, Toast.LENGTH_LONG)
                .show();

    }

}
