/*
 * Reports whether the app already holds every permission in the given array, checking each one
 * through ContextCompat.
 */
package com.cn.weldatix.manager

import android.content.Context
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat

/**
 * 权限管理
 */
object PermissionManger {
    /**
     * 是否有全部的访问权限
     */
    fun hasPermissions(context: Context, permissions: Array<String>): Boolean {
        // An empty array yields true, and checking stops at the first permission not granted.
        return permissions.all {
            ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED
        }
    }
}
