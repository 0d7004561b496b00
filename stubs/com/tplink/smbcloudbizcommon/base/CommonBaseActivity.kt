/*
 * Stand-in for the camera SDK's base screen: applies the bar colours, the status bar's font and
 * whether content fits the system windows; toasts, a loading dialog, and permission answers.
 */
package com.tplink.smbcloudbizcommon.base

import android.app.ProgressDialog
import android.content.res.Configuration
import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.tplink.smbcloudbizcommon.PermissionsUtils

@Suppress("DEPRECATION")
open class CommonBaseActivity : AppCompatActivity() {
    private var loadingDialog: ProgressDialog? = null

    open fun statusBarColor(): Int = android.R.color.black

    open fun navigationBarColor(): Int = android.R.color.black

    open fun needDarkFont(): Boolean = false

    open fun isFitSystemWindows(): Boolean = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.statusBarColor = ContextCompat.getColor(this, statusBarColor())
        window.navigationBarColor = ContextCompat.getColor(this, navigationBarColor())
        window.decorView.systemUiVisibility =
            (if (isFitSystemWindows()) 0 else View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE) or
                (if (needDarkFont()) View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR else 0)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        PermissionsUtils.onRequestPermissionsResult(this, requestCode, permissions, grantResults)
    }

    fun showToast(msg: String) = Toast.makeText(this, msg, Toast.LENGTH_SHORT).show()

    fun showLoading(msg: String) {
        loadingDialog = loadingDialog ?: ProgressDialog.show(this, null, msg)
    }

    fun dismissLoading() {
        loadingDialog?.dismiss()
        loadingDialog = null
    }

    fun getTAG(): String = javaClass.simpleName

    fun isLandscape(): Boolean = resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
}
