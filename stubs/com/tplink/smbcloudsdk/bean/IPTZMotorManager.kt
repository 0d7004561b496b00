/* Stand-in for the camera SDK's pan/tilt manager type and its move directions. */
package com.tplink.smbcloudsdk.bean

import androidx.lifecycle.LiveData

enum class PTZMotorDirection(val x: Int, val y: Int) { UP(0, 1), DOWN(0, -1), LEFT(-1, 0), RIGHT(1, 0) }

interface IPTZMotorManager {
    fun getPtzMotorMoveRequestDirectionLiveData(): LiveData<Pair<PTZMotorDirection, Boolean>>
    fun getPtzMotorMoveResponseLiveData(): LiveData<Pair<PTZMotorDirection, Int>>
    fun getPtzMotorResetErrorLiveData(): LiveData<Int>
    fun onActionMove(direction: PTZMotorDirection)
    fun onActionStop()
    fun onActionReset()
}
