/*
 * Mutable settings record for one on-demand offering: a price with its time unit and currency, a
 * three-level category path of strings, enabled and on-hold flags, and separate weekday and
 * weekend hour windows, each with a plain getter and setter. No setter checks ranges or
 * consistency, so every value, null included, is stored as given.
 */
package ee.valmero.model;

import ee.valmero.model.enums.Currency;

public class BusinessOnDemandSettings extends BaseEntity {

    /**
     * Java serialization checks this fixed value, so changing it makes instances written with the
     * old value unreadable.
     */
    private static final long serialVersionUID = 20170629L;

    /**
     * price and timePerPrice mirror the pair in BusinessPricing, but the allowed price and time
     * lists kept there are not applied here.
     */
    private Integer price;
    private Integer timePerPrice;
    private Currency currency;
    private String category;
    private String subcategory;
    private String furtherSubcategory;
    /**
     * enabled and onHold are independent Booleans, so a record can be both enabled and on hold,
     * and either can be null.
     */
    private Boolean enabled;
    private Boolean onHold;
    /**
     * The hour fields are plain Integers, and nothing limits them to 0 to 23 or keeps a start
     * before its end.
     */
    private Integer startTimeInHours;
    private Integer endTimeInHours;
    private Boolean lowerAuthenticationSupported;
    /**
     * workingDaysOnly sits beside the separate weekend start and end hours, and nothing here ties
     * the flag to those fields.
     */
    private Boolean workingDaysOnly;
    private Integer weekendStartTimeInHours;
    private Integer weekendEndTimeInHours;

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

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getSubcategory() {
        return subcategory;
    }

    public void setSubcategory(String subcategory) {
        this.subcategory = subcategory;
    }

    public String getFurtherSubcategory() {
        return furtherSubcategory;
    }

    public void setFurtherSubcategory(String furtherSubcategory) {
        this.furtherSubcategory = furtherSubcategory;
    }

    public Boolean getEnabled() {
        return enabled;
    }

    public void setEnabled(Boolean enabled) {
        this.enabled = enabled;
    }

    public Boolean getOnHold() {
        return onHold;
    }

    public void setOnHold(Boolean onHold) {
        this.onHold = onHold;
    }

    public Integer getStartTimeInHours() {
        return startTimeInHours;
    }

    public void setStartTimeInHours(Integer startTimeInHours) {
        this.startTimeInHours = startTimeInHours;
    }

    public Integer getEndTimeInHours() {
        return endTimeInHours;
    }

    public void setEndTimeInHours(Integer endTimeInHours) {
        this.endTimeInHours = endTimeInHours;
    }

    public Boolean getLowerAuthenticationSupported() {
        return lowerAuthenticationSupported;
    }

    public void setLowerAuthenticationSupported(Boolean lowerAuthenticationSupported) {
        this.lowerAuthenticationSupported = lowerAuthenticationSupported;
    }

    public Boolean getWorkingDaysOnly() {
        return workingDaysOnly;
    }

    public void setWorkingDaysOnly(Boolean workingDaysOnly) {
        this.workingDaysOnly = workingDaysOnly;
    }

    public Integer getWeekendStartTimeInHours() {
        return weekendStartTimeInHours;
    }

    public void setWeekendStartTimeInHours(Integer weekendStartTimeInHours) {
        this.weekendStartTimeInHours = weekendStartTimeInHours;
    }

    public Integer getWeekendEndTimeInHours() {
        return weekendEndTimeInHours;
    }

    public void setWeekendEndTimeInHours(Integer weekendEndTimeInHours) {
        this.weekendEndTimeInHours = weekendEndTimeInHours;
    }
}
