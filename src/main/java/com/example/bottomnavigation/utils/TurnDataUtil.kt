/*
 * Turns JSON array text into a mutable list of one element class, using Gson.
 */
package com.example.bottomnavigation.utils

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

object TurnDataUtil {
    /**
     * A JSON array as a list of clazz; null when json is empty or no such array. Gson reads
     * leniently, so an id list such as [12,ab3] comes back as strings too.
     */
    fun <T> turnToList(json: String?, clazz: Class<T>): MutableList<T>? {
        if (json.isNullOrEmpty()) return null
        return try {
            // getParameterized builds ArrayList<clazz> at run time, since T is erased and Gson
            // needs the element type.
            Gson().fromJson<MutableList<T>>(json, TypeToken.getParameterized(ArrayList::class.java, clazz).type)
        } catch (e: Exception) {
            // Bad JSON is printed and gives null, the same result as empty input.
            e.printStackTrace()
            null
        }
    }
}
