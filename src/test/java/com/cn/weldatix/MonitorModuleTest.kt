/*
 * Checks MonitorModule's sign-in and sign-out through their JS callbacks and what they leave in
 * SMBCloudSDKStorageUtil. Each test builds a page, binds a new module to a UniSDKInstance and
 * starts the SDK, so the init toast is the latest one when a test begins. login() and logout()
 * return the callback's code through codeOf, and 0 counts as success.
 */
package com.cn.weldatix

import androidx.appcompat.app.AppCompatActivity
import com.alibaba.fastjson.JSONObject
import com.cn.weldatix.bean.getSPAutoLoginType
import com.cn.weldatix.bean.getSPPrivateUserInfo
import com.tplink.smbcloudsdk.bean.SelectServer
import com.tplink.smbcloudsdk.util.SMBCloudSDKCommonUtils
import com.tplink.smbcloudsdk.util.SMBCloudSDKStorageUtil
import io.dcloud.feature.uniapp.UniSDKInstance
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class MonitorModuleTest {
    private val page = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
    private val module = MonitorModule().apply {
        mUniSDKInstance = UniSDKInstance(page)
        initSMBCloudSDK()
    }

    /**
     * The defaults are the account the tests treat as valid. Overriding a single argument gives a
     * failing login.
     */
    private fun login(password: String = "admin123", host: String = "localhost"): Int {
        val options = JSONObject(mapOf("userName" to "admin", "password" to password, "serverAddress" to host, "port" to 8888))
        return codeOf { module.cloudLoginIn(options, it) }
    }

    private fun logout(): Int = codeOf { module.cloudLoginOut(it) }

    @Test
    fun initToastsAndExpiredTokenResetsAutoLogin() {
        assertEquals("初始化完成", ShadowToast.getTextOfLatestToast())
        assertEquals(0, login())
        // 2 × 86400 s is 48 hours of main-thread time. After that the session is expected to be
        // stale: logout must fail, and the auto-login type must fall back to INVALID.
        idle(2 * 86400)
        assertNotEquals(0, logout())
        assertEquals(SelectServer.INVALID, getSPAutoLoginType())
    }

    @Test
    fun loginStoresEncryptedUserInfoAndLogoutResets() {
        // Seeds an earlier user, encrypted the way the reader expects, so the test can show that
        // the login below replaces it.
        SMBCloudSDKStorageUtil.putString("sp_key_private_user_info", SMBCloudSDKCommonUtils.desEncryptWithUUID("{\"userName\":\"old\"}"))
        assertEquals("old", getSPPrivateUserInfo().userName)
        assertEquals(0, login())
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast())
        val stored = getSPPrivateUserInfo()
        assertEquals("admin" to "localhost", stored.userName to stored.host)
        assertFalse(stored.token.isEmpty() || stored.authkey.isEmpty())
        // The value written by login must not contain the user name in clear text.
        // desDecryptWithUUID, the cipher used for the seed, must also fail to read it, giving an
        // empty result.
        val sealed = SMBCloudSDKStorageUtil.getString("sp_key_private_user_info", "")!!
        assertFalse(sealed.contains("admin"))
        assertEquals("", SMBCloudSDKCommonUtils.desDecryptWithUUID(sealed))
        assertEquals(SelectServer.PRIVATE, getSPAutoLoginType())
        assertEquals(0, logout())
        assertEquals("退出登录成功", ShadowToast.getTextOfLatestToast())
        assertEquals(SelectServer.INVALID, getSPAutoLoginType())
    }

    @Test
    fun wrongPasswordOrServerStoresNothing() {
        val wrongPassword = login(password = "wrong")
        val unknownServer = login(host = "nowhere")
        assertNotEquals(0, wrongPassword)
        assertNotEquals(0, unknownServer)
        // The two failures must report different codes, so a caller can tell a bad password from
        // an unknown server.
        assertNotEquals(wrongPassword, unknownServer)
        assertEquals("", getSPPrivateUserInfo().userName)
        assertEquals(SelectServer.INVALID, getSPAutoLoginType())
    }
}
