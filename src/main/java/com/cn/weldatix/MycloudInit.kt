/*
 * Sets up the SDK singleton as a side effect of construction. The init block stores the context
 * and runs initCloudSDK. That method enables the database and device-cover features, registers the
 * network receiver, installs a token-expiry handler that resets the saved auto-login type, and
 * installs a listener that only logs login and network events. SDK logging is turned off last.
 */
package com.cn.weldatix

import android.content.Context
import com.cn.weldatix.bean.setSPAutoLoginType
import com.tplink.smbcloudbizcommon.TPLog
import com.tplink.smbcloudsdk.SMBCloudSDKContext
import com.tplink.smbcloudsdk.bean.CloudLoginListener
import com.tplink.smbcloudsdk.bean.NetworkType
import com.tplink.smbcloudsdk.bean.SelectServer
import com.tplink.smbcloudsdk.bean.TokenExpiredHandler
import com.tplink.smbcloudsdk.util.SMBCloudSDKLog

//初始化云服务
class MycloudInit (context: Context) {
    /**
     * Read only by SMBCloudSDKContext.init. It must be assigned before initCloudSDK runs, which
     * the order in the init block ensures.
     */
    var context: Context

    private fun initCloudSDK() {
        SMBCloudSDKContext.init(context = context)
        SMBCloudSDKContext.setEnableDataBase(enable = true)
        // These flags are set after init with the context, so they apply to an already-initialized
        // SDK.
        SMBCloudSDKContext.setEnableDeviceCover(enable = true)

        //需要同意隐私政策后，由调用者触发注册网络连接的监听
        SMBCloudSDKContext.registerNetworkChangeReceiverAfterPrivacy()
        //监听Token过期的事件发生，由调用者实现
        SMBCloudSDKContext.setTokenExpiredHandler (object : TokenExpiredHandler {
            override fun onTokenExpired() {
                // This is the same reset a successful logout performs in MonitorModule.
                setSPAutoLoginType(SelectServer.INVALID)
            }
        })

        //监听账户的登录、登出以及网络的变化
        SMBCloudSDKContext.setCloudLoginListener ( object : CloudLoginListener {
            //当登录了一个新的账户时，对应的是登录类型，公有云or私有云
            override fun onNewAccountLogin(isPublic: Boolean) {
                // These events are only logged, and no state changes here.
                TPLog.d(SMBCloudSDKContext.tag, "onNewAccountLogin isPublic: $isPublic")
            }

            //当把最后一个账户登出时，对应的是登出的账户，公有云or私有云
            override fun onLastAccountLoginOut(isPublic: Boolean) {
                TPLog.d(SMBCloudSDKContext.tag, "onLastAccountLoginOut isPublic: $isPublic")
            }

            //当网络变化时，回调变化后的网络类型
            override fun onNetworkChanged(type: NetworkType) {
                TPLog.d(SMBCloudSDKContext.tag, "onNetworkChanged $type")
            }
        })

        // This turns off the SDK's own logger. The listener logs above go through TPLog.
        SMBCloudSDKLog.setEnableLog(enable = false)
    }


    init {
        // This assignment must come before initCloudSDK, because that method reads context.
        this.context = context
        initCloudSDK()
    }

}
