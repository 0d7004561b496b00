/*
 * Stand-in for the camera SDK's player. The camera and the renderer are plain: what the player reports
 * is computed from the camera's cloud.json entry and the calls, and the video is a coloured view that
 * names the camera and its display mode; snapshots and recordings hold a JPEG of that view.
 */
package com.tplink.smbcloudsdk.manager

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import com.tplink.render.common.DisplayMode
import com.tplink.render.common.ScaleMode
import com.tplink.smbcloudsdk.CloudStandIn
import com.tplink.smbcloudsdk.SMBCloudSDKContext
import com.tplink.smbcloudsdk.bean.DeviceInfoBean
import com.tplink.smbcloudsdk.bean.PlayerAllStatus
import com.tplink.smbcloudsdk.bean.Resolution
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import java.io.FileOutputStream

/**
 * Simulates a playback session as a series of status reports. init fetches the camera and passes
 * an error code to onGetDeviceInfo; startPreview cancels any earlier play job before launching
 * play. For an online camera not yet woken, play counts wakeUpSeconds down once a second with
 * channel status -1; awake then stays set, so later previews skip this. Next it reports loading at
 * 0, 25, 50, 75 and 100 with status 1, every 200 ms. It then ends with status 0 for a missing or
 * offline camera, or with -2 when the camera's password differs from the one set or confirmed by
 * devReqAuthenticate. Otherwise it reports status 2, asks for the video view, and loops once a
 * second, sending the time while playing.
 */
class VMSPlayerManager(private val scope: CoroutineScope) {

    interface VideoViewCallback {
        fun onVideoViewAdd()
        fun onGetScaleMode(): ScaleMode
        fun onGetDisplayRatio(): Float
        fun onGetVerticalOffset(): Int
        fun isHandleTouchEvent(): Boolean
    }

    interface PlayStatusCallback {
        fun onStatusChange(playerStatus: PlayerAllStatus)
        fun onPlayTimeUpdate(playTime: Long)
        fun onQualityChange(quality: Int)
        fun onVolumeChange(enable: Boolean)
        fun onGetDeviceInfo(errorCode: Int)
    }

    interface SnapShotCallback {
        fun onSnapShot(errorCode: Int, url: String)
    }

    interface RecordCallback {
        fun onRecording(duration: Long)
        fun onFinish(errorCode: Int, url: String)
    }

    private val status = PlayerAllStatus()
    private var device: DeviceInfoBean? = null
    private var checkUserInfo = true
    private var password = ""
    private var awake = false
    private var resolution: Resolution? = null
    private var displayMode: DisplayMode? = null
    private var videoViewCallback: VideoViewCallback? = null
    private var playStatusCallback: PlayStatusCallback? = null
    private var recordCallback: RecordCallback? = null
    private var videoView: TextView? = null
    private var playJob: Job? = null
    private var recordJob: Job? = null
    private var recordPath = ""

    fun setDevCheckUserInfo(check: Boolean) {
        checkUserInfo = check
    }

    fun setPassword(password: String) {
        this.password = password
    }

    fun setVideoViewCallback(callback: VideoViewCallback) {
        videoViewCallback = callback
    }

    fun setPlayStatusCallback(callback: PlayStatusCallback) {
        playStatusCallback = callback
    }

    fun getPlayStatusCallback(): PlayStatusCallback? = playStatusCallback

    fun setRecordCallback(callback: RecordCallback) {
        recordCallback = callback
    }

    fun getPlayerStatus(): PlayerAllStatus = status

    fun getDeviceBean(): DeviceInfoBean? = device

    fun isCorridorRotateClockWise(): Boolean = device?.isCorridorRotateClockWise == true

    fun isRecording(): Boolean = recordJob?.isActive == true

    fun getPlayerFinishMessage(finishReason: Int): String? = FINISH_MESSAGES[finishReason]

    /** Looks the camera up (with the account's session when user info is checked), then calls back. */
    fun init(devId: String, callback: () -> Unit) {
        scope.launch {
            val camera = CloudStandIn.camera(devId)
            val errorCode = if (checkUserInfo) CloudStandIn.deviceRequest(devId) else CloudStandIn.cameraState(camera)
            device = camera
            playStatusCallback?.onGetDeviceInfo(errorCode)
            callback()
        }
    }

    fun startPreview(resolution: Resolution) {
        stop()
        this.resolution = resolution
        status.quality = resolution.value
        playJob = scope.launch { play() }
    }

    /** Starts the last preview again; before the first startPreview there is nothing to restart. */
    fun restartPreview() {
        resolution?.let { startPreview(it) }
    }

    private suspend fun play() {
        val camera = device
        if (camera != null && camera.isOnline && !awake) {
            for (remain in camera.wakeUpSeconds downTo 1) {
                report(-1) { wakeUpRemainTime = remain }
                delay(1000)
            }
            awake = true
        }
        for (progress in 0..100 step 25) {
            report(1) { loadingProgress = progress }
            delay(200)
        }
        val finishReason = when {
            camera == null -> REASON_NOT_FOUND
            !camera.isOnline -> REASON_OFFLINE
            camera.password.isNotEmpty() && camera.password != password ->
                if (camera.isSupportMediaEncrypt) REASON_MEDIA_ENCRYPTED else REASON_PASSWORD_CHANGED
            else -> 0
        }
        if (finishReason != 0) {
            val channelStatus = if (finishReason == REASON_NOT_FOUND || finishReason == REASON_OFFLINE) 0 else -2
            report(channelStatus) { channelFinishReason = finishReason }
            return
        }
        report(2) { channelFinishReason = 0 }
        videoViewCallback?.onVideoViewAdd()
        playStatusCallback?.onQualityChange(status.quality)
        while (true) {
            delay(1000)
            if (status.isPlaying) playStatusCallback?.onPlayTimeUpdate(System.currentTimeMillis())
        }
    }

    private fun report(channelStatus: Int, change: PlayerAllStatus.() -> Unit = {}) {
        status.channelStatus = channelStatus
        status.change()
        playStatusCallback?.onStatusChange(status)
    }

    fun pause() {
        if (status.isPlaying) report(3)
    }

    fun resume() {
        if (status.isPaused) report(2)
    }

    fun stop() {
        if (isRecording()) stopRecord()
        playJob?.cancel()
        status.channelStatus = 0
    }

    fun release() {
        stop()
        (videoView?.parent as? ViewGroup)?.removeView(videoView)
        videoView = null
    }

    fun changeVolume(enable: Boolean) {
        status.playVolume = if (enable) 100 else 0
        playStatusCallback?.onVolumeChange(enable)
    }

    fun changeQuality(quality: Resolution) {
        resolution = quality
        status.quality = quality.value
        playStatusCallback?.onQualityChange(quality.value)
    }

    fun setDisplayMode(mode: DisplayMode) {
        displayMode = mode
        showFrame()
    }

    /** Moves the video view (made when the video first plays) into the holder, shifted by the callback's vertical offset. */
    fun addVideoViewSafely(holder: FrameLayout) {
        val view = videoView ?: if (status.isPlaying) VideoView(holder.context).also { videoView = it } else return
        (view.parent as? ViewGroup)?.removeView(view)
        holder.addView(view, FrameLayout.LayoutParams(-1, -1, Gravity.CENTER))
        view.translationY = (videoViewCallback?.onGetVerticalOffset() ?: 0).toFloat()
        showFrame()
    }

    private fun showFrame() {
        videoView?.text = listOfNotNull(device?.name, displayMode?.name).joinToString(" ")
    }

    fun snapShot(filePath: String, callback: SnapShotCallback) = capture(filePath, callback)

    fun presetSnapshot(filePath: String, callback: SnapShotCallback) = capture(filePath, callback)

    private fun capture(filePath: String, callback: SnapShotCallback) {
        scope.launch {
            val errorCode = if (status.isPlaying) 0 else CloudStandIn.NOT_PLAYING
            if (errorCode == 0) writeFrame(filePath)
            callback.onSnapShot(errorCode, filePath)
        }
    }

    private fun writeFrame(filePath: String) {
        val view = videoView ?: return
        val bitmap = Bitmap.createBitmap(view.width.coerceAtLeast(16), view.height.coerceAtLeast(9), Bitmap.Config.ARGB_8888)
        bitmap.eraseColor(FRAME_COLOR)
        view.draw(Canvas(bitmap))
        FileOutputStream(filePath).use { bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it) }
    }

    fun startRecord(filePath: String) {
        if (!status.isPlaying) {
            recordCallback?.onFinish(CloudStandIn.NOT_PLAYING, filePath)
            return
        }
        recordPath = filePath
        recordJob = scope.launch {
            var seconds = 0L
            while (true) {
                recordCallback?.onRecording(seconds++)
                delay(1000)
            }
        }
    }

    fun stopRecord() {
        recordJob?.cancel()
        writeFrame(recordPath)
        recordCallback?.onFinish(0, recordPath)
    }

    fun devReqAuthenticate(password: CharSequence, callback: (Int) -> Unit) {
        scope.launch {
            val errorCode = if (device?.password == password.toString()) 0 else CloudStandIn.WRONG_DEVICE_PASSWORD
            if (errorCode == 0) this@VMSPlayerManager.password = password.toString()
            callback(errorCode)
        }
    }

    /** The video: AspectFit keeps the callback's width-to-height ratio inside the holder, Fill fills it. */
    private inner class VideoView(context: Context) : TextView(context) {
        init {
            setBackgroundColor(FRAME_COLOR)
            setTextColor(Color.WHITE)
            gravity = Gravity.CENTER
        }

        override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
            val ratio = videoViewCallback?.takeIf { it.onGetScaleMode() == ScaleMode.AspectFit }?.onGetDisplayRatio()
                ?: return
            val width = MeasureSpec.getSize(widthMeasureSpec)
            val height = MeasureSpec.getSize(heightMeasureSpec)
            if (width / ratio <= height) setMeasuredDimension(width, (width / ratio).toInt())
            else setMeasuredDimension((height * ratio).toInt(), height)
        }
    }

    companion object {
        private const val FRAME_COLOR = 0xFF2E7D32.toInt()
        private const val REASON_OFFLINE = 20
        private const val REASON_NOT_FOUND = 21
        private const val REASON_PASSWORD_CHANGED = 34
        private const val REASON_MEDIA_ENCRYPTED = 35
        private val FINISH_MESSAGES = mapOf(
            REASON_OFFLINE to "设备离线，请检查设备网络",
            REASON_NOT_FOUND to "设备不存在",
            REASON_PASSWORD_CHANGED to "设备密码已修改",
            REASON_MEDIA_ENCRYPTED to "视频已加密"
        )
    }
}
