/* Stand-in for the camera SDK's screen helper. */
package com.tplink.smbcloudbizcommon

import android.content.Context

object TPScreenUtil {
    fun getStatusBarHeight(context: Context): Int {
        val id = context.resources.getIdentifier("status_bar_height", "dimen", "android")
        return if (id > 0) context.resources.getDimensionPixelSize(id) else 0
    }
}
