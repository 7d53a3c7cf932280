/*
 * Kinds of chat post, from text and media to calls.
 */
package ee.valmero.model.enums;

public enum ChatPostType {
    AUDIO,
    TEXT,
    CALL,
    PICTURE,
    VIDEO,
    DOCUMENT
}
