/*
 * Mutable holder of a postal address split into address line, city, country and zip code. All four
 * are free strings with no validation, start as null, and are read and written only through the
 * accessors.
 */
package ee.valmero.model;

/**
 * The user's contact address.
 */
public class UserContactInfo extends BaseEntity {
    private static final long serialVersionUID = 20170629L;

    private String address;
    private String city;
    private String country;
    /**
     * Kept as a string, so leading zeros and letters in postal codes survive unchanged.
     */
    private String zipCode;

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getZipCode() {
        return zipCode;
    }

    public void setZipCode(String zipCode) {
        this.zipCode = zipCode;
    }
}
