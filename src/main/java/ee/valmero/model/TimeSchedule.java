/*
 * Groups a list of free time slots with a list of bookings.
 */
package ee.valmero.model;

import java.io.Serializable;
import java.util.List;

/**
 * A service provider's free time slots and existing bookings.
 */
public class TimeSchedule implements Serializable {
    private static final long serialVersionUID = 20170629L;

    /**
     * Both lists are stored and returned as the same references, so changes made through a getter
     * show in this object; either list may be null.
     */
    private List<TimeSlot> timeSlots;
    private List<Booking> bookings;

    public List<TimeSlot> getTimeSlots() {
        return timeSlots;
    }

    public void setTimeSlots(List<TimeSlot> timeSlots) {
        this.timeSlots = timeSlots;
    }

    public List<Booking> getBookings() {
        return bookings;
    }

    public void setBookings(List<Booking> bookings) {
        this.bookings = bookings;
    }
}
