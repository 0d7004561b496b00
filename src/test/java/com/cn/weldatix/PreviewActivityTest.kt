/*
 * Tests PreviewActivity as started from the intent that startPreviewActivity builds. It covers
 * loading, offline retry, the wake-up countdown, the device password, snapshots, recording, the
 * player toggles, back handling, the manual alarm and talk. open() starts the activity from a
 * throwaway host page and keeps its controller for configuration changes, and openLoaded() idles
 * two seconds so the camera is already playing. Helpers read text, click and then run the posted
 * work, answer permission requests, grant storage up front, and list captured files by suffix.
 * Tests that use cloud device calls sign in with cloudSession and sign out in finally.
 */
package com.cn.weldatix

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.os.Environment
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.isVisible
import com.cn.weldatix.utils.getSPDeviceInfoID
import com.cn.weldatix.utils.getSPDeviceInfoName
import com.tplink.smbcloudbizcommon.TitleBar
import com.tplink.smbcloudbizcommon.dialog.CommonWithPicEditTextDialog
import com.tplink.smbcloudsdk.bean.Resolution
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(RobolectricTestRunner::class)
class PreviewActivityTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Set by open(). Configuration changes go to the activity from the latest open() in the
     * current test.
     */
    private lateinit var controller: ActivityController<PreviewActivity>

    init {
        // Runs once per test, because JUnit creates a new instance of this class for each test
        // method.
        MycloudInit(app)
    }

    private fun open(devId: String, name: String = "相机"): PreviewActivity {
        val host = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        PreviewActivity.startPreviewActivity(host, devId, name)
        controller = Robolectric.buildActivity(PreviewActivity::class.java, shadowOf(host).nextStartedActivity).setup()
        return controller.get()
    }

    /** Opens the screen and lets the camera load, which takes under two seconds. */
    private fun openLoaded(devId: String) = open(devId).also { idle(2) }

    /**
     * Lists files in DCIM/WeldatixMonitor under external storage. listFiles gives null when that
     * folder does not exist, so the !! fails the test if nothing was ever saved there.
     */
    private fun captured(suffix: String) =
        File(Environment.getExternalStorageDirectory(), "DCIM/WeldatixMonitor").listFiles { f -> f.name.endsWith(suffix) }!!

    private fun PreviewActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    private fun PreviewActivity.click(id: Int) {
        findViewById<TextView>(id).performClick()
        // idle() runs the work the click posted, so the test sees the result immediately after the
        // call.
        idle()
    }

    private fun PreviewActivity.answerPermission(granted: Boolean) {
        // Answers the activity's latest request, giving every permission in it the same result.
        val request = shadowOf(this).lastRequestedPermission
        val result = if (granted) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED
        // The two extras are what dispatchRequestPermissionsResult reads: the permission names,
        // and one result per name in the same order.
        val answer = Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", request.requestedPermissions)
            .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", IntArray(request.requestedPermissions.size) { result })
        // The system's way back, so that the activity takes the next request too.
        Activity::class.java.getDeclaredMethod("dispatchRequestPermissionsResult", Int::class.java, Intent::class.java)
            .apply { isAccessible = true }.invoke(this, request.requestCode, answer)
        idle()
    }

    private fun grantStorage() =
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)

    /**
     * Playing means the holder is visible and holds exactly one child, the video view.
     */
    private fun PreviewActivity.isPlaying() = findViewById<FrameLayout>(R.id.preview_video_viewHolder).run { isVisible && childCount == 1 }

    @Test
    fun loadsThenPlaysWithButtonsOfTheCamera() {
        val activity = open("cam-front", "前门")
        // Before any idling, the loading text shows 0% and the snapshot button is disabled.
        assertEquals("加载中 0%", activity.text(R.id.preview_playerStatus_loading_tv))
        assertFalse(activity.findViewById<TextView>(R.id.preview_snapshot_btn).isEnabled)
        idle(2)
        assertTrue(activity.isPlaying())
        assertFalse(activity.findViewById<TextView>(R.id.preview_playerStatus_loading_tv).isVisible)
        assertTrue(activity.findViewById<TextView>(R.id.preview_snapshot_btn).isEnabled)
        // The title is read as the TitleBar's second child, so this line depends on the TitleBar's
        // child order.
        val title = activity.findViewById<TitleBar>(R.id.preview_title_bar).getChildAt(1) as TextView
        assertEquals("前门", title.text.toString())
        // Opening the screen stores the device id and name for later reads.
        assertEquals("cam-front" to "前门", getSPDeviceInfoID() to getSPDeviceInfoName())
        val shown = listOf(R.id.preview_setVolume_btn, R.id.preview_ptzMotor_btn, R.id.preview_manualAlarm_btn, R.id.preview_fishEyeMode_btn)
            .map { activity.findViewById<TextView>(it).isVisible }
        // For cam-front the volume, PTZ and alarm buttons are shown and the fisheye button is
        // hidden.
        assertEquals(listOf(true, true, true, false), shown)
    }

    @Test
    fun offlineShowsReasonAndRetryInitsAgain() {
        val activity = openLoaded("cam-back")
        assertTrue(activity.findViewById<FrameLayout>(R.id.preview_playerStatus_retry_layout).isVisible)
        assertEquals("设备离线，请检查设备网络", activity.text(R.id.preview_playerStatus_failTips_tv))
        val online = File.createTempFile("cloud", ".json")
        // Writes a copy of stubs/cloud.json with the online flag set to true and points the
        // smbcloud.file property at it, so the retry finds the camera online. The property is
        // cleared in finally, so later tests read the original file.
        online.writeText(File("stubs/cloud.json").readText().replace("\"online\": false", "\"online\": true"))
        System.setProperty("smbcloud.file", online.path)
        try {
            activity.click(R.id.preview_playerStatus_retry_btn)
            idle(2)
            assertTrue(activity.isPlaying())
        } finally {
            System.clearProperty("smbcloud.file")
        }
    }

    @Test
    fun sleepingCameraCountsDownItsWakeUp() {
        val activity = open("cam-store")
        assertTrue(activity.findViewById<FrameLayout>(R.id.preview_playerStatus_wakeup_layout).isVisible)
        // The countdown starts at 3 seconds and drops by one for each idled second.
        assertEquals("大约还需要3秒", activity.text(R.id.preview_playerStatus_wakeUpRemainTime_tv))
        idle(1)
        assertEquals("大约还需要2秒", activity.text(R.id.preview_playerStatus_wakeUpRemainTime_tv))
    }

    @Test
    fun wrongPasswordAsksForTheRightOne() {
        val activity = openLoaded("cam-hall")
        // The password dialog is looked up on the platform fragment manager under the activity's
        // TAG, and its positive button is the confirm button.
        @Suppress("DEPRECATION")
        val dialog = activity.fragmentManager.findFragmentByTag(activity.getTAG()) as CommonWithPicEditTextDialog
        val confirm = (dialog.dialog as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE)
        dialog.getEditText().setText("0000")
        confirm.performClick()
        idle()
        assertEquals("设备密码错误", ShadowToast.getTextOfLatestToast())
        assertTrue(dialog.dialog!!.isShowing)
        dialog.getEditText().setText("123456")
        // The field keeps at most four characters: typing 123456 leaves 1234, which the test then
        // confirms as the accepted password.
        assertEquals("1234", dialog.getEditText().text.toString())
        confirm.performClick()
        idle(2)
        assertFalse(dialog.isAdded)
        assertTrue(activity.isPlaying())
        // cam-hall shows the fisheye button and hides the volume button, the opposite of
        // cam-front.
        assertTrue(activity.findViewById<TextView>(R.id.preview_fishEyeMode_btn).isVisible)
        assertFalse(activity.findViewById<TextView>(R.id.preview_setVolume_btn).isVisible)
    }

    @Test
    fun snapshotsWriteJpegsWhoseThumbnailsHideAfterTwoSeconds() {
        // Storage is granted before the screen opens, so the snapshots save without a permission
        // request.
        grantStorage()
        val activity = openLoaded("cam-front")
        activity.click(R.id.preview_snapshot_btn)
        activity.click(R.id.preview_preset_snapshot_btn)
        val jpegs = captured(".jpg")
        // The normal snapshot and the preset snapshot each write exactly one non-empty .jpg.
        assertEquals(2, jpegs.size)
        assertTrue(jpegs.all { it.length() > 0 })
        val thumbnails = listOf(R.id.preview_snapshotRecord_src_iv, R.id.preview_presetSnapshot_src_iv)
            .map { activity.findViewById<View>(it) }
        assertTrue(thumbnails.all { it.isVisible })
        // Both thumbnails must be hidden once two seconds have passed.
        idle(2)
        assertTrue(thumbnails.none { it.isVisible })
    }

    @Test
    fun snapshotAsksForStoragePermission() {
        val activity = openLoaded("cam-front")
        activity.click(R.id.preview_snapshot_btn)
        // After storage is granted, a dialog is expected to be showing. Denying the second request
        // gives the toast checked below.
        activity.answerPermission(true)
        assertTrue((ShadowDialog.getLatestDialog() as AlertDialog).isShowing)
        activity.click(R.id.preview_snapshot_btn)
        activity.answerPermission(false)
        assertEquals("无存储权限", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun recordShowsRunningTimeAndSavesFile() {
        grantStorage()
        val activity = openLoaded("cam-front")
        activity.click(R.id.preview_record_btn)
        // Three one-second idles advance the record clock to three seconds, shown as 00:00:03.
        repeat(3) { idle(1) }
        assertEquals("00:00:03", activity.text(R.id.preview_record_time_iv))
        activity.click(R.id.preview_record_btn)
        assertFalse(activity.findViewById<TextView>(R.id.preview_record_time_iv).isVisible)
        // single() also requires that exactly one .mp4 was saved.
        assertTrue(captured(".mp4").single().length() > 0)
        assertTrue(activity.findViewById<View>(R.id.preview_snapshotRecord_src_iv).isVisible)
    }

    @Test
    fun volumePauseAndQualityButtonsShowTheirState() {
        val activity = openLoaded("cam-front")
        val labels = listOf(R.id.preview_setVolume_btn, R.id.preview_toggle_btn, R.id.preview_quality_btn)
        assertEquals(listOf("声音：关", "播放", "超清"), labels.map { activity.text(it) })
        labels.forEach { activity.click(it) }
        assertEquals(listOf("声音：开", "暂停", "标清"), labels.map { activity.text(it) })
        // Moving the player straight to the third stream makes the next quality click answer with
        // the toast below instead of a label change.
        activity.playerManager!!.changeQuality(Resolution.THIRD)
        activity.click(R.id.preview_quality_btn)
        assertEquals("暂无不支持第三码流", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun backLeavesLandscapeThenClosesPanelThenLeaves() {
        val activity = open("cam-front")
        // Requests landscape. The configurationChange calls below then deliver the matching
        // orientation to the activity.
        activity.click(R.id.preview_orientaion_btn)
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.requestedOrientation)
        controller.configurationChange(Configuration(activity.resources.configuration).apply { orientation = Configuration.ORIENTATION_LANDSCAPE })
        // Back first returns to portrait. With portrait and the panel open, back closes the panel,
        // and only then does it finish the activity.
        @Suppress("DEPRECATION")
        activity.onBackPressed()
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.requestedOrientation)
        controller.configurationChange(Configuration(activity.resources.configuration).apply { orientation = Configuration.ORIENTATION_PORTRAIT })
        activity.click(R.id.preview_fishEyeMode_btn)
        assertTrue(activity.findViewById<FrameLayout>(R.id.preview_operation_detail_layout).isVisible)
        @Suppress("DEPRECATION")
        activity.onBackPressed()
        assertFalse(activity.findViewById<FrameLayout>(R.id.preview_operation_detail_layout).isVisible)
        assertFalse(activity.isFinishing)
        @Suppress("DEPRECATION")
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun manualAlarmCountsDownOnItsButton() {
        cloudSession(true)
        try {
            val activity = openLoaded("cam-front")
            activity.click(R.id.preview_manualAlarm_btn)
            // The label turns into a countdown number; the range accepts either 9 or 10.
            assertTrue(activity.text(R.id.preview_manualAlarm_btn).toInt() in 9..10)
            assertEquals(app.getColor(R.color.text_red), activity.findViewById<TextView>(R.id.preview_manualAlarm_btn).currentTextColor)
            activity.click(R.id.preview_manualAlarm_btn)
            assertEquals("报警", activity.text(R.id.preview_manualAlarm_btn))
        } finally {
            cloudSession(false)
        }
    }

    @Test
    fun talkNeedsTheMicrophone() {
        val activity = open("cam-front")
        // Talk asks for the microphone. A denial toasts and keeps the operation panel closed, and
        // a grant on the second try opens it.
        activity.click(R.id.preview_talkSpeak_btn)
        activity.answerPermission(false)
        assertEquals("无麦克风权限，无法对讲", ShadowToast.getTextOfLatestToast())
        assertFalse(activity.findViewById<FrameLayout>(R.id.preview_operation_detail_layout).isVisible)
        activity.click(R.id.preview_talkSpeak_btn)
        activity.answerPermission(true)
        assertTrue(activity.findViewById<FrameLayout>(R.id.preview_operation_detail_layout).isVisible)
    }
}
