package com.example.bottomnavigation

import android.content.Context
import com.alibaba.sdk.android.oss.ClientConfiguration
import com.alibaba.sdk.android.oss.ClientException
import com.alibaba.sdk.android.oss.OSSClient
import com.alibaba.sdk.android.oss.ServiceException
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback
import com.alibaba.sdk.android.oss.common.auth.OSSCredentialProvider
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider
import com.alibaba.sdk.android.oss.internal.OSSAsyncTask
import com.alibaba.sdk.android.oss.model.PutObjectRequest
import com.alibaba.sdk.android.oss.model.PutObjectResult
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import java.io.File
import java.net.HttpURLConnection
import java.net.URL

/**
 * The picture storage (Aliyun OSS) is a host: under Robolectric the app's storage client sends
 * its uploads to the backend stand-in's storage (PUT <server>/oss/<bucket>/<key>, with the STS
 * token the app got from RequestStsTokenFromOss) instead of the storage's own address. Set for
 * every run in robolectric.properties.
 */
@Implements(OSSClient::class)
class OssHost {
    private var credentials: OSSCredentialProvider? = null

    @Implementation
    protected fun __constructor__(context: Context, endpoint: String, provider: OSSCredentialProvider) {
        credentials = provider
    }

    @Implementation
    protected fun __constructor__(context: Context, endpoint: String, provider: OSSCredentialProvider, conf: ClientConfiguration?) {
        credentials = provider
    }

    @Implementation
    protected fun putObject(request: PutObjectRequest): PutObjectResult {
        val status = upload(request)
        if (status != 200) throw ServiceException(status, "upload refused", status.toString(), "", "stand-in", "")
        return PutObjectResult().apply { statusCode = 200 }
    }

    @Implementation
    protected fun asyncPutObject(
        request: PutObjectRequest,
        callback: OSSCompletedCallback<PutObjectRequest, PutObjectResult>?
    ): OSSAsyncTask<PutObjectResult>? {
        Thread {
            try {
                callback?.onSuccess(request, putObject(request))
            } catch (e: ServiceException) {
                callback?.onFailure(request, null, e)
            } catch (e: Exception) {
                callback?.onFailure(request, ClientException(e.message, e), null)
            }
        }.start()
        return null
    }

    private fun upload(request: PutObjectRequest): Int {
        val bytes = request.uploadData ?: request.uploadFilePath?.let { File(it).readBytes() } ?: ByteArray(0)
        val url = URL(System.getProperty("server") + "/oss/" + request.bucketName + "/" + request.objectKey)
        val connection = url.openConnection() as HttpURLConnection
        connection.requestMethod = "PUT"
        connection.doOutput = true
        (credentials as? OSSStsTokenCredentialProvider)?.let {
            connection.setRequestProperty("x-oss-security-token", it.securityToken)
        }
        connection.outputStream.use { it.write(bytes) }
        return connection.responseCode
    }
}
