/* Stand-in for the camera SDK's JSON helpers, on Gson; unreadable JSON gives null. */
package com.tplink.smbcloudbizcommon

import com.google.gson.Gson
import com.google.gson.JsonParseException

object TPUtils {
    private val gson = Gson()

    fun toJson(value: Any?): String? = gson.toJson(value)

    fun <T> fromJson(json: String?, clazz: Class<T>): T? = try {
        gson.fromJson(json, clazz)
    } catch (e: JsonParseException) {
        null
    }
}
