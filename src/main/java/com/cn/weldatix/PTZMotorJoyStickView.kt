/*
 * A uni-app native component whose host view is the SDK's PTZ joystick. Setting the "init" prop
 * stores the device id and calls initManager. initManager looks up the device info, builds a PTZ
 * motor manager in a new main scope, hands it to the joystick and subscribes to the manager's
 * LiveData. The move-response observer shows a toast with the direction, and a second toast for
 * one specific error code. Every observer binds to the host context cast as a LifecycleOwner.
 * resetControl does nothing until a manager exists.
 */
package com.cn.weldatix

import android.content.Context
import android.widget.Toast
import androidx.lifecycle.LifecycleOwner
import com.tplink.smbcloudsdk.SMBCloudSDKContext
import com.tplink.smbcloudsdk.bean.IPTZMotorManager
import com.tplink.smbcloudsdk.widget.PTZMotorJoyStick
import io.dcloud.feature.uniapp.UniSDKInstance
import io.dcloud.feature.uniapp.annotation.UniJSMethod
import io.dcloud.feature.uniapp.ui.action.AbsComponentData
import io.dcloud.feature.uniapp.ui.component.AbsVContainer
import io.dcloud.feature.uniapp.ui.component.UniComponent
import io.dcloud.feature.uniapp.ui.component.UniComponentProp

class PTZMotorJoyStickView constructor(
    instance: UniSDKInstance?,
    parent: AbsVContainer<*>?,
    basicComponentData: AbsComponentData<*>?
) : UniComponent<PTZMotorJoyStick>(instance, parent, basicComponentData) {

    /**
     * Assigned in initComponentHostView. If initManager runs before that, the safe call skips
     * attaching the manager.
     */
    var ptzMotorJoyStick: PTZMotorJoyStick? = null;
    private var ptzMotorManager: IPTZMotorManager? = null

    private var devId: String = ""

    override fun initComponentHostView(context: Context): PTZMotorJoyStick {
        ptzMotorJoyStick = PTZMotorJoyStick(context);
        // The returned view is the same object stored in ptzMotorJoyStick, so later
        // setPtzMotorManager calls reach the visible view.
        return ptzMotorJoyStick!!
    }

    @UniComponentProp(name = "init")
    fun init(devId: String) {
        this.devId = devId
        // initManager is also a JS method, so it can be called directly with any device id,
        // bypassing this prop.
        initManager(devId)
    }

    @UniJSMethod
    fun initManager(devId: String) {
        //获取 DeviceInfoBean
        val deviceInfoBean = SMBCloudSDKContext.devGetDeviceInfoBean(
            deviceId = devId,
            needInitIPC = true
        )

        //根据 DeviceInfoBean 实例化 IPTZMotorManager，并交给摇杆控件
        ptzMotorManager = SMBCloudSDKContext.devGetPTZMotorManager(SMBCloudSDKContext.getNewMainScope(), deviceInfoBean)
        // Each call builds a new manager with a fresh main scope, and that manager replaces the
        // one on the joystick.
        ptzMotorJoyStick?.setPtzMotorManager(manager = ptzMotorManager)
        startObserve()
    }

    @UniJSMethod
    fun resetControl(){
        // This is a no-op while ptzMotorManager is null, that is, before initManager.
        ptzMotorManager?.onActionReset()
    }

    @UniJSMethod
    fun test(){

    }

    override fun onActivityResume() {
        super.onActivityResume()

    }

    private fun startObserve() {
        //获取通知是哪个方向移动，以及正在移动
        this.ptzMotorManager?.getPtzMotorMoveRequestDirectionLiveData()?.let {
            // Each emission is a Pair of the requested direction and a flag for whether the device
            // PTZ is moving.
            it.observe(mUniSDKInstance.context as LifecycleOwner) { directionPair ->
                val direction = directionPair.first
                val isDevicePtzMove = directionPair.second
            }
        }

        //监听ptz马达移动正常的响应，以及到达极限位置的错误码
        this.ptzMotorManager?.getPtzMotorMoveResponseLiveData()?.let {
            it.observe(mUniSDKInstance.context as LifecycleOwner) { responsePair ->
               val direction = responsePair.first
               val errorCode = responsePair.second
               var reachUltimate = false
               // Only this code sets reachUltimate. For example, errorCode -64304 gives two
               // toasts, while any other code, including success, gives just the direction toast.
               if (errorCode == -64304) {
                   reachUltimate = true
               }
                // This toast fires for every response, whatever its error code.
                Toast.makeText(mUniSDKInstance.context, "云台开始移动：" + direction.name, Toast.LENGTH_SHORT).show()

                if (reachUltimate) {
                    Toast.makeText(mUniSDKInstance.context, "是否极限：" + reachUltimate, Toast.LENGTH_SHORT).show()

                }
            }
        }

        this.ptzMotorManager?.getPtzMotorResetErrorLiveData()?.let {
            // Reset results arrive as a bare error code, which is judged by isRequestSuccess.
            it.observe(mUniSDKInstance.context as LifecycleOwner) { errorCode ->
                if (SMBCloudSDKContext.isRequestSuccess(errorCode)) {
                    //请求成功
                } else {
                    //请求失败
                }
            }
        }
    }

    override fun onActivityPause() {
        super.onActivityPause()
    }

    override fun onActivityDestroy() {
        super.onActivityDestroy()

    }
}
