package com.cn.weldatix.bean

import com.tplink.smbcloudbizcommon.TPUtils
import com.tplink.smbcloudsdk.bean.SelectServer
import com.tplink.smbcloudsdk.util.SMBCloudSDKCommonUtils
import com.tplink.smbcloudsdk.util.SMBCloudSDKStorageUtil

/**
 * Storage keys. Renaming one orphans data already saved under the old key.
 */
private const val SP_KEY_PUBLIC_USER_INFO = "sp_key_public_user_info"
private const val SP_KEY_PRIVATE_USER_INFO = "sp_key_private_user_info"
private const val SP_KEY_AUTO_LOGIN = "sp_key_auto_login"
fun getSPPublicUserInfo(): PublicUserInfoBean {
    // The default is encrypted too, so the decrypt below handles stored and missing values alike.
    // "{}" yields a bean of defaults.
    val defaultJson = SMBCloudSDKCommonUtils.desEncryptWithUUID("{}")
    val userInfoBeanStr = SMBCloudSDKStorageUtil.getString(
        SP_KEY_PUBLIC_USER_INFO,
        defaultJson
    ) ?: defaultJson
    // Unparseable JSON falls back to a default bean, never null.
    return (TPUtils.fromJson(
        SMBCloudSDKCommonUtils.desDecryptWithUUID(userInfoBeanStr),
        PublicUserInfoBean::class.java) ?: PublicUserInfoBean())
}

fun updateSPPublicUserInfo(userInfoBean: PublicUserInfoBean?) {
    // Null input overwrites the stored info with defaults.
    val userInfoBeanStr = TPUtils.toJson(userInfoBean ?: PublicUserInfoBean()) ?: ""
    SMBCloudSDKStorageUtil.putString(SP_KEY_PUBLIC_USER_INFO,
        SMBCloudSDKCommonUtils.desEncryptWithUUID(userInfoBeanStr)
    )
}

fun getSPPrivateUserInfo(): PrivateUserInfoBean {
    val defaultJson = SMBCloudSDKCommonUtils.desEncryptWithUUID("{}")
    val userInfoBeanStr = SMBCloudSDKStorageUtil.getString(
        SP_KEY_PRIVATE_USER_INFO,
        defaultJson
    ) ?: defaultJson
    return (TPUtils.fromJson(
        SMBCloudSDKCommonUtils.desDecryptWithUUID(userInfoBeanStr),
        PrivateUserInfoBean::class.java) ?: PrivateUserInfoBean())
}

fun updateSPPrivateUserInfo(userInfoBean: PrivateUserInfoBean?) {
    val userInfoBeanStr = TPUtils.toJson(userInfoBean ?: PrivateUserInfoBean()) ?: ""
    SMBCloudSDKStorageUtil.putString(SP_KEY_PRIVATE_USER_INFO,
        SMBCloudSDKCommonUtils.desEncryptWithUUID(userInfoBeanStr)
    )
}
fun getSPAutoLoginType(): SelectServer{
    // Matched by enum name, so renaming a constant drops saved choices. Missing or unknown values
    // give INVALID.
    return when(SMBCloudSDKStorageUtil.getString(SP_KEY_AUTO_LOGIN, "")){
        SelectServer.PUBLIC.name -> SelectServer.PUBLIC
        SelectServer.PRIVATE.name -> SelectServer.PRIVATE
        else -> SelectServer.INVALID
    }
}
fun setSPAutoLoginType(selectServer: SelectServer){
    SMBCloudSDKStorageUtil.putString(SP_KEY_AUTO_LOGIN,selectServer.name)
}
