/*
 * Stand-in for the camera SDK's device info: one camera entry of the stand-in's cloud.json, read with
 * Gson, capabilities and the state the stand-in camera needs.
 */
package com.tplink.smbcloudsdk.bean;

public class DeviceInfoBean {
    private String devId = "";
    private String name = "";
    private String password = "";
    private boolean online;
    private int wakeUpSeconds;
    private int alarmSeconds;
    private int ptzLimit;
    private boolean corridorRotateClockWise;
    private boolean supportFishEye;
    private boolean supportMediaEncrypt;
    private boolean supportSound;
    private boolean supportPTZOrMotor;
    private boolean supportSceneFlip;
    private boolean supportSpeech;
    private boolean parentSupportSpeech;
    private boolean supportSwitchZoomMultiple;
    private boolean supportZoom;
    private ModuleSpec moduleSpec = new ModuleSpec();

    public String getDevId() { return devId; }
    public String getName() { return name; }
    public String getPassword() { return password; }
    public boolean isOnline() { return online; }
    public int getWakeUpSeconds() { return wakeUpSeconds; }
    public int getAlarmSeconds() { return alarmSeconds; }
    public int getPtzLimit() { return ptzLimit; }
    public boolean isCorridorRotateClockWise() { return corridorRotateClockWise; }
    public boolean isSupportFishEye() { return supportFishEye; }
    public boolean isSupportMediaEncrypt() { return supportMediaEncrypt; }
    public boolean isSupportSound() { return supportSound; }
    public boolean isDeviceSupportPTZOrMotor() { return supportPTZOrMotor; }
    public boolean isSupportSceneFlip() { return supportSceneFlip; }
    public boolean isDeviceSupportSpeech() { return supportSpeech; }
    public boolean isParentDeviceSupportSpeech() { return parentSupportSpeech; }
    public boolean isSupportSwitchZoomMultiple() { return supportSwitchZoomMultiple; }
    public boolean isSupportZoom() { return supportZoom; }
    public ModuleSpec getModuleSpec() { return moduleSpec; }

    public static class ModuleSpec {
        private boolean supportManualAlarm;
        private boolean supportFishEye;

        public boolean isSupportManualAlarm() { return supportManualAlarm; }
        public boolean isSupportFishEye() { return supportFishEye; }
    }
}
