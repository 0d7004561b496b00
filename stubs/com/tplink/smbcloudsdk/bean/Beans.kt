/* Stand-in for the camera SDK's small beans and listener types that the callers name. */
package com.tplink.smbcloudsdk.bean

enum class SelectServer { PUBLIC, PRIVATE, INVALID }

enum class NetworkType { WIFI, MOBILE, NONE }

interface TokenExpiredHandler {
    fun onTokenExpired()
}

interface CloudLoginListener {
    fun onNewAccountLogin(isPublic: Boolean)
    fun onLastAccountLoginOut(isPublic: Boolean)
    fun onNetworkChanged(type: NetworkType)
}

class PrivateLoginResponse(
    val errorCode: Int,
    val token: String = "",
    val isSupportV2: Boolean = false,
    val authKey: String = "",
    val authType: String = ""
)
