/*
 * Records one typed event on a DigitalResource and ties it to the user involved and to a
 * BusinessService held as that user's employer. It is a bean with a getter and setter for each
 * field, and it fills BaseEntity's id accessors through overrides.
 */
package ee.valmero.model.digital.resource;

import ee.valmero.model.BaseEntity;
import ee.valmero.model.BusinessService;
import ee.valmero.model.User;
import ee.valmero.model.enums.DigitalResourceEventType;

/**
 * Represents an event that occurred in a digital resource.
 */
public class DigitalResourceEvent extends BaseEntity {

    /**
     * Java serialization checks this value, so changing it stops copies serialized earlier from
     * being read back.
     */
    private static final long serialVersionUID = 20230919L;

    private Long id;
    private DigitalResource digitalResource;
    private User user;
    private BusinessService userEmployer;
    private DigitalResourceEventType eventType;

    @Override
    public Long getId() {
        return id;
    }

    @Override
    public void setId(Long id) {
        this.id = id;
    }

    public DigitalResource getDigitalResource() {
        return digitalResource;
    }

    public void setDigitalResource(DigitalResource digitalResource) {
        this.digitalResource = digitalResource;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public BusinessService getUserEmployer() {
        return userEmployer;
    }

    public void setUserEmployer(BusinessService userEmployer) {
        this.userEmployer = userEmployer;
    }

    public DigitalResourceEventType getEventType() {
        return eventType;
    }

    public void setEventType(DigitalResourceEventType eventType) {
        this.eventType = eventType;
    }
}
