/*
 * Immutable login record with a default for every field, saved and read through
 * getSPPublicUserInfo and updateSPPublicUserInfo.
 */
package com.cn.weldatix.bean

class PublicUserInfoBean(
    val lastLoginTime: Long = 0,
    val userName: String = "",
    val isSubAccount: Boolean = false,
    val password: String = "",
    val token: String = "",
    val bizToken: String = "",
    val stunUrl: String = ""
)
