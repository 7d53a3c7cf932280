/*
 * Carries only the filter key. The display name and description live in TherapyTranslation, which
 * refers back to this Therapy.
 */
package ee.valmero.model.therapy;

import ee.valmero.model.BaseEntity;

/**
 * A therapy method a business service offers; name is the language-independent key used in
 * filters.
 */
public class Therapy extends BaseEntity {

    private static final long serialVersionUID = 20231122L;

    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
