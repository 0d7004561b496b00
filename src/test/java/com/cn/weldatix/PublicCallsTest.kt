/*
 * Covers the top-level helpers: time formatting, view enabling, file path generation, permission
 * checks, the fallbacks for user info and auto-login, and storage kept per selected server. setUp
 * initialises SMBCloudSDKContext with the test application before every test.
 */
package com.cn.weldatix

import android.Manifest
import android.view.View
import com.cn.weldatix.bean.getSPAutoLoginType
import com.cn.weldatix.bean.getSPPrivateUserInfo
import com.cn.weldatix.manager.PermissionManger
import com.cn.weldatix.utils.FileUtils
import com.cn.weldatix.utils.getSPDeviceInfoID
import com.cn.weldatix.utils.getSPDeviceInfoName
import com.cn.weldatix.utils.getSPSelectProjectId
import com.cn.weldatix.utils.updateSPDeviceInfoID
import com.cn.weldatix.utils.updateSPDeviceInfoName
import com.cn.weldatix.utils.updateSPSelectProjectId
import com.tplink.smbcloudsdk.SMBCloudSDKContext
import com.tplink.smbcloudsdk.bean.SelectServer
import com.tplink.smbcloudsdk.util.SMBCloudSDKStorageUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class PublicCallsTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        SMBCloudSDKContext.init(app)
    }

    @Test
    fun formatsTimesAndEnablesViews() {
        // 90065 s is 25 × 3600 + 60 + 5, so the result shows hours past 24 without wrapping.
        assertEquals("25:01:05", formatTimeToString(90065))
        // The expected text for epoch 0, Thursday at 08:00, assumes a UTC+8 time zone.
        assertEquals("1970-01-01 星期四 08:00:00", getTimeStringFromUTCLong(0))
        val view = View(app)
        view.isViewEnable(false)
        assertFalse(view.isEnabled)
        // Disabling a view also sets its alpha to 0.5; enabling it sets alpha back to 1.
        assertEquals(0.5f, view.alpha)
        view.isViewEnable(true)
        assertTrue(view.isEnabled)
        assertEquals(1f, view.alpha)
        (null as View?).isViewEnable(false)
    }

    @Test
    fun generatesFileAndChecksPermissions() {
        val file = File(FileUtils.generateFilePath(".txt"))
        // The file is actually created, not just named, in the app's external files directory.
        assertTrue(file.exists() && file.parentFile == app.getExternalFilesDir(null) && file.name.endsWith(".txt"))
        val storage = arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE)
        // A permission counts as held only after the shadow application grants it.
        assertFalse(PermissionManger.hasPermissions(app, storage))
        shadowOf(app).grantPermissions(*storage)
        assertTrue(PermissionManger.hasPermissions(app, storage))
    }

    @Test
    fun userInfoFallsBackToDefaults() {
        assertEquals("", getSPPrivateUserInfo().userName)
        // A plain JSON value that is not encrypted is rejected, and the default empty user comes
        // back.
        SMBCloudSDKStorageUtil.putString("sp_key_private_user_info", "{\"userName\":\"plain\"}")
        assertEquals("", getSPPrivateUserInfo().userName)
        // An auto-login value that is not one of the known names reads as INVALID.
        SMBCloudSDKStorageUtil.putString("sp_key_auto_login", "OTHER")
        assertEquals(SelectServer.INVALID, getSPAutoLoginType())
    }

    @Test
    fun storageKeepsServersApart() {
        // Values are kept per selected server. The private server's project id reads empty even
        // though the public server's was set.
        SMBCloudSDKContext.selectServer = SelectServer.PUBLIC
        updateSPDeviceInfoID("pub-cam")
        updateSPDeviceInfoName("公有")
        updateSPSelectProjectId("pub-project")
        SMBCloudSDKContext.selectServer = SelectServer.PRIVATE
        updateSPDeviceInfoID("pri-cam")
        updateSPDeviceInfoName("私有")
        assertEquals("pri-cam", getSPDeviceInfoID())
        assertEquals("私有", getSPDeviceInfoName())
        assertEquals("", getSPSelectProjectId())
        SMBCloudSDKContext.selectServer = SelectServer.PUBLIC
        assertEquals("pub-cam", getSPDeviceInfoID())
        assertEquals("公有", getSPDeviceInfoName())
        assertEquals("pub-project", getSPSelectProjectId())
        // Returns selectServer to INVALID, so later tests do not start with PUBLIC selected.
        SMBCloudSDKContext.selectServer = SelectServer.INVALID
    }
}
