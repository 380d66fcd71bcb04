// Stand-in for the maker's com.tld.company module (not published): pictures to bytes and back.
package com.tld.company.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;

public final class FileTools {
    /** The bitmap as JPEG bytes. */
    public static byte[] convertToBytes(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    public static Bitmap getPicFromBytes(byte[] bytes, BitmapFactory.Options opts) {
        if (bytes == null) return null;
        return opts == null ? BitmapFactory.decodeByteArray(bytes, 0, bytes.length)
                : BitmapFactory.decodeByteArray(bytes, 0, bytes.length, opts);
    }
}
