package ee.valmero.model.enums;

/**
 * Operating system the device runs on
 */
public enum DeviceOperatingSystem {
    ANDROID,
    IOS
}
