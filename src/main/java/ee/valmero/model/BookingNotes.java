/*
 * Pairs a Booking with a free-text notes string, on top of BaseEntity's id and timestamps.
 */
package ee.valmero.model;

/**
 * Service provider notes on a booking.
 */
public class BookingNotes extends BaseEntity {
    private static final long serialVersionUID = 20170629L;

    private Booking booking;
    private String notes;

    /**
     * Returns the stored reference, not a copy.
     */
    public Booking getBooking() {
        return booking;
    }

    public void setBooking(Booking booking) {
        this.booking = booking;
    }

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }
}
