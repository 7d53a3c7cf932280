package ee.valmero.model.enums;

/**
 * Event types occurring in digital resource.
 */
public enum DigitalResourceEventType {
    OPENED,
    FINISHED
}
