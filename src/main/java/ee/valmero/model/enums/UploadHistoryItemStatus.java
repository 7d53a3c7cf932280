/*
 * Six status constants in declared order from PENDING to FATAL, with no behaviour.
 */
package ee.valmero.model.enums;

public enum UploadHistoryItemStatus
{
	PENDING,
	IN_PROGRESS,
	FAILED,
	COMPLETED,
	CANCELLED,
	FATAL
}
