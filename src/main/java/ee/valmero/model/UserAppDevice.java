/*
 * Plain data holder that pairs a device id with its FCM registration token. The two-argument
 * constructor sets both fields, and the no-argument constructor leaves both null until the setters
 * run.
 */
package ee.valmero.model;

/**
 * The app installation of a user: device id and its FCM registration token.
 */
public class UserAppDevice extends BaseEntity {
    /**
     * Fixed serialization version. Changing it makes instances that were Java-serialized under the
     * old value fail to deserialize.
     */
    private static final long serialVersionUID = 20170629L;

    private String deviceId;
    private String fcmToken;

    public UserAppDevice() {
    }

    public UserAppDevice(String deviceId, String fcmToken) {
        this.deviceId = deviceId;
        this.fcmToken = fcmToken;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getFcmToken() {
        return fcmToken;
    }

    public void setFcmToken(String fcmToken) {
        this.fcmToken = fcmToken;
    }
}
