/*
 * Uploads local images to an OSS bucket using short-lived STS credentials. uploadImage asks
 * getTempToken for credentials. getTempToken returns the copy cached through MyCache unless
 * checkNeedUpdate finds it missing or close to expiry. In that case updateTempToken fetches new
 * credentials from the app server, caches them and passes them on. Results come back through
 * IYesOrNoCallback, and the upload itself runs inside the credential callback.
 */
package com.example.bottomnavigation.utils;

import android.content.Context;

import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.common.auth.OSSCredentialProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.example.bottomnavigation.http.HttpRequest;
import com.example.bottomnavigation.http.HttpRequestEntity;
import com.example.bottomnavigation.http.HttpResponse;
import com.example.bottomnavigation.http.HttpResponseEntity;
import com.example.bottomnavigation.interfaces.IYesOrNoCallback;

import java.io.File;
import java.util.Date;

public class AliyunOss {
    /**
     * REGION_ID is spliced into the endpoint and each bucket URL below, so changing it moves all
     * of them together.
     */
    public static final String REGION_ID = "cn-hangzhou";
    public static final String END_POINT = "http://oss-" + REGION_ID + ".aliyuncs.com";
    public static final String OSS_URL = "http://youpic.oss-" + REGION_ID + ".aliyuncs.com/";
    public static final String OSS_VIDEO_OUTPUT_URL = "http://youpic-video-out.oss-" + REGION_ID + ".aliyuncs.com/";
    public static final String IMAGE_SERVICE_URL = "http://youpic.img-" + REGION_ID + ".aliyuncs.com/";
    public static final String CLIENT_IMAGE_ARTICLE_PATH = "image/article/";
    public static final String CLIENT_IMAGE_TEMP_PATH = "image/temp/";
    public static final String CLIENT_VIDEO_TEMP_PATH = "video/temp/";
    public static final String CLIENT_VIDEO_OUTPUT_PATH = "video/output/";
    public static final String BUCKET_NAME = "youpic";
    public static final String BUCKET_VIDEO_OUTPUT_NAME = "youpic-video-out";
    public static final String VIDEO_CDN_DOMAIN = "http://video.cdn.example/";
    public static final String IMAGE_CDN_DOMAIN = "http://image.cdn.example/";

    /**
     * callback must be non-null because it is called without a check. It gets onYes with an empty
     * string once putObject returns, or onNo with the token error or the exception message.
     */
    public static void uploadImage(final Context context, final String filePath, final IYesOrNoCallback callback) {
        getTempToken(context, new IYesOrNoCallback() {
            @Override
            public <T> void onYes(T data) {
                try {
                    // The cast assumes getTempToken delivered an AliyunOssTempKeyEntity. A failed
                    // cast lands in the catch and is reported through onNo.
                    AliyunOssTempKeyEntity aliyunOssTempKeyEntity = (AliyunOssTempKeyEntity) data;
                    OSSCredentialProvider credentialProvider = new OSSStsTokenCredentialProvider(aliyunOssTempKeyEntity.accessKeyId, aliyunOssTempKeyEntity.accessKeySecret, aliyunOssTempKeyEntity.securityToken);
                    OSSClient ossClient = new OSSClient(context, AliyunOss.END_POINT, credentialProvider);

                    // The object is stored under the temp image path, keyed by the file's name.
                    PutObjectRequest putObjectRequest = new PutObjectRequest(AliyunOss.BUCKET_NAME, AliyunOss.CLIENT_IMAGE_TEMP_PATH + new File(filePath).getName(), filePath);

                    // putObject is the SDK's synchronous call, so it blocks whichever thread
                    // delivered onYes. For example, a filePath ending in pics/a.jpg becomes key
                    // image/temp/a.jpg, and two files named a.jpg share that key.
                    ossClient.putObject(putObjectRequest);
                    callback.onYes("");
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.onNo(e.getMessage());
                }
            }

            @Override
            public <T> void onNo(T data) {
                callback.onNo(data);
            }
        });
    }

    /**
     * callback may be null here. With a usable cache the entity is reloaded and delivered before
     * this method returns; otherwise delivery waits for the HTTP response.
     */
    public static void getTempToken(Context context, IYesOrNoCallback callback) {
        if (checkNeedUpdate(context)) {
            updateTempToken(context, callback);
        } else {
            AliyunOssTempKeyEntity aliyunOssTempKeyEntity = MyCache.load(context, MyCache.ConstantKey.ALIYUN_OSS_TEMP_KEY, AliyunOssTempKeyEntity.class);
            if (callback != null) {
                callback.onYes(aliyunOssTempKeyEntity);
            }
        }
    }

    private static boolean checkNeedUpdate(Context context) {
        AliyunOssTempKeyEntity aliyunOssTempKeyEntity = MyCache.load(context, MyCache.ConstantKey.ALIYUN_OSS_TEMP_KEY, AliyunOssTempKeyEntity.class);
        if (aliyunOssTempKeyEntity == null) {
            return true;
        }
        try {
            Date nowDate = new Date();
            long nowTimeSpan = nowDate.getTime();
            Date overDate = aliyunOssTempKeyEntity.expiration;
            long overTimeSpan = overDate.getTime();
            // A refresh happens when fewer than 30 minutes (1,800,000 ms) remain. A token expiring
            // in 20 minutes leaves 1,200,000 and is refreshed, while one expiring in two hours is
            // reused. An already expired token gives a negative gap and is refreshed too.
            if (overTimeSpan - nowTimeSpan < 30 * 60 * 1000) {
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            // A missing expiration throws above and ends here, forcing a refresh instead of
            // reusing credentials of unknown age.
            e.printStackTrace();
            return true;
        }
    }

    public static void updateTempToken(final Context context, final IYesOrNoCallback callback) {
        String url = "Sys";
        String action = "RequestStsTokenFromOss";
        HttpRequest.Post(context, new HttpRequestEntity(context, url, action).wrap(), new HttpResponse(context) {

            @Override
            protected void onSuccess(String responseText) {
                super.onSuccess(responseText);
                HttpResponseEntity httpResponseEntity = HttpResponse.unWrap(responseText);
                // resultCode "1" marks success. Only then is the token parsed, cached for later
                // checkNeedUpdate calls, and passed to onYes; any other code sends errorMsg to
                // onNo.
                if (httpResponseEntity.resultCode.equals("1")) {
                    AliyunOssTempKeyEntity aliyunOssTempKeyEntity = HttpResponse.getResultMsgObj(httpResponseEntity, AliyunOssTempKeyEntity.class);
                    MyCache.save(context, MyCache.ConstantKey.ALIYUN_OSS_TEMP_KEY, aliyunOssTempKeyEntity);
                    if (callback != null) {
                        callback.onYes(aliyunOssTempKeyEntity);
                    }
                } else {
                    if (callback != null) {
                        callback.onNo(httpResponseEntity.errorMsg);
                    }
                }
            }

            @Override
            protected void onError(String responseText) {
                // Transport errors go only to the base handler, which gets null instead of
                // responseText, and the callback gets no call on this path.
                super.onError(null);
            }
        });
    }
}
