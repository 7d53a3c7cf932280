/*
 * Two-field status of the chart image.
 */
package ee.valmero.model.questionnaire;

import ee.valmero.model.BaseEntity;

/**
 * The radar chart image of the mental profile; url is usable once generated is true.
 */
public class MyMentalProfileRadarChart extends BaseEntity {
    private static final long serialVersionUID = 20230306L;

    /**
     * Boxed, so it can be null. Boolean.TRUE.equals(generated) treats null as not generated and
     * avoids an unboxing error.
     */
    private Boolean generated;
    private String url;

    public Boolean getGenerated() {
        return generated;
    }

    public void setGenerated(Boolean generated) {
        this.generated = generated;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
