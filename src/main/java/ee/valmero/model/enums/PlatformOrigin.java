package ee.valmero.model.enums;

/**
 * Origin of ehr platform.
 */
public enum PlatformOrigin {
    BROWSER,
    BOOTH,
    APP,
    ANDROID,
    IOS
}
