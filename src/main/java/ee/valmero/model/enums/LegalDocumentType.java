/*
 * Kinds of legal document: general, healthcare, and custom business-specific ones.
 */
package ee.valmero.model.enums;

public enum LegalDocumentType {
    GENERAL_TOS,
    GENERAL_PP,
    HEALTHCARE_TOS,
    HEALTHCARE_PP,
    CUSTOM_HEALTHCARE_TOS, // business specific, custom tos
    CUSTOM_HEALTHCARE_PP
}
