/* Stand-in for the camera SDK's storage: one SharedPreferences file of the app. */
package com.tplink.smbcloudsdk.util

import android.content.Context
import com.tplink.smbcloudsdk.SMBCloudSDKContext

object SMBCloudSDKStorageUtil {
    private val preferences
        get() = SMBCloudSDKContext.getContext().getSharedPreferences("smbcloud_sdk", Context.MODE_PRIVATE)

    fun getString(key: String, defaultValue: String?): String? = preferences.getString(key, defaultValue)

    fun putString(key: String, value: String?) {
        preferences.edit().putString(key, value).apply()
    }
}
