// Stand-in for the youth banner 1.4 image loader (the library is not served): the banner asks it
// for an ImageView per page and has it show the page's picture.
package com.youth.banner.loader;

import android.content.Context;
import android.widget.ImageView;

public abstract class ImageLoader {
    public abstract void displayImage(Context context, Object path, ImageView imageView);

    public ImageView createImageView(Context context) {
        return new ImageView(context);
    }
}
