/*
 * Makes sure an empty file exists in the app's external files directory, named by the current
 * millisecond time plus a suffix, and returns its full path.
 */
package com.cn.weldatix.utils

import com.tplink.smbcloudsdk.SMBCloudSDKContext
import com.tplink.smbcloudsdk.util.SMBCloudSDKCommonUtils
import java.io.File

object FileUtils {
    fun generateFilePath(postFix: String): String {
        val fileDir = SMBCloudSDKContext.getContext()?.getExternalFilesDir(null)?.absolutePath
        SMBCloudSDKCommonUtils.createDir(fileDir)
        // Two calls within one millisecond with the same suffix get the same name, such as
        // 1234.txt.
        val targetFileName = System.currentTimeMillis().toString() + postFix
        SMBCloudSDKCommonUtils.createFileIfNotExist(fileDir, targetFileName)
        return fileDir + File.separator + targetFileName
    }
}
