/*
 * Kinds of DigitalResource, including FOLDER, stored in its type field.
 */
package ee.valmero.model.enums;

public enum DigitalResourceType {
    ACTION,
    AUDIO,
    FOLDER,
    LINK,
    TEXT,
    VIDEO,
    BOOK,
    CONSULTATION,
    APP,
    COACHING_GROUP,
    COACHING,
    AI_RECOMMENDATION
}
