/*
 * Holds only a document code beyond BaseEntity; the code is a free string.
 */
package ee.valmero.model;

/**
 * A version of a legal document (terms of service, privacy policy).
 */
public class LegalDocument extends BaseEntity {
    private static final long serialVersionUID = 20180613L;

    private String code;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }
}
