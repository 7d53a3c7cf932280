/*
 * Adds name and commonName to the symptom checker base. The common name is bound to its JSON key
 * through JsonProperty.
 */
package ee.valmero.model.symptom.checker;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * A symptom checker item with a medical name and, where one exists, a common name meant for
 * patients. Callers show the common name and fall back to the name.
 */
public class InfermedicaNamedEntity extends InfermedicaBaseEntity {

    private static final long serialVersionUID = 20191202L;

    private String name;
    private String commonName;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Binds the JSON key common_name. Without it Jackson would expect commonName and leave this
     * field null.
     */
    @JsonProperty("common_name")
    public String getCommonName() {
        return commonName;
    }

    public void setCommonName(String commonName) {
        this.commonName = commonName;
    }
}
