/*
 * Stand-in for the camera SDK's permission request: asks the system, and CommonBaseActivity hands the
 * user's answer back to the listener.
 */
package com.tplink.smbcloudbizcommon

import android.app.Activity
import android.content.pm.PackageManager

object PermissionsUtils {
    interface PermissionListener {
        fun onPermissionGranted(permissions: MutableList<String>?)
        fun onPermissionDenied(permissions: MutableList<String>?, hasAlwaysDenied: Boolean)
    }

    private val listeners = HashMap<Int, PermissionListener>()
    private var nextRequestCode = 0

    fun requestPermission(activity: Activity, listener: PermissionListener, vararg permissions: String) {
        val requestCode = 0x5000 + nextRequestCode++ % 0x1000
        listeners[requestCode] = listener
        activity.requestPermissions(permissions, requestCode)
    }

    fun onRequestPermissionsResult(activity: Activity, requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        val listener = listeners.remove(requestCode) ?: return
        val denied = permissions.filterIndexed { i, _ -> grantResults.getOrNull(i) != PackageManager.PERMISSION_GRANTED }
        // Empty results mean the request was interrupted: that counts as a denial.
        if (grantResults.isNotEmpty() && denied.isEmpty()) {
            listener.onPermissionGranted(permissions.toMutableList())
        } else {
            listener.onPermissionDenied(denied.toMutableList(), denied.none { activity.shouldShowRequestPermissionRationale(it) })
        }
    }
}
