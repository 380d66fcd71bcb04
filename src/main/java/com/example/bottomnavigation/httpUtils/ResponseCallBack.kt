/*
 * Outcome of HttpRequest.httpGet: a failure code and message, or the resultMsg text.
 */
package com.example.bottomnavigation.httpUtils

interface ResponseCallBack {
    fun onFail(code: Int, errorMessage: String)

    fun onSuccess(response: String)
}
