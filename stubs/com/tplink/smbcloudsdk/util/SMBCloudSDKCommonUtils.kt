/*
 * Stand-in for the camera SDK's common utilities: DES with a key made from a per-install UUID (kept in
 * the SDK's storage), Base64 text; files; screen orientation.
 */
package com.tplink.smbcloudsdk.util

import android.content.res.Configuration
import android.util.Base64
import com.tplink.smbcloudsdk.SMBCloudSDKContext
import java.io.File
import java.util.UUID
import javax.crypto.Cipher
import javax.crypto.SecretKeyFactory
import javax.crypto.spec.DESKeySpec

object SMBCloudSDKCommonUtils {
    private const val KEY_INSTALL_UUID = "sp_key_install_uuid"

    private fun cipher(mode: Int): Cipher {
        val uuid = SMBCloudSDKStorageUtil.getString(KEY_INSTALL_UUID, null)
            ?: UUID.randomUUID().toString().also { SMBCloudSDKStorageUtil.putString(KEY_INSTALL_UUID, it) }
        val key = SecretKeyFactory.getInstance("DES").generateSecret(DESKeySpec(uuid.toByteArray()))
        return Cipher.getInstance("DES/ECB/PKCS5Padding").apply { init(mode, key) }
    }

    fun desEncryptWithUUID(text: String): String =
        Base64.encodeToString(cipher(Cipher.ENCRYPT_MODE).doFinal(text.toByteArray()), Base64.NO_WRAP)

    /** "" and text that this install did not encrypt give "". */
    fun desDecryptWithUUID(text: String): String = try {
        String(cipher(Cipher.DECRYPT_MODE).doFinal(Base64.decode(text, Base64.NO_WRAP)))
    } catch (e: Exception) {
        ""
    }

    fun createDir(path: String?) {
        path?.let { File(it).mkdirs() }
    }

    fun createFileIfNotExist(dir: String?, fileName: String) {
        File(dir, fileName).createNewFile()
    }

    fun isLandscape(): Boolean =
        SMBCloudSDKContext.getContext().resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
}
