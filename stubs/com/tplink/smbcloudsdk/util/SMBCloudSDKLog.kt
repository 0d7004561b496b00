/* Stand-in for the camera SDK's log switch, which TPLog follows. */
package com.tplink.smbcloudsdk.util

object SMBCloudSDKLog {
    var logEnabled = true
        private set

    fun setEnableLog(enable: Boolean) {
        logEnabled = enable
    }
}
