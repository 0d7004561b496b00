package com.cn.weldatix

import com.tplink.smbcloudsdk.SMBCloudSDKContext
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

/** Runs the main thread's work that is due within the given seconds. */
fun idle(seconds: Long = 0) = ShadowLooper.idleMainLooper(seconds, TimeUnit.SECONDS)

/** Signs in to the stand-in cloud (device requests need a session) or out of it. */
fun cloudSession(signIn: Boolean) {
    val scope = SMBCloudSDKContext.getNewMainScope()
    if (signIn) SMBCloudSDKContext.cloudReqPrivateLogin(scope, "localhost", 8888, "admin", "admin123") {}
    else SMBCloudSDKContext.cloudReqLogout(scope) {}
    idle()
}
