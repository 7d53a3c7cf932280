/*
 * Ties one translated string to its Tag. Because each record covers one language, a tag shown in
 * two languages has two of these pointing at it.
 */
package ee.valmero.model.tag;

import ee.valmero.model.BaseEntity;

/**
 * The display text of a tag in one language.
 */
public class TagTranslation extends BaseEntity {

    private static final long serialVersionUID = 20231122L;

    private Tag tag;
    private String translation;

    public Tag getTag() {
        return tag;
    }

    public void setTag(Tag tag) {
        this.tag = tag;
    }

    public String getTranslation() {
        return translation;
    }

    public void setTranslation(String translation) {
        this.translation = translation;
    }
}
