/*
 * Turns a request object into name-value pairs by reading its fields through reflection, then
 * appends the logged-in user's id and token from GlobalValues. Subclasses just declare fields and
 * an API name, which ParameterUtils serializes.
 */
package com.example.bottomnavigation.httpUtils

import android.text.TextUtils
import com.example.bottomnavigation.extension.GlobalValues

abstract class BaseParameter {

    abstract fun getApiName() : String

     fun parseParamToList() :ArrayList<BaseNameValue>{
        // declaredFields lists only the runtime subclass's own fields, static ones included, and
        // reflection gives them in no fixed order.
        val fields = this.javaClass.declaredFields
        val params = ArrayList<BaseNameValue>()
        for (field in fields){
            try {
                field.isAccessible = true
                val name = field.name
                val value: String? = field.get(this)?.toString()
                // Null fields are dropped; every other field is sent as its toString text.
                if (value!=null){
                    params.add(BaseNameValue(name, value))
                }
            }catch (e : Exception) {
                e.printStackTrace()
            }
        }
        setToken(params)
        return params
    }

    private fun setToken(params : ArrayList<BaseNameValue>){
        if (!TextUtils.isEmpty(GlobalValues.userLoginId)){
            params.add(BaseNameValue("userId", GlobalValues.userLoginId))
        }
        if (!TextUtils.isEmpty(GlobalValues.userLoginToken)){
            params.add(BaseNameValue("userToken", GlobalValues.userLoginToken!!))
        }
    }
}
