/*
 * Adds no fields to BaseEntity; only its serial version is fixed here.
 */
package ee.valmero.model;

/**
 * A language in which a business service is offered.
 */
public class BusinessServiceLanguage extends BaseEntity {
    private static final long serialVersionUID = 20170629L;
}
