/* Stand-in for the camera SDK's player status: what the stand-in player reports of one channel. */
package com.tplink.smbcloudsdk.bean;

public class PlayerAllStatus {
    private int channelStatus;
    private int loadingProgress;
    private int wakeUpRemainTime;
    private int channelFinishReason;
    private int quality;
    private int playVolume;

    public int getChannelStatus() { return channelStatus; }
    public void setChannelStatus(int channelStatus) { this.channelStatus = channelStatus; }
    public int getLoadingProgress() { return loadingProgress; }
    public void setLoadingProgress(int loadingProgress) { this.loadingProgress = loadingProgress; }
    public int getWakeUpRemainTime() { return wakeUpRemainTime; }
    public void setWakeUpRemainTime(int wakeUpRemainTime) { this.wakeUpRemainTime = wakeUpRemainTime; }
    public int getChannelFinishReason() { return channelFinishReason; }
    public void setChannelFinishReason(int channelFinishReason) { this.channelFinishReason = channelFinishReason; }
    public int getQuality() { return quality; }
    public void setQuality(int quality) { this.quality = quality; }
    public int getPlayVolume() { return playVolume; }
    public void setPlayVolume(int playVolume) { this.playVolume = playVolume; }
    public boolean isPlaying() { return channelStatus == 2; }
    public boolean isPaused() { return channelStatus == 3; }
}
