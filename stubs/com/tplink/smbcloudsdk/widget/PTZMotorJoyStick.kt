/*
 * Stand-in for the camera SDK's pan/tilt joystick: a plain round view. A touch away from its centre asks
 * the manager to move that way; lifting the finger stops the move.
 */
package com.tplink.smbcloudsdk.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.view.MotionEvent
import android.view.View
import com.tplink.smbcloudsdk.bean.IPTZMotorManager
import com.tplink.smbcloudsdk.bean.PTZMotorDirection
import kotlin.math.abs
import kotlin.math.hypot
import kotlin.math.min

/**
 * Picks the direction by the larger offset, treats touches within a sixth of the shorter side of
 * centre as none, and calls the manager only on changes.
 */
class PTZMotorJoyStick(context: Context) : View(context) {
    private var manager: IPTZMotorManager? = null
    private var direction: PTZMotorDirection? = null
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.DKGRAY }

    fun setPtzMotorManager(manager: IPTZMotorManager?) {
        this.manager = manager
    }

    override fun onDraw(canvas: Canvas) {
        canvas.drawCircle(width / 2f, height / 2f, min(width, height) / 2f, paint)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        val dx = event.x - width / 2f
        val dy = event.y - height / 2f
        val moveTo = when {
            event.action == MotionEvent.ACTION_UP || event.action == MotionEvent.ACTION_CANCEL -> null
            hypot(dx, dy) < min(width, height) / 6f -> null
            abs(dx) > abs(dy) -> if (dx > 0) PTZMotorDirection.RIGHT else PTZMotorDirection.LEFT
            else -> if (dy > 0) PTZMotorDirection.DOWN else PTZMotorDirection.UP
        }
        if (moveTo != direction) {
            direction = moveTo
            if (moveTo == null) manager?.onActionStop() else manager?.onActionMove(moveTo)
        }
        return true
    }
}
