// Stand-in for the maker's plant-recognition client (com.tld.company, not published): the entry
// that makes a recognition task for a picture.
package com.tld.company.upload;

import com.tld.company.bean.HblFlowerInfo;

import java.util.List;

public class RecognizeManager {
    /** A task that sends the picture (JPEG bytes) to the recognition service when executed. */
    public static Recognize2AsyncTask recognize2(byte[] image, String extra, int requestCode,
                                                 OnRecognizeListener<List<HblFlowerInfo>> listener) {
        return new Recognize2AsyncTask(image, extra, requestCode, listener);
    }
}
