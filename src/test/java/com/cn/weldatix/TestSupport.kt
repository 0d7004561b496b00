package com.cn.weldatix

import com.alibaba.fastjson.JSONObject
import com.tplink.smbcloudsdk.SMBCloudSDKContext
import io.dcloud.feature.uniapp.bridge.UniJSCallback
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

/** Runs the main thread's work that is due within the given seconds. */
fun idle(seconds: Long = 0) = ShadowLooper.idleMainLooper(seconds, TimeUnit.SECONDS)

/** Makes a JS call and gives the code that its callback got. */
fun codeOf(call: (UniJSCallback) -> Unit): Int {
    var code: Int? = null
    call { code = (it as JSONObject).getInteger("code") }
    idle()
    return code!!
}

/** Signs in to the stand-in cloud (device requests need a session) or out of it. */
fun cloudSession(signIn: Boolean) {
    val scope = SMBCloudSDKContext.getNewMainScope()
    if (signIn) SMBCloudSDKContext.cloudReqPrivateLogin(scope, "localhost", 8888, "admin", "admin123") {}
    else SMBCloudSDKContext.cloudReqLogout(scope) {}
    idle()
}
