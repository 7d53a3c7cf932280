/*
 * Mutable price record plus static lists of allowed prices, allowed times in minutes and allowed
 * currencies. The instance setters never consult those lists, so any value, null included, is
 * stored. The static getters hand out the lists themselves.
 */
package ee.valmero.model;

import ee.valmero.model.enums.BusinessInfoStatus;
import ee.valmero.model.enums.BusinessPricingType;
import ee.valmero.model.enums.Currency;

public class BusinessPricing extends BaseEntity {

    public static final int MIN_ALLOWED_PRICE = 0;
    public static final int MIN_ALLOWED_TIME_IN_MINUTES = 10;
    private static final int MAX_ALLOWED_PRICE = 130;
    private static final int MAX_ALLOWED_TIME_IN_MINUTES = 60;
    /**
     * Holds 30 ascending values from MIN_ALLOWED_PRICE, 0, up to 130, mostly in steps of five,
     * with 1, 19 and 58 also present.
     */
    public static final Integer[] ALLOWED_PRICES = new Integer[]{
            0, 1, 5, 10, 15, 19, 20, 25, 30, 35, 40, 45, 50, 55, 58, 60, 65, 70, 75, 80, 85, 90, 95, 100, 105, 110,
            115, 120, 125, 130
    };
    /**
     * Holds eight values, 10, 12, 15, 20, 30, 40, 50 and 60; the first and last come from the MIN
     * and MAX constants, so changing either constant moves that end of the list.
     */
    public static final Integer[] ALLOWED_TIMES_IN_MINUTES = new Integer[]{
            MIN_ALLOWED_TIME_IN_MINUTES,
            12,
            15,
            20,
            30,
            40,
            50,
            MAX_ALLOWED_TIME_IN_MINUTES,
    };
    /**
     * Filled once by the static initializer from Currency.values(), so it holds every Currency
     * constant in declaration order.
     */
    private static final Currency[] ALLOWED_CURRENCIES;

    private static final long serialVersionUID = 20170629L;

    static {
        ALLOWED_CURRENCIES = Currency.values();
    }

    private Integer price;
    private Integer timePerPrice;
    private Currency currency;
    private BusinessInfoStatus status;
    private BusinessService service;
    private BusinessPricingType type;
    private String discountCode;
    /**
     * Stored as a bare Long id rather than a Booking reference, while service is held as a full
     * object.
     */
    private Long bookingId;

    public Integer getPrice() {
        return price;
    }

    public void setPrice(Integer price) {
        this.price = price;
    }

    public Integer getTimePerPrice() {
        return timePerPrice;
    }

    public void setTimePerPrice(Integer timePerPrice) {
        this.timePerPrice = timePerPrice;
    }

    public Currency getCurrency() {
        return currency;
    }

    public void setCurrency(Currency currency) {
        this.currency = currency;
    }

    /**
     * Returns the static array itself, not a copy, as the other two static getters also do, so a
     * write into the returned array is seen by every later caller.
     */
    public static Integer[] getAllowedPrices() {
        return ALLOWED_PRICES;
    }

    public static Integer[] getAllowedTimesInMinutes() {
        return ALLOWED_TIMES_IN_MINUTES;
    }

    public static Currency[] getAllowedCurrencies() {
        return ALLOWED_CURRENCIES;
    }

    public BusinessInfoStatus getStatus() {
        return status;
    }

    public void setStatus(BusinessInfoStatus status) {
        this.status = status;
    }

    public BusinessService getService() {
        return service;
    }

    public void setService(BusinessService service) {
        this.service = service;
    }

    public BusinessPricingType getType() {
        return type;
    }

    public void setType(BusinessPricingType type) {
        this.type = type;
    }

    public String getDiscountCode() {
        return discountCode;
    }

    public void setDiscountCode(String discountCode) {
        this.discountCode = discountCode;
    }

    public Long getBookingId() {
        return bookingId;
    }

    public void setBookingId(Long bookingId) {
        this.bookingId = bookingId;
    }
}
