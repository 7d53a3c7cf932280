package ee.valmero.model.enums;

public enum BusinessPricingType {
    // Basic payment per booking
    BASIC,
    // On demand model
    ON_DEMAND,
    // discouted price per booking
    DISCOUNT
}
