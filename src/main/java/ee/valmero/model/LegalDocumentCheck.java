/*
 * Holds the legal-document versions a user has accepted next to the latest published versions,
 * with links to the latest ones. No comparison happens here; a caller decides whether acceptance
 * is out of date by comparing the active and latest values. All fields start null.
 */
package ee.valmero.model;

public class LegalDocumentCheck {

    /**
     * Paired with latestTermsOfService; a difference between the two is what a caller can check.
     */
    private String activeTermsOfService;
    private String activePrivacyPolicy;
    private String latestTermsOfService;
    private String latestPrivacyPolicy;
    /**
     * Links are kept only for the latest documents, not for the active ones.
     */
    private String latestTermsOfServiceUrl;
    private String latestPrivacyPolicyUrl;

    /**
     * Returns null when the user's accepted version was never set.
     */
    public String getActiveTermsOfService() {
        return activeTermsOfService;
    }

    public void setActiveTermsOfService(String activeTermsOfService) {
        this.activeTermsOfService = activeTermsOfService;
    }

    public String getActivePrivacyPolicy() {
        return activePrivacyPolicy;
    }

    public void setActivePrivacyPolicy(String activePrivacyPolicy) {
        this.activePrivacyPolicy = activePrivacyPolicy;
    }

    /**
     * Returned as a plain string; nothing here parses or orders versions.
     */
    public String getLatestTermsOfService() {
        return latestTermsOfService;
    }

    public void setLatestTermsOfService(String latestTermsOfService) {
        this.latestTermsOfService = latestTermsOfService;
    }

    public String getLatestPrivacyPolicy() {
        return latestPrivacyPolicy;
    }

    public void setLatestPrivacyPolicy(String latestPrivacyPolicy) {
        this.latestPrivacyPolicy = latestPrivacyPolicy;
    }

    public String getLatestTermsOfServiceUrl() {
        return latestTermsOfServiceUrl;
    }

    public void setLatestTermsOfServiceUrl(String latestTermsOfServiceUrl) {
        this.latestTermsOfServiceUrl = latestTermsOfServiceUrl;
    }

    public String getLatestPrivacyPolicyUrl() {
        return latestPrivacyPolicyUrl;
    }

    public void setLatestPrivacyPolicyUrl(String latestPrivacyPolicyUrl) {
        this.latestPrivacyPolicyUrl = latestPrivacyPolicyUrl;
    }
}
