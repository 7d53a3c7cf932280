/*
 * Marks one date excluded for a business service. It declares its own id field and overrides getId
 * and setId, so the id is read and written here even when the object is handled as a BaseEntity.
 */
package ee.valmero.model;

public class TimeSlotExcludeDate extends BaseEntity {
    private static final long serialVersionUID = 20170907L;

    private Long id;
    private BusinessService service;
    private java.util.Date excludeDate;

    @Override
    public Long getId() {
        return id;
    }

    @Override
    public void setId(Long id) {
        this.id = id;
    }

    public BusinessService getService() {
        return service;
    }

    public void setService(BusinessService service) {
        this.service = service;
    }

    public java.util.Date getExcludeDate() {
        return excludeDate;
    }

    public void setExcludeDate(java.util.Date excludeDate) {
        this.excludeDate = excludeDate;
    }
}
