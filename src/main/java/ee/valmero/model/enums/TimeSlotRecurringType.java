/*
 * Three recurrence values, ONCE, WEEKLY and MONTHLY, with no behaviour.
 */
package ee.valmero.model.enums;

public enum TimeSlotRecurringType
{
	ONCE,
	WEEKLY,
	MONTHLY;
}
