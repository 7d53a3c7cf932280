package ee.valmero.model.enums;

/**
 * Statuses of a policy:
 *
 * <p>INCOMPLETE - initial state - waiting for data, document data to be reviewed</p>
 * <p>IN_REVIEW  - policy has been submitted and is under review</p>
 * <p>REJECTED   - policy is rejected</p>
 * <p>PENDING    - policy has been accepted and is paiting for payment or start date to be active</p>
 * <p>ACTIVE     - all set - policy can be used for booking</p>
 * <p>HALTED     - policy is still waiting for payment or there is a legal dispute about payment etc - it cannot be used for booking</p>
 * <p>EXPIRED    - policy has expired if given end date is reached</p>
 * <p>TERMINATED - policy is no longer active</p>
 */
public enum PolicyStatus {

    /**
     * Constant names are likely persisted, so renaming any of them changes stored values.
     */
    INCOMPLETE,
    IN_REVIEW,
    REJECTED,
    PENDING,
    ACTIVE,
    HALTED,
    EXPIRED,
    TERMINATED

}
