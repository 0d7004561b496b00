package com.cn.weldatix

import android.Manifest
import android.app.Activity
import android.os.Environment
import android.view.View

import androidx.appcompat.app.AppCompatActivity

import com.tplink.smbcloudbizcommon.PermissionsUtils
import com.tplink.smbcloudbizcommon.TPTransformUtil
import com.tplink.smbcloudbizcommon.dialog.TipsDialog
import com.tplink.smbcloudsdk.SMBCloudSDKContext
import com.tplink.smbcloudsdk.util.SMBCloudSDKCommonUtils

import java.io.File

/**
 * Creates DCIM/app_name on external storage and an empty file named by the current milliseconds
 * plus postFix. Two calls in the same millisecond with the same postFix return the same path.
 */
fun generateFilePath(postFix:String): String {
    val fileDir = SMBCloudSDKContext.getContext().run{ Environment.getExternalStorageDirectory().absolutePath + File.separator + Environment.DIRECTORY_DCIM + File.separator + getString(R.string.app_name)}
    SMBCloudSDKCommonUtils.createDir(fileDir)
    val fileName = System.currentTimeMillis().toString() + postFix
    SMBCloudSDKCommonUtils.createFileIfNotExist(fileDir, fileName)
    return fileDir + File.separator + fileName
}

/**
 * time is in seconds and hours do not wrap at 24, e.g. 3725 gives "01:02:05" and 90000 gives
 * "25:00:00".
 */
fun formatTimeToString(time: Long): String {
    val hour = (time / 3600).toInt()
    val minute = (time % 3600 / 60).toInt()
    val second = (time % 60).toInt()
    return String.format("%02d:%02d:%02d", hour, minute, second)
}

/**
 * A null receiver is ignored. Disabled views are drawn at half opacity.
 */
fun View?.isViewEnable(enable: Boolean){
    if (enable){
        this?.isEnabled = true
        this?.alpha = 1f
    }else{
        this?.isEnabled = false
        this?.alpha = 0.5f
    }
}

fun AppCompatActivity.requestStoragePermission(callback: (isGranted: Boolean) -> Unit){
    val permissions =arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE)
    // If permission is already held, callback runs synchronously before this returns.
    when(PermissionsUtils.hasPermissions(this,permissions)){
        true -> {
            callback(true)
        }
        false -> {
            PermissionsUtils.requestPermission(this, object : PermissionsUtils.PermissionListener {
                override fun onPermissionGranted(permissions: MutableList<String>?) {
                    // On grant only a notice dialog is shown. callback fires only when permission
                    // was already held or is denied.
                    TipsDialog.newInstance("存储权限已授予，您可以开始将截图/录像的资源保存到手机系统相册中",
                        "",false,false)
                        .addButton(2,"好的")
                        .setOnClickListener { _, tipsDialog -> tipsDialog.dismiss() }
                        .show(supportFragmentManager)
                }

                override fun onPermissionDenied(permissions: MutableList<String>?, hasAlwaysDenied: Boolean) {
                    callback(false)
                }
            }, Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE)
        }
    }
}

fun Activity.requestAudioPermission(callback:(isGranted: Boolean) -> Unit){
    val permissions = arrayOf(Manifest.permission.RECORD_AUDIO)
    // Unlike the storage request, callback runs on grant and on denial, and synchronously when
    // already held.
    if (PermissionsUtils.hasPermissions(this,permissions)){
        callback(true)
    }else{
        PermissionsUtils.requestPermission(this, object : PermissionsUtils.PermissionListener {
            override fun onPermissionGranted(permissions: MutableList<String>?) {
                callback(true)
            }

            override fun onPermissionDenied(permissions: MutableList<String>?, hasAlwaysDenied: Boolean) {
                callback(false)
            }
        }, Manifest.permission.RECORD_AUDIO)
    }
}
/**
 * UTC时间戳(毫秒)转东八区时间字符串(精确到秒)，并将"周"替换为"星期"
 */
fun getTimeStringFromUTCLong(playTime: Long): String {
    val timeLongSdf = TPTransformUtil.getSimpleDateFormatInGMT8("yyyy-MM-dd E HH:mm:ss")
    return TPTransformUtil.getTimeStringFromUTCLong(timeLongSdf, playTime).replace("周","星期")
}
