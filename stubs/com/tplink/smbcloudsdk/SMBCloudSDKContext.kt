/*
 * Stand-in for the camera cloud SDK's entry point. Its local parts (context, settings, coroutine scopes,
 * network listener, login state) work for real; the server and cameras it asks are CloudStandIn.
 */
package com.tplink.smbcloudsdk

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import com.tplink.smbcloudsdk.bean.CloudLoginListener
import com.tplink.smbcloudsdk.bean.DeviceInfoBean
import com.tplink.smbcloudsdk.bean.IPTZMotorManager
import com.tplink.smbcloudsdk.bean.NetworkType
import com.tplink.smbcloudsdk.bean.PrivateLoginResponse
import com.tplink.smbcloudsdk.bean.SelectServer
import com.tplink.smbcloudsdk.bean.TokenExpiredHandler
import com.tplink.smbcloudsdk.manager.PTZMotorManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

object SMBCloudSDKContext {
    const val tag = "SMBCloudSDK"

    private lateinit var context: Context
    private var tokenExpiredHandler: TokenExpiredHandler? = null
    private var cloudLoginListener: CloudLoginListener? = null
    private var dataBaseEnabled = false
    private var deviceCoverEnabled = false
    var selectServer = SelectServer.INVALID

    fun init(context: Context) {
        this.context = context.applicationContext
    }

    fun getContext(): Context = context

    fun setEnableDataBase(enable: Boolean) {
        dataBaseEnabled = enable
    }

    fun setEnableDeviceCover(enable: Boolean) {
        deviceCoverEnabled = enable
    }

    fun setTokenExpiredHandler(handler: TokenExpiredHandler) {
        tokenExpiredHandler = handler
    }

    fun setCloudLoginListener(listener: CloudLoginListener) {
        cloudLoginListener = listener
    }

    internal fun onTokenExpired() {
        tokenExpiredHandler?.onTokenExpired()
    }

    fun registerNetworkChangeReceiverAfterPrivacy() {
        context.getSystemService(ConnectivityManager::class.java)
            .registerDefaultNetworkCallback(object : ConnectivityManager.NetworkCallback() {
                override fun onCapabilitiesChanged(network: Network, capabilities: NetworkCapabilities) {
                    cloudLoginListener?.onNetworkChanged(
                        if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) NetworkType.WIFI
                        else NetworkType.MOBILE
                    )
                }

                override fun onLost(network: Network) {
                    cloudLoginListener?.onNetworkChanged(NetworkType.NONE)
                }
            })
    }

    /** A main-thread scope that is cancelled when the owner is destroyed. */
    fun getLifecycleScope(owner: LifecycleOwner): CoroutineScope = getNewMainScope().also { scope ->
        owner.lifecycle.addObserver(object : LifecycleEventObserver {
            override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
                if (event == Lifecycle.Event.ON_DESTROY) scope.cancel()
            }
        })
    }

    fun getNewMainScope(): CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    fun isRequestSuccess(errorCode: Int): Boolean = errorCode == 0

    fun getErrorCodeMessage(errorCode: Int): String = CloudStandIn.messages[errorCode] ?: "未知错误($errorCode)"

    fun cloudReqPrivateLogin(
        scope: CoroutineScope,
        host: String,
        port: Int,
        userName: String,
        password: String,
        callback: (PrivateLoginResponse) -> Unit
    ) {
        scope.launch {
            val response = CloudStandIn.login(host, port, userName, password)
            if (isRequestSuccess(response.errorCode)) {
                selectServer = SelectServer.PRIVATE
                cloudLoginListener?.onNewAccountLogin(false)
            }
            callback(response)
        }
    }

    fun cloudReqLogout(scope: CoroutineScope, callback: (Int) -> Unit) {
        scope.launch {
            val errorCode = CloudStandIn.logout()
            if (isRequestSuccess(errorCode)) {
                selectServer = SelectServer.INVALID
                cloudLoginListener?.onLastAccountLoginOut(false)
            }
            callback(errorCode)
        }
    }

    fun devGetDeviceInfoBean(deviceId: String, needInitIPC: Boolean): DeviceInfoBean =
        CloudStandIn.camera(deviceId) ?: DeviceInfoBean()

    fun devReqStartDoManualAlarm(scope: CoroutineScope, bean: DeviceInfoBean, callback: (Pair<Int, Int>) -> Unit) {
        scope.launch {
            val errorCode = CloudStandIn.deviceRequest(bean.devId).takeIf { it != 0 }
                ?: if (bean.moduleSpec.isSupportManualAlarm) 0 else CloudStandIn.NOT_SUPPORTED
            callback(errorCode to if (errorCode == 0) bean.alarmSeconds else 0)
        }
    }

    fun devReqStopDoManualAlarm(scope: CoroutineScope, bean: DeviceInfoBean, callback: (Int) -> Unit) {
        scope.launch { callback(CloudStandIn.deviceRequest(bean.devId)) }
    }

    fun devReqSetImageSwitch(scope: CoroutineScope, bean: DeviceInfoBean, switchType: Int, callback: (Int) -> Unit) {
        scope.launch {
            val errorCode = CloudStandIn.deviceRequest(bean.devId)
            if (isRequestSuccess(errorCode)) CloudStandIn.imageSwitches[bean.devId] = switchType
            callback(errorCode)
        }
    }

    fun devGetPTZMotorManager(scope: CoroutineScope, bean: DeviceInfoBean): IPTZMotorManager =
        PTZMotorManager(scope, bean)
}
