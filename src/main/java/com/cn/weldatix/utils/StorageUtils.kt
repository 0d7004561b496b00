/*
 * Persists the chosen device id, device name and project id in the SDK's key-value storage,
 * keeping a separate set of keys for the public and private server. Each call checks
 * SMBCloudSDKContext.selectServer when it runs, so a value written under one server is not seen
 * after switching to the other. Ids are encrypted before storing and decrypted on reading; the
 * name is stored as plain text.
 */
package com.cn.weldatix.utils

import com.tplink.smbcloudsdk.SMBCloudSDKContext
import com.tplink.smbcloudsdk.bean.SelectServer
import com.tplink.smbcloudsdk.util.SMBCloudSDKCommonUtils
import com.tplink.smbcloudsdk.util.SMBCloudSDKStorageUtil

/**
 * Public-server keys, kept apart from the private-server keys below so each server keeps its own
 * values.
 */
private val SP_KEY_PUBLIC_PROJECT_ID = "sp_public_project_id"
private val SP_KEY_PUBLIC_DEVICE_INFO_ID = "sp_public_device_info_id"
private val SP_KEY_PUBLIC_DEVICE_INFO_NAME = "sp_public_device_info_name"

private val SP_KEY_PRIVATE_PROJECT_ID = "sp_private_project_id"
private val SP_KEY_PRIVATE_DEVICE_INFO_ID = "sp_private_device_info_id"
private val SP_KEY_PRIVATE_DEVICE_INFO_NAME = "sp_private_device_info_name"

fun getSPDeviceInfoID():String{

    return if (SMBCloudSDKContext.selectServer == SelectServer.PUBLIC){//公有云
        // A missing or null stored value becomes an empty string before it is decrypted.
        val devId = SMBCloudSDKStorageUtil.getString(SP_KEY_PUBLIC_DEVICE_INFO_ID,"") ?: ""
        SMBCloudSDKCommonUtils.desDecryptWithUUID(devId)
    }else{//私有云
        val devId = SMBCloudSDKStorageUtil.getString(SP_KEY_PRIVATE_DEVICE_INFO_ID,"") ?: ""
        SMBCloudSDKCommonUtils.desDecryptWithUUID(devId)
    }
}

fun updateSPDeviceInfoID(devId:String){
    // Encrypts before choosing the key, so both branches store the same encrypted form that
    // getSPDeviceInfoID decrypts.
    val encryDevId = SMBCloudSDKCommonUtils.desEncryptWithUUID(devId)
    // Any selectServer value other than PUBLIC uses the private key.
    if (SMBCloudSDKContext.selectServer == SelectServer.PUBLIC){//公有云
        SMBCloudSDKStorageUtil.putString(SP_KEY_PUBLIC_DEVICE_INFO_ID,encryDevId)
    }else{//私有云
        SMBCloudSDKStorageUtil.putString(SP_KEY_PRIVATE_DEVICE_INFO_ID,encryDevId)
    }
}

fun getSPDeviceInfoName():String{

    return if (SMBCloudSDKContext.selectServer == SelectServer.PUBLIC){//公有云
        // The name is read back as stored, with no decryption, and gives an empty string when
        // unset.
        SMBCloudSDKStorageUtil.getString(SP_KEY_PUBLIC_DEVICE_INFO_NAME,"") ?: ""

    }else{//私有云
        SMBCloudSDKStorageUtil.getString(SP_KEY_PRIVATE_DEVICE_INFO_NAME,"") ?: ""
    }
}

fun updateSPDeviceInfoName(devName:String){
    if (SMBCloudSDKContext.selectServer == SelectServer.PUBLIC){//公有云
        SMBCloudSDKStorageUtil.putString(SP_KEY_PUBLIC_DEVICE_INFO_NAME,devName)
    }else{//私有云
        SMBCloudSDKStorageUtil.putString(SP_KEY_PRIVATE_DEVICE_INFO_NAME,devName)
    }
}

/**
 * 获取上次用户手动选择的项目id
 */
fun getSPSelectProjectId(): String{

    return if (SMBCloudSDKContext.selectServer == SelectServer.PUBLIC){//公有云
        val projectId = SMBCloudSDKStorageUtil.getString(SP_KEY_PUBLIC_PROJECT_ID,"") ?: ""
        SMBCloudSDKCommonUtils.desDecryptWithUUID(projectId)
    }else{//私有云
        val projectId = SMBCloudSDKStorageUtil.getString(SP_KEY_PRIVATE_PROJECT_ID,"") ?: ""
        SMBCloudSDKCommonUtils.desDecryptWithUUID(projectId)
    }

}

fun updateSPSelectProjectId(projectId:String){

    // Pairs with getSPSelectProjectId, which reads back only under the same server selection.
    val encryProjectId = SMBCloudSDKCommonUtils.desEncryptWithUUID(projectId)
    if (SMBCloudSDKContext.selectServer == SelectServer.PUBLIC){//公有云
        SMBCloudSDKStorageUtil.putString(SP_KEY_PUBLIC_PROJECT_ID,encryProjectId)
    }else{//私有云
        SMBCloudSDKStorageUtil.putString(SP_KEY_PRIVATE_PROJECT_ID,encryProjectId)
    }
}
