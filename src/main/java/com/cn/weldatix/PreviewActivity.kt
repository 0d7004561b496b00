/*
 * Shows live video from one device, chosen by the id and name in the launching intent, and ties a
 * player manager's callbacks to the on-screen controls. onCreate builds the VMSPlayerManager and
 * then runs initData, initView and initCallback. initData stores the id and name, draws an initial
 * empty status and starts HD preview once the manager's init completes; initView binds the
 * buttons; initCallback registers the video-view and play-status callbacks. Each status change
 * goes through onStatusChange into the loading, retry and wake-up views and then updateStatusView,
 * which enables and shows buttons by play state and device capability. Two main-looper handlers
 * time the thumbnail hiding and the manual-alarm countdown, and top-level helpers build media
 * paths, format durations and request permissions.
 */
package com.cn.weldatix

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.media.MediaScannerConnection
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import com.cn.weldatix.manager.PermissionManger
import com.cn.weldatix.utils.updateSPDeviceInfoID
import com.cn.weldatix.utils.updateSPDeviceInfoName
import com.tplink.render.common.ScaleMode
import com.tplink.smbcloudbizcommon.PermissionsUtils
import com.tplink.smbcloudbizcommon.TPGlideUtils
import com.tplink.smbcloudbizcommon.TPScreenUtil
import com.tplink.smbcloudbizcommon.TPTransformUtil
import com.tplink.smbcloudbizcommon.TitleBar
import com.tplink.smbcloudbizcommon.base.CommonBaseActivity
import com.tplink.smbcloudbizcommon.dialog.CommonWithPicEditTextDialog
import com.tplink.smbcloudbizcommon.dialog.TipsDialog
import com.tplink.smbcloudsdk.SMBCloudSDKConstants
import com.tplink.smbcloudsdk.SMBCloudSDKContext
import com.tplink.smbcloudsdk.bean.PlayerAllStatus
import com.tplink.smbcloudsdk.bean.Resolution
import com.tplink.smbcloudsdk.bean.SelectServer
import com.tplink.smbcloudsdk.manager.VMSPlayerManager
import com.tplink.smbcloudsdk.util.SMBCloudSDKCommonUtils
import java.io.File

/**
 * Keeps one player manager for the life of the activity. When onConfigurationChanged is delivered,
 * the layout is reinflated and the same manager and fields are reused rather than rebuilt.
 */
class PreviewActivity : CommonBaseActivity() {

    /**
     * Assigned in onCreate. Every use goes through a safe call, so nothing happens if a call comes
     * before assignment or after a failed construction.
     */
    internal var playerManager: VMSPlayerManager? = null

    private var devId = ""
    private var devName = ""

    /**
     * Runs the delayed thumbnail hide on the UI thread. snapShot, presetSnapshot and
     * recordCallback all share this handler and runnable.
     */
    internal val snapShotRecordHandler: Handler = Handler(Looper.getMainLooper())

    /**
     * Hides both capture thumbnails. It is posted 2000 ms after each successful capture, and any
     * pending post is removed first, so only the latest capture's timer fires.
     */
    internal val snapShotRecordRunnable = Runnable {
        listOf<AppCompatImageView?>(
            findViewById(R.id.preview_presetSnapshot_src_iv),
            findViewById(R.id.preview_snapshotRecord_src_iv)
        ).forEach {
            // A layout may lack either view, so missing ones are skipped.
            it?.isVisible = false
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The manager is built from the activity's lifecycle scope before super.onCreate and
        // before initData, which calls it straight away.
        playerManager = VMSPlayerManager(SMBCloudSDKContext.getLifecycleScope(this))
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_preview)
        // Must run before initView, because the title bar reads devName, which initData sets.
        initData()
        initView()
        initCallback()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Reinflating replaces the whole view tree. Click listeners are therefore rebound by
        // initView, and the existing video view is attached to the new holder.
        setContentView(R.layout.activity_preview)
        initView()
        playerManager?.addVideoViewSafely(findViewById(R.id.preview_video_viewHolder))
        // Replays the current status through the registered callback. This makes the fresh
        // layout's loading, retry and button states match the player instead of the layout
        // defaults.
        playerManager?.getPlayerStatus()?.let {
            playerManager?.getPlayStatusCallback()?.onStatusChange(it)
        }
    }

    private fun initData() {
        // A missing extra becomes an empty string, so devId and devName are never null.
        intent.getStringExtra(EXTRA_DEVICE_INFO_DEV_ID).orEmpty().let {
            devId = it
        }
        intent.getStringExtra(EXTRA_DEVICE_INFO_DEV_NAME).orEmpty().let {
            devName = it
        }
        // Stores the id and name through the imported utils helpers before any player call.
        updateSPDeviceInfoID(devId)
        updateSPDeviceInfoName(devName)
        // 设置初始状态
        updateStatusView(
            PlayerAllStatus()
        )
        playerManager?.setDevCheckUserInfo(false)
        playerManager?.setPassword("<DEVICE_PASSWORD>")

        // Preview starts only inside init's completion lambda, at HD resolution. The retry button
        // repeats the same init but calls restartPreview instead.
        playerManager?.init(devId = devId) {
            playerManager?.startPreview(
                resolution = Resolution.HD
            )
        }
    }

    private fun initCallback() {
        //root视频容器回调
        playerManager?.setVideoViewCallback(object : VMSPlayerManager.VideoViewCallback {
            // The manager calls this when it needs its view attached. The view goes into the
            // holder of whatever layout is current.
            override fun onVideoViewAdd() {
                playerManager?.addVideoViewSafely(findViewById(R.id.preview_video_viewHolder))
            }

            override fun isHandleTouchEvent(): Boolean {
                return true
            }

            // Picks the width/height ratio. Fisheye devices get 1. Otherwise it is 16/9 when
            // corridor rotation is clockwise and 9/16 when it is not, e.g. about 1.78 versus
            // 0.5625.
            override fun onGetDisplayRatio(): Float {
                return if (playerManager?.getDeviceBean()?.isSupportFishEye() == true) {
                    1f
                } else {
                    if (playerManager?.isCorridorRotateClockWise() == true) {
                        16f / 9
                    } else {
                        9f / 16
                    }
                }
            }

            // Only portrait non-fisheye video is shifted, upward by half the status bar height; a
            // 48 px bar gives -24. Landscape or fisheye gives 0.
            override fun onGetVerticalOffset(): Int {
                return if (isLandscape() || playerManager?.getDeviceBean()?.isSupportFishEye() == true) {
                    0
                } else -1 * (TPScreenUtil.getStatusBarHeight(applicationContext) / 2)
            }

            // Clockwise corridor rotation always uses AspectFit. Otherwise fisheye or landscape
            // uses Fill, and portrait non-fisheye falls back to AspectFit.
            override fun onGetScaleMode(): ScaleMode {
                return if (playerManager?.isCorridorRotateClockWise() == true) {
                    ScaleMode.AspectFit
                } else {
                    when {
                        playerManager?.getDeviceBean()?.isSupportFishEye() == true -> ScaleMode.Fill
                        isLandscape() -> ScaleMode.Fill
                        else -> ScaleMode.AspectFit
                    }
                }
            }
        })
        //播放器状态回调
        playerManager?.setPlayStatusCallback(object : VMSPlayerManager.PlayStatusCallback {
            override fun onStatusChange(playerAllStatus: PlayerAllStatus) {
                // Branches on the channel status code. 2 or 3 shows the video; 1 shows loading
                // progress; -1 shows the wake-up countdown; -2 opens the password dialog and the
                // finish message; any other value shows the finish message with retry.
                when (playerAllStatus.getChannelStatus()) {
                    2, 3 -> {
                        playerDismissLoading(true, "")
                    }

                    1 -> {
                        // The float progress is truncated to Int for the loading string's format
                        // argument.
                        playerShowLoading(playerAllStatus.getLoadingProgress().toInt())
                    }

                    -1 -> {
                        // update view
                        findViewById<TextView?>(R.id.preview_playerStatus_loading_tv)?.isVisible = false
                        // The wake-up panel replaces the loading text. Its remaining-seconds label
                        // is refreshed on every -1 status.
                        findViewById<LinearLayout?>(R.id.preview_playerStatus_wakeup_layout)?.isVisible =
                            true
                        "大约还需要${playerAllStatus.getWakeUpRemainTime()}秒".let {
                            findViewById<TextView?>(R.id.preview_playerStatus_wakeUpRemainTime_tv)?.text =
                                it
                        }
                    }

                    -2 -> {
                        // The password dialog opens first. The retry layout then gets the finish
                        // message, but only when getPlayerFinishMessage returns non-null.
                        showInputPwdDialog(playerAllStatus.getChannelFinishReason())
                        playerManager?.getPlayerFinishMessage(playerAllStatus.getChannelFinishReason())
                            ?.let {
                                playerDismissLoading(false, it)
                            }
                    }

                    else -> {
                        playerManager?.getPlayerFinishMessage(playerAllStatus.getChannelFinishReason())
                            ?.let {
                                playerDismissLoading(false, it)
                            }
                    }
                }
                // Runs after every branch, so the button states follow each status change.
                updateStatusView(playerAllStatus)
            }

            override fun onPlayTimeUpdate(progressTime: Long) {
                // The on-screen time is written only for fisheye devices. It is visible only while
                // the selected server is PUBLIC.
                if (playerManager?.getDeviceBean()?.isSupportFishEye() == true) {
                    findViewById<TextView>(R.id.preview_fishEye_osd_tv).isVisible =
                        SMBCloudSDKContext.selectServer == SelectServer.PUBLIC
                    findViewById<TextView>(R.id.preview_fishEye_osd_tv).text =
                        getTimeStringFromUTCLong(progressTime)
                }
            }

            override fun onQualityChange(quality: Int) {
                updateQualityView(quality)
            }

            override fun onVolumeChange(enable: Boolean) {
                findViewById<TextView?>(R.id.preview_setVolume_btn)?.let { view ->
                    view.text = "声音：" + if (enable) "开" else "关"
                }
            }

            // A successful device-info fetch can change capability flags. Buttons are therefore
            // redrawn from the manager's current status.
            override fun onGetDeviceInfo(errorCode: Int) {
                if (SMBCloudSDKContext.isRequestSuccess(errorCode)) {
                    playerManager?.getPlayerStatus()?.let {
                        updateStatusView(it)
                    }
                }
            }

        })
    }

    private fun initView() {
        // titleBar
        findViewById<TitleBar>(R.id.preview_title_bar).apply {
            // Styles the title bar and places it below the status bar.
            updateBackgroundResource(R.drawable.shape_title_bar_light)
            (this.layoutParams as ConstraintLayout.LayoutParams).apply {
                // isFitSystemWindows returns false below, so content draws under the status bar.
                // The margin then equals the status bar height.
                this.topMargin =
                    if (isFitSystemWindows()) 0 else TPScreenUtil.getStatusBarHeight(context)
            }.let {
                this@apply.layoutParams = it
            }
            // The back icon goes through onBackPressed, so leaving landscape and closing the
            // detail panel happen before finishing.
            updateLeftImage(R.drawable.tpfoundation_back_dark) {
                onBackPressed()
            }
            updateDividerVisibility(View.GONE)
            updateCenterText(devName, ContextCompat.getColor(this.context, R.color.white))
            updateRightText(
                "设置",
                ContextCompat.getColor(this.context, R.color.white)
            ) {
            }
        }
        //选择屏幕方向
        findViewById<TextView>(R.id.preview_orientaion_btn)?.setOnClickListener {
            // Flips the orientation. The resulting configuration change is what reinflates the
            // layout in onConfigurationChanged.
            requestedOrientation = if (isLandscape()) {
                ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            } else {
                ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
            }
        }
        //抓图
        findViewById<TextView?>(R.id.preview_snapshot_btn)?.setOnClickListener {
            snapShot()
        }
        //预置位抓图
        findViewById<TextView?>(R.id.preview_preset_snapshot_btn)?.setOnClickListener {
            presetSnapshot()
        }
        //录制
        findViewById<TextView?>(R.id.preview_record_btn)?.setOnClickListener {
            record()
        }
        //水印,目前不支持
        findViewById<TextView?>(R.id.preview_waterMark_btn)?.setOnClickListener {
            setWaterMarkView()
        }
        //视频画面加载失败重试
        findViewById<TextView>(R.id.preview_playerStatus_retry_btn)?.setOnClickListener {
            // Retry repeats init with the same devId, then restarts the preview in its completion
            // lambda.
            playerManager?.init(devId = devId) {
                playerManager?.restartPreview()
            }
        }
        //音量
        findViewById<TextView?>(R.id.preview_setVolume_btn)?.setOnClickListener {
            toggleVolume()
        }
        //切换播放与暂停
        findViewById<TextView?>(R.id.preview_toggle_btn)?.setOnClickListener {
            resumeOrPause()
        }
        //切换清晰度
        findViewById<TextView?>(R.id.preview_quality_btn)?.setOnClickListener {
            changeQuality()
        }
        //云台控制
        findViewById<TextView?>(R.id.preview_ptzMotor_btn)?.setOnClickListener {
            showPTZMotorFragment()
        }
        //手动报警
        findViewById<TextView?>(R.id.preview_manualAlarm_btn)?.setOnClickListener {
            startOrStopManualAlarm()
        }
        //镜头画面翻转
        findViewById<TextView?>(R.id.preview_rotateFlip_btn)?.setOnClickListener {
            showSceneFlipFragment()
        }
        //镜头变焦
        findViewById<TextView?>(R.id.preview_zoom_btn)?.setOnClickListener {
            showZoomFragment()
        }
        //跳转回放
        findViewById<TextView?>(R.id.preview_goToPlayback_btn)?.setOnClickListener {
        }
        //鱼眼显示模式
        findViewById<TextView?>(R.id.preview_fishEyeMode_btn)?.setOnClickListener {
            showFishEyeDisplayModeFragment()
        }
        //双向对讲
        findViewById<TextView?>(R.id.preview_talkSpeak_btn)?.setOnClickListener {
            // The talk panel opens only when microphone permission is granted. On denial a toast
            // is shown and the lambda returns.
            requestAudioPermission {
                if (!it) {
                    showToast("无麦克风权限，无法对讲")
                    return@requestAudioPermission
                }
                showDeviceTalkFragment()
            }
        }

    }

    /**
     * Returning false makes initView give the title bar a status-bar-height top margin.
     */
    override fun isFitSystemWindows(): Boolean {
        return false
    }

    override fun statusBarColor(): Int {
        return R.color.black_40
    }

    override fun needDarkFont(): Boolean {
        return false
    }

    override fun navigationBarColor(): Int {
        return R.color.black
    }

    /**
     * Back is handled in priority order. Landscape first returns to portrait, then an open detail
     * panel closes, and only then does the activity finish.
     */
    override fun onBackPressed() {
        if (isLandscape()) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        } else if (findViewById<FrameLayout?>(R.id.preview_operation_detail_layout)?.isVisible == true) {
            showOperationDetailLayout(false)
        } else {
            super.onBackPressed()
        }
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, including the first one right after onCreate started init. It
        // pairs with stop in onPause.
        playerManager?.restartPreview()
    }

    override fun onPause() {
        super.onPause()
        playerManager?.stop()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the player, then drops pending posts on both handlers so no runnable touches
        // views after destroy.
        playerManager?.release()
        snapShotRecordHandler.removeCallbacks(snapShotRecordRunnable)
        manualAlarmHandler.removeCallbacks(manualAlarmRunnable)
    }

    /**
     * The loading state hides the video holder, retry layout and wake-up layout, showing only the
     * progress text.
     */
    private fun playerShowLoading(loadingProgress: Int) {
        findViewById<FrameLayout>(R.id.preview_video_viewHolder).isVisible = false
        findViewById<LinearLayout>(R.id.preview_playerStatus_retry_layout).isVisible = false
        findViewById<TextView>(R.id.preview_playerStatus_loading_tv).apply {
            isVisible = true
            text = getString(
                R.string.preview_loading_tips,
                loadingProgress
            )
        }
        findViewById<LinearLayout?>(R.id.preview_playerStatus_wakeup_layout)?.isVisible = false
    }

    /**
     * Hides loading and wake-up views. Success shows the video holder; failure shows the retry
     * layout with the given message instead.
     */
    private fun playerDismissLoading(success: Boolean, errorCodeText: String) {
        findViewById<TextView>(R.id.preview_playerStatus_loading_tv).isVisible = false
        findViewById<LinearLayout?>(R.id.preview_playerStatus_wakeup_layout)?.isVisible = false
        if (success) {
            findViewById<FrameLayout>(R.id.preview_video_viewHolder).isVisible = true
            findViewById<LinearLayout>(R.id.preview_playerStatus_retry_layout).isVisible = false
        } else {
            findViewById<FrameLayout>(R.id.preview_video_viewHolder).isVisible = false
            findViewById<LinearLayout>(R.id.preview_playerStatus_retry_layout).isVisible = true
            findViewById<TextView>(R.id.preview_playerStatus_failTips_tv).text = errorCodeText
        }
    }

    /**
     * Action buttons are enabled only while playing. Play/pause is also enabled while paused.
     * Capability visibility comes from the cached device info for devId.
     */
    private fun updateStatusView(playerAllStatus: PlayerAllStatus) {
        val loadingSuccess = playerAllStatus.isPlaying()
        // 清晰度
        findViewById<TextView>(R.id.preview_quality_btn)?.let {
            // The found view is only a presence check. updateQualityView looks the button up again
            // to set its text.
            updateQualityView(playerAllStatus.getQuality())
        }
        // 播放&暂停
        findViewById<TextView>(R.id.preview_toggle_btn)?.let {
            // Enabled when playing or paused, so the toggle stays usable while paused.
            it.isViewEnable(playerAllStatus.isPlaying() || playerAllStatus.isPaused())
            updateResumePauseView(playerAllStatus.isPaused())
        }
        // 画面截图
        findViewById<TextView>(R.id.preview_snapshot_btn)?.let {
            it.isViewEnable(loadingSuccess)
        }
        // 录制
        findViewById<TextView>(R.id.preview_record_btn)?.let {
            it.isViewEnable(loadingSuccess)
        }
        // 预置位截图
        findViewById<TextView>(R.id.preview_preset_snapshot_btn)?.let {
            it.isViewEnable(loadingSuccess)
        }
        // 水印
        findViewById<TextView>(R.id.preview_waterMark_btn)?.let {
            it.isViewEnable(loadingSuccess)
        }
        // 鱼眼
        findViewById<TextView>(R.id.preview_fishEye_osd_tv).isVisible =
            loadingSuccess && playerManager?.getDeviceBean()?.isSupportFishEye() == true && SMBCloudSDKContext.selectServer == SelectServer.PUBLIC

        // 以下状态从设备基本信息里获取
        SMBCloudSDKContext.devGetDeviceInfoBean(devId, true).let { deviceInfo ->
            // 声音
            findViewById<TextView>(R.id.preview_setVolume_btn)?.let { view ->
                view.isViewEnable(loadingSuccess)
                // Visibility and enablement are separate: an unsupported feature is hidden, and a
                // supported one is greyed out until playback succeeds.
                view.isVisible = deviceInfo.isSupportSound()
                // The volume label reads on when play volume is above 0.
                updateVolumeView(playerAllStatus.getPlayVolume() > 0)
            }
            // 云台
            findViewById<TextView>(R.id.preview_ptzMotor_btn)?.let {
                it.isViewEnable(loadingSuccess)
                // Shown if the device supports either PTZ or motor control.
                it.isVisible = deviceInfo.isDeviceSupportPTZOrMotor()
            }
            // 手动报警
            findViewById<TextView>(R.id.preview_manualAlarm_btn)?.let {
                it.isViewEnable(loadingSuccess)
                it.isVisible = deviceInfo.getModuleSpec().isSupportManualAlarm()
            }
            // 画面翻转
            findViewById<TextView>(R.id.preview_rotateFlip_btn)?.let {
                it.isViewEnable(loadingSuccess)
                it.isVisible = deviceInfo.isSupportSceneFlip()
            }
            // 对讲
            findViewById<TextView>(R.id.preview_talkSpeak_btn)?.let {
                it.isViewEnable(loadingSuccess)
                it.isVisible =
                    deviceInfo.isDeviceSupportSpeech() || deviceInfo.isParentDeviceSupportSpeech()
            }
            //镜头变焦
            findViewById<TextView>(R.id.preview_zoom_btn)?.let {
                it.isViewEnable(loadingSuccess)
                it.isVisible =
                    deviceInfo.isSupportSwitchZoomMultiple() || deviceInfo.isSupportZoom()
            }
            //隐私遮盖
            findViewById<TextView>(R.id.preview_cameraCover_btn)?.let {
                it.isViewEnable(loadingSuccess)
                // The privacy-cover button is always hidden, whatever the device reports.
                it.isVisible = false
            }
            //鱼眼显示模式
            findViewById<TextView>(R.id.preview_fishEyeMode_btn)?.let {
                it.isViewEnable(loadingSuccess)
                // Shown if either the player's device bean or the module spec reports fisheye.
                it.isVisible =
                    playerManager?.getDeviceBean()?.isSupportFishEye() == true || deviceInfo.getModuleSpec()
                        .isSupportFishEye()
            }
        }
    }

    /**
     * 调节声音
     */
    private fun toggleVolume() {
        // Volume above 0 turns sound off, and anything else turns it on. The label is updated
        // later via onVolumeChange.
        if (playerManager?.getPlayerStatus()?.getPlayVolume()!! > 0) {
            playerManager?.changeVolume(enable = false)
        } else {
            playerManager?.changeVolume(enable = true)
        }
    }

    private fun updateVolumeView(enable: Boolean) {
        findViewById<TextView?>(R.id.preview_setVolume_btn)?.let { view ->
            view.text = "声音：" + if (enable) "开" else "关"
        }
    }

    /**
     * 视频播放与暂停
     */
    private fun resumeOrPause() {
        // Does nothing unless a status exists. If neither playing nor paused, no player call is
        // made but the label is still set.
        playerManager?.getPlayerStatus()?.let { playerStatus ->
            if (playerStatus.isPlaying() == true) {
                playerManager?.pause()
            } else if (playerStatus.isPaused() == true) {
                playerManager?.resume()
            }
            // The label uses the paused flag read before pause or resume was called.
            updateResumePauseView(playerStatus.isPaused())
        }
    }

    /**
     * 播放与暂停UI更新
     */
    private fun updateResumePauseView(isPause: Boolean) {
        findViewById<TextView?>(R.id.preview_toggle_btn)?.let { view ->
            view.text = if (isPause) "暂停" else "播放"
        }
    }

    /**
     * 变更视频清晰度
     */
    private fun changeQuality() {
        // Cycles between VGA and HD. Because this is let, not a safe call, a null quality reaches
        // the else branch and shows the toast, as does THIRD or any other value.
        playerManager?.getPlayerStatus()?.getQuality().let { quality ->
            if (quality == Resolution.VGA.getValue()) {
                playerManager?.changeQuality(quality = Resolution.HD)
            } else if (quality == Resolution.HD.getValue()) {
                playerManager?.changeQuality(quality = Resolution.VGA)
            } else {
                showToast("暂无不支持第三码流")
            }
        }
    }

    /**
     * 清晰度更新UI
     */
    private fun updateQualityView(quality: Int) {
        (if (quality == Resolution.VGA.getValue()) {
            "标清"
        } else if (quality == Resolution.HD.getValue()) {
            "超清"
        } else if (quality == Resolution.THIRD.getValue()) {
            "第三码流"
        } else {
            ""
        }).let {
            // VGA, HD and THIRD map to their labels, and any other value clears the text.
            findViewById<TextView>(R.id.preview_quality_btn)?.text = it
        }
    }

    /**
     * 视频画面截图
     */
    private fun snapShot() {
        // Snapshot flow: check or request storage permission, and pre-create the target file. On
        // success, show the thumbnail, register the file with the media scanner and schedule the 2
        // s hide. On failure, delete the file and toast the reason.
        requestStoragePermission {
            if (!it) {
                showToast("无存储权限")
                return@requestStoragePermission
            }
            // The file name is the current time in milliseconds plus .jpg, under the app folder in
            // DCIM.
            generateFilePath(".jpg").let { filePath ->
                playerManager?.snapShot(filePath, object : VMSPlayerManager.SnapShotCallback {
                    override fun onSnapShot(errorCode: Int, url: String) {
                        if (SMBCloudSDKContext.isRequestSuccess(errorCode)) {
                            findViewById<AppCompatImageView?>(R.id.preview_snapshotRecord_src_iv)?.apply {
                                isVisible = true
                                // Fisheye images keep their aspect ratio centred; others are
                                // stretched to fill the thumbnail.
                                scaleType = if (playerManager?.getDeviceBean()
                                        ?.isSupportFishEye() == true
                                ) {
                                    ImageView.ScaleType.FIT_CENTER
                                } else {
                                    ImageView.ScaleType.FIT_XY
                                }
                                TPGlideUtils.loadImageWithOutCache(this, url)
                            }
                            // MediaScannerConnection registers the saved file so gallery apps can
                            // list it.
                            MediaScannerConnection.scanFile(this@PreviewActivity, arrayOf(url), null, null)
                            snapShotRecordHandler.removeCallbacks(snapShotRecordRunnable)
                            snapShotRecordHandler.postDelayed(snapShotRecordRunnable, 2000)
                        } else {
                            // Removes the file generateFilePath created when the capture did not
                            // succeed.
                            File(filePath).delete()
                            showToast(SMBCloudSDKConstants.getSnapshotFinishReason(errorCode))
                        }

                    }
                })

            }

        }

    }

    /**
     * 设置水印
     */
    private fun setWaterMarkView() {

    }

    /**
     * 显示云台面板
     */
    private fun showPTZMotorFragment() {

    }

    /**
     * 手动蜂鸣
     */
    private var lastManualAlarmTime = 0L
    /**
     * Countdown length in seconds, taken from the start-alarm response.
     */
    private var countDownTime = 0
    private val manualAlarmHandler = Handler(Looper.getMainLooper())
    /**
     * Computes elapsed seconds since lastManualAlarmTime. If no alarm was started or elapsed
     * exceeds countDownTime, it restores the label and stops. Otherwise it shows the remaining
     * seconds in red and reposts after 1 s; with a countdown of 10, 3 s elapsed shows 7.
     */
    private val manualAlarmRunnable = object : Runnable {
        override fun run() {
            System.currentTimeMillis().let { currentTime ->
                currentTime / 1000 - lastManualAlarmTime
            }.let { startTime ->
                if (lastManualAlarmTime == 0L || startTime > countDownTime) {
                    findViewById<TextView>(R.id.preview_manualAlarm_btn)?.text =
                        getString(R.string.preview_manual_alarm)
                    findViewById<TextView>(R.id.preview_manualAlarm_btn)?.setTextColor(
                        ContextCompat.getColor(this@PreviewActivity, R.color.black_80)
                    )
                    // Nothing else is queued here, because the runnable reposts itself only in the
                    // else branch.
                    manualAlarmHandler.removeCallbacks(this)
                } else {
                    (countDownTime - startTime).let {
                        findViewById<TextView>(R.id.preview_manualAlarm_btn)?.text = "$it"
                    }
                    findViewById<TextView>(R.id.preview_manualAlarm_btn)?.setTextColor(
                        ContextCompat.getColor(this@PreviewActivity, R.color.text_red)
                    )
                    // Reposting once per second drives the countdown until the limit is passed.
                    manualAlarmHandler.postDelayed(this, 1000)
                }
            }
        }
    }

    /**
     * Flipped on every tap before the request is sent, independent of whether the request
     * succeeds.
     */
    private var isAlarming = false

    private fun startOrStopManualAlarm() {
        isAlarming = !isAlarming
        if (isAlarming) {
            SMBCloudSDKContext.devReqStartDoManualAlarm(
                SMBCloudSDKContext.getLifecycleScope(this),
                SMBCloudSDKContext.devGetDeviceInfoBean(devId, true)
            ) {
                if (SMBCloudSDKContext.isRequestSuccess(it.first)) {
                    // Stored in seconds, to match the currentTimeMillis / 1000 arithmetic in
                    // manualAlarmRunnable.
                    lastManualAlarmTime = System.currentTimeMillis() / 1000
                    countDownTime = it.second
                    // Posted at once, so the countdown label appears without a one-second delay.
                    manualAlarmHandler.post(manualAlarmRunnable)
                } else {
                    showToast(SMBCloudSDKContext.getErrorCodeMessage(it.first))
                }
            }
        } else {
            SMBCloudSDKContext.devReqStopDoManualAlarm(
                SMBCloudSDKContext.getLifecycleScope(this),
                SMBCloudSDKContext.devGetDeviceInfoBean(devId, true)
            ) {
                if (SMBCloudSDKContext.isRequestSuccess(it)) {
                    // A successful stop cancels the countdown and restores the default label and
                    // colour.
                    manualAlarmHandler.removeCallbacks(manualAlarmRunnable)
                    findViewById<TextView>(R.id.preview_manualAlarm_btn)?.text =
                        getString(R.string.preview_manual_alarm)
                    findViewById<TextView>(R.id.preview_manualAlarm_btn)?.setTextColor(
                        ContextCompat.getColor(this@PreviewActivity, R.color.black_80)
                    )
                } else {
                    showToast(SMBCloudSDKContext.getErrorCodeMessage(it))
                }
            }
        }
    }

    /**
     * 显示翻转面板
     */
    private fun showSceneFlipFragment() {

    }

    /**
     * 显示变焦面板
     */
    private fun showZoomFragment() {

    }

    /**
     * 展示鱼眼模式
     */
    private fun showFishEyeDisplayModeFragment() {
        showOperationDetailLayout(true)
    }

    /**
     * 显示双向对讲卡片
     */
    internal fun showDeviceTalkFragment() {
        showOperationDetailLayout(true)
    }

    /**
     * The operation bar and detail panel are shown one at a time. Hiding the panel also removes
     * its children, so the next open starts empty.
     */
    private fun showOperationDetailLayout(isShow: Boolean) {
        if (isShow) {
            findViewById<LinearLayout?>(R.id.preview_operation_layout)?.isVisible = false
            findViewById<FrameLayout?>(R.id.preview_operation_detail_layout)?.isVisible = true
        } else {
            findViewById<LinearLayout?>(R.id.preview_operation_layout)?.isVisible = true
            findViewById<FrameLayout?>(R.id.preview_operation_detail_layout)?.isVisible = false
            findViewById<FrameLayout?>(R.id.preview_operation_detail_layout)?.removeAllViews()
        }

    }

    private fun showInputPwdDialog(finishReason: Int) {
        // Reason 35 picks the first hint text only when the device supports media encryption.
        // Every other case uses the second hint text.
        val hintStr = if (playerManager?.getDeviceBean()?.isSupportMediaEncrypt() == true) {
            if (finishReason == 35) {
                "视频已加密，输入密码后即可查看。"
            } else {
                "设备密码已修改，请输入新密码。"
            }
        } else {
            "设备密码已修改，请输入新密码。"
        }
        //需要输入密码
        val dialog = CommonWithPicEditTextDialog.newInstance(
            title = getString(R.string.video_auth_dialog_title),
            cancelEnable = true,
            outSideCancelEnable = false,
            maxTipsInputLength = 4,
            editHint = getString(R.string.video_auth_dialog_title),
            tipsHint = hintStr,
            isShowSeekPwdTips = false,
            context = this@PreviewActivity
        )
        // Sends the typed text to devReqAuthenticate behind a loading indicator. Success closes
        // the dialog and restarts preview; failure keeps it open and shows the error message.
        dialog.setOnClickListener { pwdDialog ->
            (dialog.getEditText().text).let { pwd ->
                showLoading("")
                playerManager?.devReqAuthenticate(pwd) {
                    dismissLoading()
                    if (SMBCloudSDKContext.isRequestSuccess(it)) {
                        pwdDialog.dismiss()
                        playerManager?.restartPreview()
                    } else {
                        showToast(SMBCloudSDKContext.getErrorCodeMessage(it))
                    }
                }
            }

        }.show(supportFragmentManager, getTAG())
    }

    /**
     * recordCallback 必须在startRecord 之前设置
     */
    private fun record() {
        // Set before the permission request, so the callback is in place before startRecord as the
        // doc comment requires.
        playerManager?.setRecordCallback(recordCallback)
        requestStoragePermission {
            if (!it) {
                showToast("无存储权限")
                return@requestStoragePermission
            }
            // One button both starts and stops recording, depending on the manager's recording
            // flag.
            if (playerManager?.isRecording() == true) {
                playerManager?.stopRecord()
            } else {
                generateFilePath(".mp4")?.let { filePath ->
                    playerManager?.startRecord(filePath)
                }
            }
        }
    }

    private val recordCallback = object : VMSPlayerManager.RecordCallback {
        // Shows elapsed recording time, formatted by formatTimeToString.
        override fun onRecording(duration: Long) {
            //本地录像进行中
            findViewById<TextView?>(R.id.preview_record_time_iv)?.isVisible = true
            findViewById<TextView?>(R.id.preview_record_time_iv)?.text =
                formatTimeToString(duration)
        }

        // Always hides the timer. Success shows a thumbnail, scans the file and schedules the
        // shared hide; failure deletes the file at url.
        override fun onFinish(errorCode: Int, url: String) {
            findViewById<TextView?>(R.id.preview_record_time_iv)?.isVisible = false
            if (SMBCloudSDKContext.isRequestSuccess(errorCode)) {
                findViewById<AppCompatImageView?>(R.id.preview_snapshotRecord_src_iv)?.apply {
                    isVisible = true
                    scaleType = if (playerManager?.getDeviceBean()?.isSupportFishEye() == true) {
                        ImageView.ScaleType.FIT_CENTER
                    } else {
                        ImageView.ScaleType.FIT_XY
                    }
                    TPGlideUtils.loadImageWithOutCache(this, url)
                }
                // 关联文件到相册
                MediaScannerConnection.scanFile(this@PreviewActivity, arrayOf(url), null, null)
                // Shares the snapshot hide timer, so a recording thumbnail also disappears after 2
                // s.
                snapShotRecordHandler.removeCallbacks(snapShotRecordRunnable)
                snapShotRecordHandler.postDelayed(snapShotRecordRunnable, 2000)
            } else {
                File(url).delete()
                showToast(SMBCloudSDKConstants.getRecordFinishReason(errorCode))
            }
        }
    }

    /**
     * 预置位截图
     */
    private fun presetSnapshot() {
        // Same flow as snapShot, but it uses presetSnapshot and its own thumbnail view.
        requestStoragePermission {
            if (!it) {
                showToast("无存储权限")
                return@requestStoragePermission
            }
            generateFilePath(".jpg").let { filePath ->
                playerManager?.presetSnapshot(filePath, object : VMSPlayerManager.SnapShotCallback {
                    override fun onSnapShot(errorCode: Int, url: String) {
                        if (SMBCloudSDKContext.isRequestSuccess(errorCode)) {
                            findViewById<AppCompatImageView?>(R.id.preview_presetSnapshot_src_iv)?.apply {
                                isVisible = true
                                // Preset thumbnails always keep their aspect ratio, whatever the
                                // device type.
                                scaleType = ImageView.ScaleType.FIT_CENTER
                                TPGlideUtils.loadImageWithOutCache(this, url)
                            }
                            MediaScannerConnection.scanFile(this@PreviewActivity, arrayOf(url), null, null)
                            snapShotRecordHandler.removeCallbacks(snapShotRecordRunnable)
                            snapShotRecordHandler.postDelayed(snapShotRecordRunnable, 2000)
                        } else {
                            File(filePath).delete()
                            showToast(SMBCloudSDKConstants.getSnapshotFinishReason(errorCode))
                        }

                    }
                })
            }
        }

    }

    companion object {
        const val EXTRA_DEVICE_INFO_DEV_ID = "devId"
        const val EXTRA_DEVICE_INFO_DEV_NAME = "devName"


        /**
         * Puts the id and name under the same keys that initData reads.
         */
        fun startPreviewActivity(activity: Activity, devId: String, deviceName: String) {
            Intent(activity, PreviewActivity::class.java)
                .apply {
                    /**
                     *  跳转前传递数据
                     */
                    putExtra(
                        EXTRA_DEVICE_INFO_DEV_ID,
                        devId
                    )
                    putExtra(
                        EXTRA_DEVICE_INFO_DEV_NAME,
                        deviceName
                    )
                }.also { intent ->
                    activity.startActivity(intent)
                }
        }
    }
}

/**
 * Builds a path under external storage DCIM/<app name>, creating the folder and then an empty file
 * named by the current milliseconds plus postFix. The file exists before the player writes it.
 */
fun generateFilePath(postFix:String): String {
    val fileDir = SMBCloudSDKContext.getContext().run{ Environment.getExternalStorageDirectory().absolutePath + File.separator + Environment.DIRECTORY_DCIM + File.separator + getString(R.string.app_name)}
    SMBCloudSDKCommonUtils.createDir(fileDir)
    val fileName = System.currentTimeMillis().toString() + postFix
    SMBCloudSDKCommonUtils.createFileIfNotExist(fileDir, fileName)
    return fileDir + File.separator + fileName
}

/**
 * Splits seconds into hours, minutes and seconds: 3725 gives 01:02:05. Hours are not wrapped, so
 * 90000 gives 25:00:00.
 */
fun formatTimeToString(time: Long): String {
    val hour = (time / 3600).toInt()
    val minute = (time % 3600 / 60).toInt()
    val second = (time % 60).toInt()
    return String.format("%02d:%02d:%02d", hour, minute, second)
}

/**
 * Disabled views are shown at half opacity. A null receiver does nothing.
 */
fun View?.isViewEnable(enable: Boolean){
    if (enable){
        this?.isEnabled = true
        this?.alpha = 1f
    }else{
        this?.isEnabled = false
        this?.alpha = 0.5f
    }
}

/**
 * Calls back with true at once when both storage permissions are already held. Otherwise it asks
 * through PermissionsUtils.
 */
fun AppCompatActivity.requestStoragePermission(callback: (isGranted: Boolean) -> Unit){
    val permissions =arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE)
    when(PermissionManger.hasPermissions(this,permissions)){
        true -> {
            callback(true)
        }
        false -> {
            PermissionsUtils.requestPermission(this, object : PermissionsUtils.PermissionListener {
                override fun onPermissionGranted(permissions: MutableList<String>?) {
                    // After a fresh grant, a tips dialog with one button is shown and dismissed on
                    // click.
                    TipsDialog.newInstance("存储权限已授予，您可以开始将截图/录像的资源保存到手机系统相册中",
                        "",false,false)
                        .addButton(2,"好的")
                        .setOnClickListener { _, tipsDialog -> tipsDialog.dismiss() }
                        .show(supportFragmentManager)
                }

                // Any denial, including a permanent one, reports false.
                override fun onPermissionDenied(permissions: MutableList<String>?, hasAlwaysDenied: Boolean) {
                    callback(false)
                }
            }, Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE)
        }
    }
}

/**
 * Same pattern for the microphone, and both grant and denial call the callback.
 */
fun Activity.requestAudioPermission(callback:(isGranted: Boolean) -> Unit){
    val permissions = arrayOf(Manifest.permission.RECORD_AUDIO)
    if (PermissionManger.hasPermissions(this,permissions)){
        callback(true)
    }else{
        PermissionsUtils.requestPermission(this, object : PermissionsUtils.PermissionListener {
            override fun onPermissionGranted(permissions: MutableList<String>?) {
                callback(true)
            }

            override fun onPermissionDenied(permissions: MutableList<String>?, hasAlwaysDenied: Boolean) {
                callback(false)
            }
        }, Manifest.permission.RECORD_AUDIO)
    }
}
/**
 * UTC时间戳(毫秒)转东八区时间字符串(精确到秒)，并将"周"替换为"星期"
 */
fun getTimeStringFromUTCLong(playTime: Long): String {
    // A new formatter is built on each call; onPlayTimeUpdate calls this for every time update of
    // a fisheye device.
    val timeLongSdf = TPTransformUtil.getSimpleDateFormatInGMT8("yyyy-MM-dd E HH:mm:ss")
    return TPTransformUtil.getTimeStringFromUTCLong(timeLongSdf, playTime).replace("周","星期")
}
