/*
 * Chat statuses, each naming a required follow-up, one marked critical.
 */
package ee.valmero.model.enums;

public enum ChatAiStatus {
    INTERVENTION_REQUIRED,
    CRITICAL_INTERVENTION_REQUIRED,
    SUMMARY_FORWARD_REQUIRED
}
