/* Stand-in for the camera SDK's constants: the texts of snapshot and record results. */
package com.tplink.smbcloudsdk

object SMBCloudSDKConstants {
    fun getSnapshotFinishReason(errorCode: Int): String =
        "抓图失败：" + SMBCloudSDKContext.getErrorCodeMessage(errorCode)

    fun getRecordFinishReason(errorCode: Int): String =
        "录像失败：" + SMBCloudSDKContext.getErrorCodeMessage(errorCode)
}
