/*
 * Carries three nullable flags, each telling whether one named xroad consent is valid, as a
 * Serializable value with no identity of its own.
 */
package ee.valmero.model;

import java.io.Serializable;

public class XRoadValidConsents implements Serializable {
    private static final long serialVersionUID = 202211102L;

    private Boolean xRoadConsentKirstInsured;

    private Boolean xRoadConsentRetsPrescriptionInfo;

    private Boolean xRoadConsentRetsPrescriptionDetailed;

    /**
     * The accessors keep the lowercase x after get and set so that bean-style property names match
     * the field names. Renaming them to a capital X can change the property name that a serializer
     * derives.
     */
    public Boolean getxRoadConsentKirstInsured() {
        return xRoadConsentKirstInsured;
    }

    public void setxRoadConsentKirstInsured(Boolean xRoadConsentKirstInsured) {
        this.xRoadConsentKirstInsured = xRoadConsentKirstInsured;
    }

    public Boolean getxRoadConsentRetsPrescriptionInfo() {
        return xRoadConsentRetsPrescriptionInfo;
    }

    public void setxRoadConsentRetsPrescriptionInfo(Boolean xRoadConsentRetsPrescriptionInfo) {
        this.xRoadConsentRetsPrescriptionInfo = xRoadConsentRetsPrescriptionInfo;
    }

    public Boolean getxRoadConsentRetsPrescriptionDetailed() {
        return xRoadConsentRetsPrescriptionDetailed;
    }

    public void setxRoadConsentRetsPrescriptionDetailed(Boolean xRoadConsentRetsPrescriptionDetailed) {
        this.xRoadConsentRetsPrescriptionDetailed = xRoadConsentRetsPrescriptionDetailed;
    }
}
