/*
 * Exposes the cloud SDK to uni-app JavaScript. One call sets up the SDK. The private-cloud login
 * and logout calls each run an SDK request in the page's lifecycle coroutine scope and pass the
 * resulting error code back to JS. A successful login saves the credentials, token and auth data
 * to shared preferences and sets the auto-login type to PRIVATE. A successful logout sets that
 * type to INVALID. Both calls cast the host context to LifecycleOwner, so the page must be one.
 */
package com.cn.weldatix

import android.widget.Toast
import androidx.lifecycle.LifecycleOwner
import com.alibaba.fastjson.JSONObject
import com.cn.weldatix.bean.PrivateUserInfoBean
import com.cn.weldatix.bean.setSPAutoLoginType
import com.cn.weldatix.bean.updateSPPrivateUserInfo
import com.tplink.smbcloudsdk.SMBCloudSDKContext
import com.tplink.smbcloudsdk.bean.SelectServer
import io.dcloud.feature.uniapp.annotation.UniJSMethod
import io.dcloud.feature.uniapp.bridge.UniJSCallback
import io.dcloud.feature.uniapp.common.UniModule

class MonitorModule : UniModule() {

    @UniJSMethod(uiThread = true)
    fun initSMBCloudSDK() {
        // The instance is not kept, because all of its work happens in its init block. Login and
        // logout rely on the SDK state this call configures.
        MycloudInit(mUniSDKInstance.context)
        Toast.makeText(mUniSDKInstance.context, "初始化完成", Toast.LENGTH_SHORT).show()
    }

    //私有云登录
    @UniJSMethod(uiThread = true)
    fun cloudLoginIn(options: JSONObject, callback: UniJSCallback?) {
        // The keys must match the JS options object: userName, password, serverAddress and port,
        // with port read as an integer.
        val username = options.getString("userName")
        val password = options.getString("password")
        val privateServer = options.getString("serverAddress")
        val privateServerPort = options.getInteger("port")

        //使用页面生命周期的协程域
        val lifecycleScope = SMBCloudSDKContext.getLifecycleScope(mUniSDKInstance.context as LifecycleOwner)

        // The lambda gets the whole response. Its errorCode goes to JS, and its token and auth
        // fields feed the saved user record.
        SMBCloudSDKContext.cloudReqPrivateLogin(
            lifecycleScope,
            privateServer,
            privateServerPort,
            username,
            password
        ) { response ->
            if (callback != null) {
                // The callback runs before the success check, so JS receives failure codes as well
                // as success.
                val result = JSONObject()
                result.put("code", response.errorCode)
                callback.invoke(result)
            }
            // Success is judged by the SDK's own rule for error codes, not by comparing against a
            // fixed value.
            if (SMBCloudSDKContext.isRequestSuccess(response.errorCode)) {
                //登录成功后的处理逻辑，包括保存用户信息到SP、设置自动登录的用户类型
                val privateUserInfo = PrivateUserInfoBean(
                    lastLoginTime = System.currentTimeMillis(),
                    userName = username,
                    password = password,
                    host = privateServer,
                    port = privateServerPort,
                    token = response.token,
                    isSupportV2 = response.isSupportV2,
                    authkey = response.authKey,
                    authType = response.authType
                )
                // The saved record includes the login time, taken right before saving.
                updateSPPrivateUserInfo(privateUserInfo)
                // This is the value that logout and token expiry later reset to INVALID.
                setSPAutoLoginType(SelectServer.PRIVATE)
                Toast.makeText(mUniSDKInstance.context, "登录成功", Toast.LENGTH_SHORT).show()
            }
        }
    }

    //退出登录
    @UniJSMethod(uiThread = true)
    fun cloudLoginOut(callback: UniJSCallback?) {
        //使用页面生命周期的协程域
        val lifecycleScope = SMBCloudSDKContext.getLifecycleScope(mUniSDKInstance.context as LifecycleOwner)

        // Unlike login, the logout callback receives a bare error code.
        SMBCloudSDKContext.cloudReqLogout(lifecycleScope) { responseErrorCode ->
            if (callback != null) {
                val result = JSONObject()
                result.put("code", responseErrorCode)
                callback.invoke(result)
            }
            if (SMBCloudSDKContext.isRequestSuccess(responseErrorCode)) {
                //登出成功后的处理逻辑
                setSPAutoLoginType(SelectServer.INVALID)
                // On failure only the JS callback reports the result, and the auto-login type is
                // left unchanged.
                Toast.makeText(mUniSDKInstance.context, "退出登录成功", Toast.LENGTH_SHORT).show()
            }
        }
    }

    companion object {
        private const val TAG = "TestModule"
    }
}
