/*
 * Embeds a cloud camera player in a uni-app native component whose host view is a FrameLayout.
 * Setting the "init" property stores the device id and builds a VMSPlayerManager, which starts an
 * HD preview once the device has initialized. JS-callable methods forward display-mode, volume,
 * pause, quality, image-switch and alarm commands either to the player manager or to
 * SMBCloudSDKContext device requests, and reply through UniJSCallback with a "code" field. Player
 * status, quality, volume and device-info changes go back to JS as global "myEvent" events. The
 * activity resume, pause and destroy hooks restart, stop and release the preview, and player
 * commands sent before init reach a null playerManager and do nothing.
 */
package com.cn.weldatix

import android.content.Context
import android.widget.FrameLayout
import android.widget.Toast
import androidx.lifecycle.LifecycleOwner
import com.alibaba.fastjson.JSONObject
import com.tplink.render.common.DisplayMode
import com.tplink.render.common.ScaleMode
import com.tplink.smbcloudbizcommon.TPScreenUtil
import com.tplink.smbcloudsdk.SMBCloudSDKContext
import com.tplink.smbcloudsdk.bean.PlayerAllStatus
import com.tplink.smbcloudsdk.bean.Resolution
import com.tplink.smbcloudsdk.manager.VMSPlayerManager
import com.tplink.smbcloudsdk.manager.VMSPlayerManager.VideoViewCallback
import com.tplink.smbcloudsdk.util.SMBCloudSDKCommonUtils
import io.dcloud.feature.uniapp.UniSDKInstance
import io.dcloud.feature.uniapp.annotation.UniJSMethod
import io.dcloud.feature.uniapp.bridge.UniJSCallback
import io.dcloud.feature.uniapp.ui.action.AbsComponentData
import io.dcloud.feature.uniapp.ui.component.AbsVContainer
import io.dcloud.feature.uniapp.ui.component.UniComponent
import io.dcloud.feature.uniapp.ui.component.UniComponentProp

class MonitorView : UniComponent<FrameLayout> {

    constructor(instance: UniSDKInstance?, parent: AbsVContainer<*>?, basicComponentData: AbsComponentData<*>?) : super(
        instance,
        parent,
        basicComponentData
    )

    private var playerManager: VMSPlayerManager? = null
    /**
     * Container the player's video view is added into from onVideoViewAdd; it is assigned only in
     * initComponentHostView, so the non-null assertion there relies on the host view existing
     * before the player asks for it.
     */
    var frameLayout: FrameLayout? = null
    /**
     * Empty until init runs; the alarm and image-switch requests read this field to look up device
     * info, not a parameter.
     */
    private var devId = ""

    override fun initComponentHostView(context: Context): FrameLayout {
        frameLayout = FrameLayout(context)
        return frameLayout!!
    }

    @UniComponentProp(name = "init")
    fun init(devId: String) {
        // Stored before the player is built because later JS calls such as the alarm and
        // image-switch requests depend on this field.
        this.devId = devId
        initAutoPlay(devId)
    }

    @UniJSMethod
    fun test() {
        switchDisplayModeFragment(6)
    }

    /**
     * 切换显示模式
     */
    @UniJSMethod
    fun switchDisplayModeFragment(displayMode: Int) {
        // Codes 0 to 4 select a fisheye layout; any other value matches no branch and leaves the
        // current mode unchanged.
        when (displayMode) {
            0 -> playerManager?.setDisplayMode(DisplayMode.FisheyeWinPlaneTop)
            1 -> playerManager?.setDisplayMode(DisplayMode.FisheyeWinPlaneTopQuad)
            2 -> playerManager?.setDisplayMode(DisplayMode.Fisheye180D)
            3 -> playerManager?.setDisplayMode(DisplayMode.Fisheye360D)
            4 -> playerManager?.setDisplayMode(DisplayMode.FisheyeCylinder)
        }
    }

    /**
     * 触发/停止设备响铃
     */
    @UniJSMethod
    fun startOrStopManualAlarm(isAlarming: Boolean, callback: UniJSCallback?) {
        if (isAlarming) {
            // The request runs in the lifecycle scope of the host context, so that context must be
            // a LifecycleOwner or the cast throws; device info is fetched by the stored devId.
            SMBCloudSDKContext.devReqStartDoManualAlarm(
                SMBCloudSDKContext.getLifecycleScope(mUniSDKInstance.context as LifecycleOwner),
                SMBCloudSDKContext.devGetDeviceInfoBean(devId, true)
            ) {
                callback?.invoke(
                    JSONObject().apply {
                        // For the start request, the first element of the result is what JS
                        // receives as code.
                        put("code", it.first)
                    }
                )
            }
        } else {
            SMBCloudSDKContext.devReqStopDoManualAlarm(
                SMBCloudSDKContext.getLifecycleScope(mUniSDKInstance.context as LifecycleOwner),
                SMBCloudSDKContext.devGetDeviceInfoBean(devId, true)
            ) {
                callback?.invoke(
                    JSONObject().apply {
                        put("code", it)
                    }
                )
            }
        }
    }

    /**
     * 视频切换
     */
    @UniJSMethod
    fun changeImageSwitch(switchType: Int, callback: UniJSCallback?) {
        // The when has only an else branch, so every switchType value takes the same path and is
        // passed to the request unchanged.
        when (switchType) {
            else -> {
                val deviceInfoBean = SMBCloudSDKContext.devGetDeviceInfoBean(devId, true)
                SMBCloudSDKContext.devReqSetImageSwitch(
                    SMBCloudSDKContext.getLifecycleScope(mUniSDKInstance.context as LifecycleOwner), deviceInfoBean, switchType
                ) {

                    // JS gets the code whether or not the request succeeded; the toast below
                    // appears only when isRequestSuccess accepts it.
                    callback?.invoke(
                        JSONObject().apply {
                            put("code", it)
                        }
                    )

                    if (SMBCloudSDKContext.isRequestSuccess(it)) {
                        Toast.makeText(mUniSDKInstance.context, "切换成功", Toast.LENGTH_SHORT).show()
                    }
                }
            }
        }
    }

    /**
     * 设置音量开关
     */
    @UniJSMethod
    fun toggleVolume() {
        val playerStatus = playerManager?.getPlayerStatus()
        // A null status or a volume of 0 turns sound on; any positive playVolume, for example 50,
        // turns it off.
        if (playerStatus != null && playerStatus.playVolume > 0) {
            playerManager?.changeVolume(false)
        } else {
            playerManager?.changeVolume(true)
        }
    }

    /**
     * 继续/暂停播放
     */
    @UniJSMethod
    fun resumeOrPause() {
        val playerStatus = playerManager?.getPlayerStatus()
        // If the player is neither playing nor paused, for example while loading, neither call is
        // made.
        if (playerStatus?.isPlaying == true) {
            playerManager?.pause()
        } else if (playerStatus?.isPaused == true) {
            playerManager?.resume()
        }
    }

    /**
     * 切换清晰度
     */
    @UniJSMethod
    fun changeQuality() {
        val playerStatus = playerManager?.getPlayerStatus()
        val quality = playerStatus?.quality
        // Toggles only between VGA and HD; a null status or any other quality, such as THIRD,
        // leaves the stream unchanged.
        when (quality) {
            Resolution.VGA.value -> {
                playerManager?.changeQuality(Resolution.HD)
            }
            Resolution.HD.value -> {
                playerManager?.changeQuality(Resolution.VGA)
            }
        }
    }

    /**
     * 普通设置自动播放
     */
    @UniJSMethod
    fun initAutoPlay(devId: String) {
        // The host context must be a LifecycleOwner, or the cast throws; each call releases the
        // previous player manager and builds a new one.
        playerManager?.release()
        playerManager = VMSPlayerManager(SMBCloudSDKContext.getLifecycleScope((context as LifecycleOwner)))
        playerManager?.setDevCheckUserInfo(false)
        playerManager?.setPassword("YOUR_DEVICE_PASSWORD")

        // Preview starts only from the init completion callback, always at HD, so calling it
        // earlier is not needed.
        playerManager?.init(devId) {
            playerManager?.startPreview(Resolution.HD)
        }

        // Callbacks are attached to the newly built manager right after init is issued.
        initCallback()


    }

    private fun initCallback() {
        playerManager?.setVideoViewCallback(object : VideoViewCallback {
            override fun onVideoViewAdd() {
                playerManager?.addVideoViewSafely(frameLayout!!)
            }

            override fun onGetScaleMode(): ScaleMode {
                // Precedence: a clockwise-rotated corridor view always fits, then fisheye devices
                // or landscape orientation fill, and everything else fits.
                return if (playerManager?.isCorridorRotateClockWise() == true) {
                    ScaleMode.AspectFit
                } else if (playerManager?.getDeviceBean()?.isSupportFishEye == true || SMBCloudSDKCommonUtils.isLandscape()) {
                    ScaleMode.Fill
                } else {
                    ScaleMode.AspectFit
                }
            }

            override fun onGetDisplayRatio(): Float {
                // Fisheye gives a square ratio of 1.0; a rotated corridor gives 16/9 ≈ 1.78;
                // otherwise the ratio is portrait 9/16 = 0.5625.
                return if (playerManager?.getDeviceBean()?.isSupportFishEye == true) {
                    1.0f
                } else {
                    if (playerManager?.isCorridorRotateClockWise() == true) 16.0f / 9.0f else 9.0f / 16.0f
                }
            }

            override fun onGetVerticalOffset(): Int {
                return if (SMBCloudSDKCommonUtils.isLandscape() || playerManager?.getDeviceBean()?.isSupportFishEye == true)
                    // Outside landscape and fisheye, the offset is minus half the status bar
                    // height; a 48 px bar gives -24.
                    0 else -context.let { TPScreenUtil.getStatusBarHeight(it) } / 2
            }

            override fun isHandleTouchEvent(): Boolean {
                // Reports that the player handles touch events on the video view.
                return true
            }
        })

        playerManager?.setPlayStatusCallback(object : VMSPlayerManager.PlayStatusCallback {
            override fun onStatusChange(playerStatus: PlayerAllStatus) {
                val msg: MutableMap<String, Any> = java.util.HashMap()

                // Translates the numeric channel status into a string for JS; any code not listed,
                // 0 included, is reported as authFail.
                when (playerStatus.channelStatus) {
                    -2 -> {
                        msg["playerStatus"] = "authFail"
                    }
                    -1 -> {
                        msg["playerStatus"] = "wakeup"
                    }
                    1 -> {
                        msg["playerStatus"] = "loading"
                    }
                    2 -> {
                        msg["playerStatus"] = "playing"
                    }
                    3 -> {
                        msg["playerStatus"] = "paused"
                    }
                    else -> {
                        msg["playerStatus"] = "authFail"
                    }
                }
                // Every listener posts to the same "myEvent" name, so JS tells the events apart by
                // the map key: playerStatus, onQualityChange, onVolumeChange or isOnline.
                mUniSDKInstance.fireGlobalEventCallback("myEvent", msg)
            }

            override fun onPlayTimeUpdate(playTime: Long) {
                if (playerManager?.getDeviceBean()?.isSupportFishEye == true) {
                }
            }

            override fun onQualityChange(quality: Int) {
                // Encodes quality as "0" for VGA, "1" for HD and "2" for THIRD; an unrecognized
                // value is sent as an empty string.
                var qualityValue = if (quality == Resolution.VGA.value) {
                    "0"
                } else if (quality == Resolution.HD.value) {
                    "1"
                } else if (quality == Resolution.THIRD.value) {
                    "2"
                } else {
                    ""
                }
                val msg: MutableMap<String, Any> = java.util.HashMap()
                msg["onQualityChange"] = qualityValue
                mUniSDKInstance.fireGlobalEventCallback("myEvent", msg)
            }

            override fun onVolumeChange(enable: Boolean) {
                val msg: MutableMap<String, Any> = java.util.HashMap()
                msg["onVolumeChange"] = enable
                mUniSDKInstance.fireGlobalEventCallback("myEvent", msg)

            }

            override fun onGetDeviceInfo(errorCode: Int) {
                val msg: MutableMap<String, Any> = java.util.HashMap()
                // The raw error code is sent under isOnline, not a boolean, so JS must interpret
                // the code itself.
                msg["isOnline"] = errorCode
                mUniSDKInstance.fireGlobalEventCallback("myEvent", msg)
                if (SMBCloudSDKContext.isRequestSuccess(errorCode)) {
                }
            }
        })
    }

    override fun onActivityResume() {
        super.onActivityResume()
        // Restarts the preview that onActivityPause stopped.
        playerManager?.restartPreview()
    }

    override fun onActivityPause() {
        super.onActivityPause()
        playerManager?.stop()
    }

    override fun onActivityDestroy() {
        super.onActivityDestroy()
        // Frees the player when the activity ends; initAutoPlay likewise releases any previous
        // manager before building a new one.
        playerManager?.release()
    }
}
