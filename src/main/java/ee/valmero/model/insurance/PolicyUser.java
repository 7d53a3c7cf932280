/*
 * Insured-person record with its own id field, which the overridden accessors use in place of
 * BaseEntity's, and a link to its policy.
 */
package ee.valmero.model.insurance;

import ee.valmero.model.BaseEntity;

/**
 * A person covered by a policy. Claims and settings refer to the policy user; often only its id
 * is filled in.
 */
public class PolicyUser extends BaseEntity {
    private static final long serialVersionUID = 20201118L;

    private Long id;
    /**
     * Null in references that carry only the id.
     */
    private Policy policy;

    @Override
    public Long getId() {
        return id;
    }

    @Override
    public void setId(Long id) {
        this.id = id;
    }

    public Policy getPolicy() {
        return policy;
    }

    public void setPolicy(Policy policy) {
        this.policy = policy;
    }
}
