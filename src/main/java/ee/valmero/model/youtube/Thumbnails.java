/*
 * Holds the optional thumbnail sizes as five independent nullable fields, each with an accessor.
 * Nothing is validated or chosen here, so picking a size and falling back when one is null is up
 * to the caller.
 */
package ee.valmero.model.youtube;

/**
 * The thumbnail sizes YouTube gives for a video; any of them may be missing. The JSON keys are
 * "default", "medium", "high", "standard" and "maxres".
 */
public class Thumbnails {
    /**
     * Named defaultThumbnail because default is a Java keyword. The getDefault and setDefault
     * accessors keep the bean property name default, so the JSON key default can bind to it.
     */
    private Thumbnail defaultThumbnail;
    private Thumbnail medium;
    private Thumbnail high;
    private Thumbnail standard;
    private Thumbnail maxres;

    public Thumbnail getDefault() {
        return defaultThumbnail;
    }

    public void setDefault(Thumbnail defaultThumbnail) {
        this.defaultThumbnail = defaultThumbnail;
    }

    public Thumbnail getMedium() {
        return medium;
    }

    public void setMedium(Thumbnail medium) {
        this.medium = medium;
    }

    public Thumbnail getHigh() {
        return high;
    }

    public void setHigh(Thumbnail high) {
        this.high = high;
    }

    public Thumbnail getStandard() {
        return standard;
    }

    public void setStandard(Thumbnail standard) {
        this.standard = standard;
    }

    public Thumbnail getMaxres() {
        return maxres;
    }

    public void setMaxres(Thumbnail maxres) {
        this.maxres = maxres;
    }
}
