/*
 * Stand-in for the camera SDK's pan/tilt motor: each step moves the camera one unit until it reaches the
 * limit that its cloud.json entry gives; the position is kept per camera.
 */
package com.tplink.smbcloudsdk.manager

import androidx.lifecycle.LiveData
import com.tplink.smbcloudsdk.CloudStandIn
import com.tplink.smbcloudsdk.bean.DeviceInfoBean
import com.tplink.smbcloudsdk.bean.IPTZMotorManager
import com.tplink.smbcloudsdk.bean.PTZMotorDirection
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlin.math.abs

internal class PTZMotorManager(private val scope: CoroutineScope, private val bean: DeviceInfoBean) : IPTZMotorManager {
    private val moveRequest = LiveData<Pair<PTZMotorDirection, Boolean>>()
    private val moveResponse = LiveData<Pair<PTZMotorDirection, Int>>()
    private val resetError = LiveData<Int>()
    private var moving: PTZMotorDirection? = null

    override fun getPtzMotorMoveRequestDirectionLiveData() = moveRequest

    override fun getPtzMotorMoveResponseLiveData() = moveResponse

    override fun getPtzMotorResetErrorLiveData() = resetError

    override fun onActionMove(direction: PTZMotorDirection) {
        moving = direction
        moveRequest.setValue(direction to true)
        scope.launch {
            val position = CloudStandIn.ptzPositions.getOrPut(bean.devId) { IntArray(2) }
            val x = position[0] + direction.x
            val y = position[1] + direction.y
            val errorCode = CloudStandIn.deviceRequest(bean.devId).takeIf { it != 0 }
                ?: if (abs(x) > bean.ptzLimit || abs(y) > bean.ptzLimit) CloudStandIn.PTZ_LIMIT else 0
            if (errorCode == 0) {
                position[0] = x
                position[1] = y
            }
            moveResponse.setValue(direction to errorCode)
        }
    }

    override fun onActionStop() {
        moving?.let { moveRequest.setValue(it to false) }
        moving = null
    }

    override fun onActionReset() {
        scope.launch {
            val errorCode = CloudStandIn.deviceRequest(bean.devId)
            if (errorCode == 0) CloudStandIn.ptzPositions.remove(bean.devId)
            resetError.setValue(errorCode)
        }
    }
}
