/*
 * Builds the form body: operationCode set to the API name, then each collected pair as name=value
 * with the value URL-encoded in UTF-8, joined by &.
 */
package com.example.bottomnavigation.httpUtils

import android.text.TextUtils
import java.io.UnsupportedEncodingException
import java.net.URLEncoder

class ParameterUtils {
    companion object {
        @Throws(UnsupportedEncodingException::class)
        fun parameterToStringBody(param : BaseParameter): String{
              val stringBuilder = StringBuilder("operationCode=" + param.getApiName())
              val params = param.parseParamToList()

             if (params.size > 0){
                 stringBuilder.append("&")

                 // The separator goes between pairs, not after the last one; for example, pairs
                 // a=1 and b=2 give operationCode=N&a=1&b=2.
                 for (i in 0 until params.size){
                     if (!TextUtils.isEmpty(params[i].getValue())){
                         stringBuilder.append(params[i].getName() + "=" + URLEncoder.encode(params[i].getValue(), "UTF-8"))
                     }

                     if (i<params.size-1){
                         stringBuilder.append("&")
                     }
                 }
             }

            return stringBuilder.toString()
        }
    }
}
