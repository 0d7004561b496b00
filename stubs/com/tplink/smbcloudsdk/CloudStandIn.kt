/*
 * Stand-in for the private-cloud server and its cameras, which can't be had here. Accounts and cameras
 * come from a JSON file, stubs/cloud.json or the file the system property "smbcloud.file" names, read
 * anew at each request; every answer is computed from that data and the request.
 */
package com.tplink.smbcloudsdk

import android.os.SystemClock
import com.google.gson.Gson
import com.tplink.smbcloudsdk.bean.DeviceInfoBean
import com.tplink.smbcloudsdk.bean.PrivateLoginResponse
import java.io.File
import java.util.UUID

internal object CloudStandIn {
    const val SERVER_NOT_FOUND = -40401
    const val WRONG_ACCOUNT = -40101
    const val NOT_LOGGED_IN = -40102
    const val TOKEN_EXPIRED = -40103
    const val DEVICE_NOT_FOUND = -40601
    const val DEVICE_OFFLINE = -40602
    const val NOT_SUPPORTED = -40603
    const val WRONG_DEVICE_PASSWORD = -40604
    const val NOT_PLAYING = -40605
    const val PTZ_LIMIT = -64304

    val messages = mapOf(
        SERVER_NOT_FOUND to "私有云服务器地址或端口错误",
        WRONG_ACCOUNT to "用户名或密码错误",
        NOT_LOGGED_IN to "未登录",
        TOKEN_EXPIRED to "登录已过期，请重新登录",
        DEVICE_NOT_FOUND to "设备不存在",
        DEVICE_OFFLINE to "设备离线",
        NOT_SUPPORTED to "设备不支持该功能",
        WRONG_DEVICE_PASSWORD to "设备密码错误",
        NOT_PLAYING to "视频未在播放",
        PTZ_LIMIT to "云台已到达极限位置"
    )

    private class Account(
        val host: String = "",
        val port: Int = 0,
        val userName: String = "",
        val password: String = "",
        val tokenLifeSeconds: Long = 0,
        val supportV2: Boolean = false,
        val authType: String = ""
    )

    private class Data(val accounts: List<Account> = emptyList(), val cameras: List<DeviceInfoBean> = emptyList())

    private var token = ""
    private var tokenExpiresAt = 0L

    /** Pan/tilt position and image switch of each camera, kept while the process runs. */
    val ptzPositions = HashMap<String, IntArray>()
    val imageSwitches = HashMap<String, Int>()

    private fun data(): Data =
        Gson().fromJson(File(System.getProperty("smbcloud.file", "stubs/cloud.json")).readText(), Data::class.java)

    fun camera(devId: String): DeviceInfoBean? = data().cameras.firstOrNull { it.devId == devId }

    fun login(host: String, port: Int, userName: String, password: String): PrivateLoginResponse {
        val accounts = data().accounts.filter { it.host == host && it.port == port }
        if (accounts.isEmpty()) return PrivateLoginResponse(SERVER_NOT_FOUND)
        val account = accounts.firstOrNull { it.userName == userName && it.password == password }
            ?: return PrivateLoginResponse(WRONG_ACCOUNT)
        token = UUID.randomUUID().toString()
        tokenExpiresAt = SystemClock.elapsedRealtime() + account.tokenLifeSeconds * 1000
        return PrivateLoginResponse(0, token, account.supportV2, UUID.randomUUID().toString(), account.authType)
    }

    /** 0 while the session's token is valid; an expired token ends the session and is reported. */
    fun session(): Int {
        if (token.isEmpty()) return NOT_LOGGED_IN
        if (SystemClock.elapsedRealtime() >= tokenExpiresAt) {
            token = ""
            SMBCloudSDKContext.onTokenExpired()
            return TOKEN_EXPIRED
        }
        return 0
    }

    fun logout(): Int = session().also { if (it == 0) token = "" }

    /** 0 for a camera that is there and online, else why it can't be reached. */
    fun cameraState(camera: DeviceInfoBean?): Int =
        if (camera == null) DEVICE_NOT_FOUND else if (!camera.isOnline) DEVICE_OFFLINE else 0

    /** The answer of a device request: the session, then the camera's presence and connection. */
    fun deviceRequest(devId: String): Int = session().takeIf { it != 0 } ?: cameraState(camera(devId))
}
