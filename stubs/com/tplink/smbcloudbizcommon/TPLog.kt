/* Stand-in for the camera SDK's log: android.util.Log while the SDK's log is enabled. */
package com.tplink.smbcloudbizcommon

import android.util.Log
import com.tplink.smbcloudsdk.util.SMBCloudSDKLog

object TPLog {
    fun d(tag: String, msg: String) {
        if (SMBCloudSDKLog.logEnabled) Log.d(tag, msg)
    }
}
