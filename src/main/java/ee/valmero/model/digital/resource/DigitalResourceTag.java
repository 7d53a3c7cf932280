/*
 * One tag string per entity. The entity holds no link back to its resource.
 */
package ee.valmero.model.digital.resource;

import ee.valmero.model.BaseEntity;

/**
 * A tag of a digital resource; the tag names double as service condition filters when booking.
 */
public class DigitalResourceTag extends BaseEntity {

    private static final long serialVersionUID = 20230718L;

    private String tag;

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }
}
