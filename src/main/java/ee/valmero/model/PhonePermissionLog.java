/*
 * Collects device facts and four permission flags into one object on top of BaseEntity. Each value
 * is set through its own setter and nothing is read from the device here, so whoever fills the
 * object decides what each field holds.
 */
package ee.valmero.model;

/**
 * Device and permission state sent to the backend for support.
 */
public class PhonePermissionLog extends BaseEntity {
    private static final long serialVersionUID = 20170629L;

    /**
     * Device id, model, OS version, platform and app version are free strings with no format
     * checks.
     */
    private String deviceId;
    private String modelName;
    private String osVersion;
    private String platform;
    private String appVersion;
    /**
     * Each permission is a boxed Boolean with three states: true, false, and null when no value
     * was set. A reader must check for null before unboxing.
     */
    private Boolean cameraPermission;
    private Boolean microphonePermission;
    private Boolean notificationPermission;
    private Boolean mediaPermission;

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getModelName() {
        return modelName;
    }

    public void setModelName(String modelName) {
        this.modelName = modelName;
    }

    public String getOsVersion() {
        return osVersion;
    }

    public void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
    }

    public String getPlatform() {
        return platform;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public Boolean getCameraPermission() {
        return cameraPermission;
    }

    public void setCameraPermission(Boolean cameraPermission) {
        this.cameraPermission = cameraPermission;
    }

    public Boolean getMicrophonePermission() {
        return microphonePermission;
    }

    public void setMicrophonePermission(Boolean microphonePermission) {
        this.microphonePermission = microphonePermission;
    }

    public Boolean getNotificationPermission() {
        return notificationPermission;
    }

    public void setNotificationPermission(Boolean notificationPermission) {
        this.notificationPermission = notificationPermission;
    }

    public Boolean getMediaPermission() {
        return mediaPermission;
    }

    public void setMediaPermission(Boolean mediaPermission) {
        this.mediaPermission = mediaPermission;
    }
}
