/*
 * Persists the public and private login records and the auto-login choice in the SDK's key-value
 * storage. A record is written as JSON sealed by encryptUserInfo. A read decrypts it, parses it,
 * and falls back to a default record when parsing yields null. userInfoKey creates the Keystore
 * key on first use and reuses it after that.
 */
package com.cn.weldatix.bean

import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties
import android.util.Base64
import com.tplink.smbcloudbizcommon.TPUtils
import com.tplink.smbcloudsdk.bean.SelectServer
import com.tplink.smbcloudsdk.util.SMBCloudSDKCommonUtils
import com.tplink.smbcloudsdk.util.SMBCloudSDKStorageUtil
import java.security.KeyStore
import javax.crypto.Cipher
import javax.crypto.KeyGenerator
import javax.crypto.SecretKey
import javax.crypto.spec.GCMParameterSpec

private const val SP_KEY_PUBLIC_USER_INFO = "sp_key_public_user_info"
private const val SP_KEY_PRIVATE_USER_INFO = "sp_key_private_user_info"
private const val SP_KEY_AUTO_LOGIN = "sp_key_auto_login"
private const val ANDROID_KEY_STORE = "AndroidKeyStore"
private const val KEY_ALIAS_USER_INFO = "key_alias_user_info"
private const val USER_INFO_CIPHER = "AES/GCM/NoPadding"
/**
 * IV length that encryptUserInfo prepends and decryptUserInfo splits off again.
 */
private const val GCM_IV_SIZE = 12

/**
 * The user info holds passwords and tokens, so it is sealed with AES-GCM under a key that the Android
 * Keystore keeps; the stored text is Base64 of the IV and the ciphertext.
 */
private fun userInfoKey(): SecretKey =
    KeyStore.getInstance(ANDROID_KEY_STORE).apply { load(null) }.getKey(KEY_ALIAS_USER_INFO, null) as SecretKey?
        ?: KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, ANDROID_KEY_STORE).run {
            // Randomized encryption stays required, so the Keystore picks each IV and
            // encryptUserInfo has to read it back from the cipher.
            init(KeyGenParameterSpec.Builder(KEY_ALIAS_USER_INFO, KeyProperties.PURPOSE_ENCRYPT or KeyProperties.PURPOSE_DECRYPT)
                .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
                .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
                .build())
            generateKey()
        }

private fun encryptUserInfo(json: String): String {
    val cipher = Cipher.getInstance(USER_INFO_CIPHER).apply { init(Cipher.ENCRYPT_MODE, userInfoKey()) }
    // The stored bytes are the IV, the ciphertext, then the 16-byte tag: "{}" gives 12 + 2 + 16 =
    // 30 bytes, or 40 Base64 characters.
    return Base64.encodeToString(cipher.iv + cipher.doFinal(json.toByteArray()), Base64.NO_WRAP)
}

/** Info saved before in the SDK's DES form still reads; the next update seals it with AES. */
private fun decryptUserInfo(text: String): String = try {
    val bytes = Base64.decode(text, Base64.NO_WRAP)
    val cipher = Cipher.getInstance(USER_INFO_CIPHER)
    // The 128-bit tag matches what encryption appends, and the IV is the first GCM_IV_SIZE bytes.
    cipher.init(Cipher.DECRYPT_MODE, userInfoKey(), GCMParameterSpec(128, bytes, 0, GCM_IV_SIZE))
    String(cipher.doFinal(bytes, GCM_IV_SIZE, bytes.size - GCM_IV_SIZE))
} catch (e: Exception) {
    // Bad Base64, input shorter than the IV, or a failed tag check all fall through to the older
    // DES path on the raw text.
    SMBCloudSDKCommonUtils.desDecryptWithUUID(text)
}

fun getSPPublicUserInfo(): PublicUserInfoBean {
    // This is built on every call, so a missing entry decrypts on the AES path and parses to a
    // default record.
    val defaultJson = encryptUserInfo("{}")
    val userInfoBeanStr = SMBCloudSDKStorageUtil.getString(
        SP_KEY_PUBLIC_USER_INFO,
        defaultJson
    ) ?: defaultJson
    return (TPUtils.fromJson(
        decryptUserInfo(userInfoBeanStr),
        PublicUserInfoBean::class.java) ?: PublicUserInfoBean())
}

fun updateSPPublicUserInfo(userInfoBean: PublicUserInfoBean?) {
    // A null bean is saved as a default record, and a null JSON result encrypts an empty string
    // instead.
    val userInfoBeanStr = TPUtils.toJson(userInfoBean ?: PublicUserInfoBean()) ?: ""
    SMBCloudSDKStorageUtil.putString(SP_KEY_PUBLIC_USER_INFO,
        encryptUserInfo(userInfoBeanStr)
    )
}

fun getSPPrivateUserInfo(): PrivateUserInfoBean {
    val defaultJson = encryptUserInfo("{}")
    val userInfoBeanStr = SMBCloudSDKStorageUtil.getString(
        SP_KEY_PRIVATE_USER_INFO,
        defaultJson
    ) ?: defaultJson
    return (TPUtils.fromJson(
        decryptUserInfo(userInfoBeanStr),
        PrivateUserInfoBean::class.java) ?: PrivateUserInfoBean())
}

fun updateSPPrivateUserInfo(userInfoBean: PrivateUserInfoBean?) {
    val userInfoBeanStr = TPUtils.toJson(userInfoBean ?: PrivateUserInfoBean()) ?: ""
    SMBCloudSDKStorageUtil.putString(SP_KEY_PRIVATE_USER_INFO,
        encryptUserInfo(userInfoBeanStr)
    )
}
fun getSPAutoLoginType(): SelectServer{
    // A missing entry reads as ""; any name other than PUBLIC or PRIVATE gives INVALID.
    return when(SMBCloudSDKStorageUtil.getString(SP_KEY_AUTO_LOGIN, "")){
        SelectServer.PUBLIC.name -> SelectServer.PUBLIC
        SelectServer.PRIVATE.name -> SelectServer.PRIVATE
        else -> SelectServer.INVALID
    }
}
/**
 * Stores the plain enum name, unencrypted, which getSPAutoLoginType matches on.
 */
fun setSPAutoLoginType(selectServer: SelectServer){
    SMBCloudSDKStorageUtil.putString(SP_KEY_AUTO_LOGIN,selectServer.name)
}
