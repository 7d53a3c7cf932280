package ee.valmero.model.enums;

public enum DrugIngredientType {

    ANTIBACTERIAL, // alternative name: ANTIMICROBIAL

    ANTIFUNGAL,

    ANTIVIRAL,

    CONTRACEPTIVES,

    ERECTILE,

    HYPERTENSION, // blood pressure

    NEUROLOGICAL,

    PSYCHOTROPIC,

    STATINS // cholesterol

}
