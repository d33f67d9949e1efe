/*
 * Parses JSON text into an instance of the given class with one shared Gson.
 */
package com.ixvovex.aichitutu.util

import com.google.gson.Gson

object GsonUtil {
    private val gson = Gson()

    fun <T> GsonToBean(gsonString: String, cls: Class<out T>): T? {
        return gson.fromJson(gsonString, cls)
    }
}
