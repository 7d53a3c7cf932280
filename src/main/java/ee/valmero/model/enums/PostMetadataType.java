/*
 * Kinds of metadata a post can carry, eleven in all.
 */
package ee.valmero.model.enums;

public enum PostMetadataType {
    YOUTUBE,
    OPEN_GRAPH,
    ELBEFEN_APP_STORE,
    SURVEY,
    TRANSLATE_TEXT,
    QUESTIONNAIRE_LINK,
    QUESTIONNAIRE_RESULT,
    PRE_VISIT,
    BUSINESS_CARD,
    TYPING,
    QUESTIONNAIRE_REQUEST
}
