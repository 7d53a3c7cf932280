/*
 * Holds a start Date and an end Date; no rule here keeps the end after the start.
 */
package ee.valmero.model;

import java.util.Date;

/**
 * A bookable time span of a service provider.
 */
public class TimeSlot extends BaseEntity {
    private static final long serialVersionUID = 20170629L;

    /**
     * The Date objects are kept by reference, so changing a returned Date changes the slot.
     */
    private Date startTime;
    private Date endTime;

    public Date getStartTime() {
        return startTime;
    }

    public void setStartTime(Date startTime) {
        this.startTime = startTime;
    }

    public Date getEndTime() {
        return endTime;
    }

    public void setEndTime(Date endTime) {
        this.endTime = endTime;
    }
}
