/*
 * Declares no fields of its own, so everything it carries comes from BaseEntity.
 */
package ee.valmero.model.symptom.checker;

import ee.valmero.model.BaseEntity;

/**
 * Record of an interview shared with a booking, returned when sharing is added or removed.
 */
public class BookingSharedInterview extends BaseEntity {

    private static final long serialVersionUID = 20200108L;
}
