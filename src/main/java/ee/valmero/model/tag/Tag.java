/*
 * Carries only the language-independent name. The display text lives in TagTranslation, which
 * points back at its Tag.
 */
package ee.valmero.model.tag;

import ee.valmero.model.BaseEntity;

/**
 * A condition tag of business services; name is the language-independent key used in filters.
 */
public class Tag extends BaseEntity {

    private static final long serialVersionUID = 20231122L;

    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
