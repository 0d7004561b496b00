/*
 * Immutable record of saved login data; the UserInfoBean functions store it encrypted under its
 * own key.
 */
package com.cn.weldatix.bean

class PrivateUserInfoBean (
    val lastLoginTime: Long = 0,
    val userName: String = "",
    val password: String = "",
    val host: String = "",
    val port: Int = 8888,
    val token: String = "",
    val isSupportV2: Boolean = false,
    val authkey: String = "",
    val authType: String = ""
)
