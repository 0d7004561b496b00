/*
 * Drives the plug-in stage by stage and prints results instead of asserting them. It starts the
 * SDK and logs in through MonitorModule, mounts a MonitorView and a PTZMotorJoyStickView, and
 * forwards the page's lifecycle events to both components through one observer. It then makes the
 * component calls, opens PreviewActivity from the intent the page recorded, and lists its buttons.
 * After each stage, step() runs the main-thread work that is due and prints the newest toast or
 * "none", so the output reads as a timeline.
 */
package com.cn.weldatix

import android.view.MotionEvent
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.isVisible
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import com.alibaba.fastjson.JSONObject
import io.dcloud.feature.uniapp.UniSDKInstance
import io.dcloud.feature.uniapp.ui.component.UniComponent
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/**
 * The uni-app host's part, as an example: a page mounts the plug-in, calls it as its JS would, passes
 * its lifecycle on, and prints every callback, "myEvent" and toast. Run it with
 * mvn -B test -Dtest=HostExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner::class)
class HostExample {
    /**
     * Toast count seen at the previous step. getTextOfLatestToast keeps returning an old toast, so
     * comparing counts is the only way to tell whether a new toast appeared.
     */
    private var toastsShown = 0

    private fun step(what: String, seconds: Long = 0) {
        idle(seconds)
        // Example: init shows one toast, and 1 > 0 prints it. If login shows none, the count stays
        // 1, which is not > 1, so "none" is printed.
        val toast = if (ShadowToast.shownToastCount() > toastsShown) ShadowToast.getTextOfLatestToast() else "none"
        toastsShown = ShadowToast.shownToastCount()
        println("$what -> toast: $toast")
    }

    @Test
    fun run() {
        val pageController = Robolectric.buildActivity(AppCompatActivity::class.java).setup()
        val page = pageController.get()
        val instance = UniSDKInstance(page)
        instance.globalEventListener = { name, params -> println("event $name $params") }
        val module = MonitorModule().apply { mUniSDKInstance = instance }
        // Builds JS callbacks that prefix their output with the call's name, so each printed
        // answer shows which call produced it.
        val callback = { name: String -> io.dcloud.feature.uniapp.bridge.UniJSCallback { println("$name callback $it") } }

        module.initSMBCloudSDK()
        step("initSMBCloudSDK")
        val account = mapOf("userName" to "admin", "password" to "admin123", "serverAddress" to "localhost", "port" to 8888)
        module.cloudLoginIn(JSONObject(account), callback("cloudLoginIn"))
        step("cloudLoginIn")

        val monitor = MonitorView(instance, null, null)
        val joystick = PTZMotorJoyStickView(instance, null, null)
        val components = listOf<UniComponent<*>>(monitor, joystick)
        // setup() has already resumed the page, and the lifecycle in use here sends only events
        // that occur after an observer is added. The components therefore get only the later
        // pause, resume and destroy events.
        page.lifecycle.addObserver(object : LifecycleEventObserver {
            override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
                when (event) {
                    Lifecycle.Event.ON_RESUME -> components.forEach { it.onActivityResume() }
                    Lifecycle.Event.ON_PAUSE -> components.forEach { it.onActivityPause() }
                    Lifecycle.Event.ON_DESTROY -> components.forEach { it.onActivityDestroy() }
                    else -> {}
                }
            }
        })
        // Each hostView is added to the content root at 300 by 300, so both components are
        // attached to the page's window.
        components.forEach { (page.findViewById<ViewGroup>(android.R.id.content)).addView(it.hostView, 300, 300) }
        monitor.setProperty("init", "cam-front")
        joystick.setProperty("init", "cam-front")
        step("MonitorView init cam-front", 2)
        println("MonitorView shows: ${(monitor.frameLayout!!.getChildAt(0) as TextView).text}")
        monitor.startOrStopManualAlarm(true, callback("startOrStopManualAlarm"))
        monitor.changeImageSwitch(1, callback("changeImageSwitch"))
        monitor.toggleVolume()
        monitor.changeQuality()
        step("MonitorView calls")
        // Gives the joystick bounds for the touch. The point x 150, y 10 is the horizontal centre
        // near the top edge, hence "pushed up".
        joystick.hostView.layout(0, 0, 300, 300)
        listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP).forEach {
            joystick.hostView.dispatchTouchEvent(MotionEvent.obtain(0, 0, it, 150f, 10f, 0))
        }
        step("joystick pushed up")
        // The controller's pause and resume reach the observer, so both components get
        // onActivityPause and onActivityResume; the resume step idles two seconds to let the
        // monitor reload.
        pageController.pause()
        step("page paused")
        pageController.resume()
        step("page resumed", 2)

        PreviewActivity.startPreviewActivity(page, "cam-front", "前门")
        // startPreviewActivity only records the intent on the page. Building the activity from
        // nextStartedActivity hands its extras to PreviewActivity as a real start would.
        val preview = Robolectric.buildActivity(PreviewActivity::class.java, shadowOf(page).nextStartedActivity).setup().get()
        idle(2)
        // Hidden buttons are left out of the list, and disabled ones are marked "(off)".
        val labels = listOf(
            R.id.preview_setVolume_btn, R.id.preview_toggle_btn, R.id.preview_quality_btn, R.id.preview_snapshot_btn,
            R.id.preview_record_btn, R.id.preview_ptzMotor_btn, R.id.preview_manualAlarm_btn, R.id.preview_talkSpeak_btn,
            R.id.preview_fishEyeMode_btn
        ).map { preview.findViewById<TextView>(it) }.filter { it.isVisible }.map { "${it.text}${if (it.isEnabled) "" else "(off)"}" }
        val video = preview.findViewById<ViewGroup>(R.id.preview_video_viewHolder).getChildAt(0) as TextView
        println("PreviewActivity shows video '${video.text}' and the buttons $labels")
        // Destroying through the controller fires ON_DESTROY in the observer, so both components
        // are released before the last step prints.
        pageController.pause().stop().destroy()
        step("page destroyed")
    }
}
