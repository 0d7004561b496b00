/*
 * Tests the MonitorView component inside a Robolectric activity. Each test builds a fresh page and
 * a UniSDKInstance whose global listener records the params of every "myEvent", and it starts the
 * SDK through MonitorModule before any view is mounted. mountMonitorView then sets "init" and runs
 * two seconds of main-thread work, so each test begins with a loaded view. Assertions read the
 * recorded events, the first child of frameLayout as a TextView, the latest toast, or a callback
 * code taken through codeOf. Device calls that need a cloud session sit between cloudSession(true)
 * and cloudSession(false) in try/finally, so sign-out runs even when an assertion fails.
 */
package com.cn.weldatix

import android.view.MotionEvent
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import io.dcloud.feature.uniapp.UniSDKInstance
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ComponentsTest {
    private val page = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
    /**
     * Filled by the listener set on instance. JUnit creates a new test-class object for every test
     * method, so the list starts empty in each test.
     */
    private val events = mutableListOf<Map<String, Any>>()
    private val instance = UniSDKInstance(page).apply {
        globalEventListener = { name, params -> if (name == "myEvent") events += params }
        // The module serves only to start the SDK against this instance and is not kept; every
        // later call goes through the views.
        MonitorModule().also { it.mUniSDKInstance = this }.initSMBCloudSDK()
    }

    private fun mountMonitorView(devId: String) = MonitorView(instance, null, null).apply {
        // hostView is read only for the effect of its getter, ahead of setProperty.
        hostView
        setProperty("init", devId)
        // Two seconds of main-thread work let the load finish, so the loading and playing statuses
        // have already been fired when the test body runs.
        idle(2)
    }

    private fun video(view: MonitorView) = view.frameLayout!!.getChildAt(0) as TextView

    @Test
    fun initPlaysInsideTheComponentAndFiresEvents() {
        val view = mountMonitorView("cam-front")
        assertEquals(0, events.first()["isOnline"])
        // distinct() collapses repeated status events. The check is therefore on the order in
        // which "loading" and "playing" first appear, not on how many times each one fired.
        assertEquals(listOf("loading", "playing"), events.mapNotNull { it["playerStatus"] }.distinct())
        assertTrue(events.contains(mapOf("onQualityChange" to "1")))
        assertEquals("前门", video(view).text.toString())
    }

    @Test
    fun switchesFisheyeDisplayMode() {
        val view = mountMonitorView("cam-front")
        view.switchDisplayModeFragment(2)
        assertEquals("前门 Fisheye180D", video(view).text.toString())
        // test() is expected to leave the label set by display mode 2 unchanged.
        view.test()
        assertEquals("前门 Fisheye180D", video(view).text.toString())
    }

    @Test
    fun alarmAndImageSwitchAnswerTheirCallbacks() {
        cloudSession(true)
        try {
            val view = mountMonitorView("cam-front")
            // codeOf returns the "code" field of the callback's JSON, and 0 counts as success
            // here; both starting and stopping the alarm must succeed.
            assertEquals(0, codeOf { view.startOrStopManualAlarm(true, it) })
            assertEquals(0, codeOf { view.startOrStopManualAlarm(false, it) })
            assertEquals(0, codeOf { view.changeImageSwitch(1, it) })
            assertEquals("切换成功", ShadowToast.getTextOfLatestToast())
            // Even while signed in, cam-back is expected to answer both calls with a non-zero
            // code.
            val offline = mountMonitorView("cam-back")
            assertNotEquals(0, codeOf { offline.changeImageSwitch(1, it) })
            assertNotEquals(0, codeOf { offline.startOrStopManualAlarm(true, it) })
        } finally {
            cloudSession(false)
        }
    }

    @Test
    fun volumePauseAndQualityFireEvents() {
        val view = mountMonitorView("cam-front")
        // Clearing after the mount drops the load events, so the list compared below holds only
        // what the three calls fire, in call order.
        events.clear()
        view.toggleVolume()
        view.resumeOrPause()
        view.changeQuality()
        assertEquals(listOf(mapOf("onVolumeChange" to true), mapOf("playerStatus" to "paused"), mapOf("onQualityChange" to "0")), events)
    }

    @Test
    fun pageLifecycleStopsRestartsAndReleases() {
        val view = mountMonitorView("cam-front")
        view.onActivityPause()
        events.clear()
        // While paused, two seconds of idling must fire nothing: no reload and no status event may
        // be pending.
        idle(2)
        assertTrue(events.isEmpty())
        view.onActivityResume()
        idle(2)
        assertEquals(listOf("loading", "playing"), events.mapNotNull { it["playerStatus"] }.distinct())
        // Destroy is expected to remove the video child from frameLayout, which leaves it with
        // zero children.
        view.onActivityDestroy()
        assertEquals(0, view.frameLayout!!.childCount)
    }

    @Test
    fun joystickMovesTheCameraToItsLimitAndResets() {
        cloudSession(true)
        try {
            val joystick = PTZMotorJoyStickView(instance, null, null)
            // The joystick needs bounds before it can take touches. With 0..300 on both axes, the
            // point x 290, y 150 lies at the right edge on the middle line, and the toast reads
            // that as RIGHT.
            joystick.hostView.layout(0, 0, 300, 300)
            joystick.setProperty("init", "cam-front")
            val toasts = mutableListOf<String>()
            fun pushRight() {
                listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP).forEach {
                    joystick.hostView.dispatchTouchEvent(MotionEvent.obtain(0, 0, it, 290f, 150f, 0))
                }
                idle()
                toasts += ShadowToast.getTextOfLatestToast()
            }
            // The first two pushes report a move. The third is expected to report that the limit
            // has been reached.
            repeat(3) { pushRight() }
            assertEquals(listOf("云台开始移动：RIGHT", "云台开始移动：RIGHT", "是否极限：true"), toasts)
            // resetControl clears the limit state, so the next push toasts a move again instead of
            // the limit.
            joystick.resetControl()
            idle()
            pushRight()
            assertEquals("云台开始移动：RIGHT", toasts.last())
        } finally {
            cloudSession(false)
        }
    }
}
