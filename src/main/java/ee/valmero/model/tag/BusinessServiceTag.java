/*
 * Carries only the Tag. The business service side of the link is not held in any field here.
 */
package ee.valmero.model.tag;

import ee.valmero.model.BaseEntity;

/**
 * Join record linking a business service to one tag.
 */
public class BusinessServiceTag extends BaseEntity {

    private static final long serialVersionUID = 20231122L;

    private Tag tag;

    public Tag getTag() {
        return tag;
    }

    public void setTag(Tag tag) {
        this.tag = tag;
    }
}
