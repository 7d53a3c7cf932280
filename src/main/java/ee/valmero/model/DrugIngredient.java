/*
 * Holds an ingredient's name, enabled flag and type enum; Drug extends it and adds an amount.
 */
package ee.valmero.model;

import ee.valmero.model.enums.DrugIngredientType;

/**
 * An active ingredient that can be asked for in a prescription request.
 */
public class DrugIngredient extends BaseEntity {
    private static final long serialVersionUID = 20190522L;

    private String name;
    /**
     * Boxed, so null counts as neither enabled nor disabled, and a bare if on an unset value
     * throws NullPointerException.
     */
    private Boolean enabled;
    private DrugIngredientType type;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Boolean getEnabled() {
        return enabled;
    }

    public void setEnabled(Boolean enabled) {
        this.enabled = enabled;
    }

    public DrugIngredientType getType() {
        return type;
    }

    public void setType(DrugIngredientType type) {
        this.type = type;
    }
}
