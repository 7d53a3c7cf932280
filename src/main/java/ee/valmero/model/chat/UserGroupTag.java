/*
 * Adds nothing to BaseEntity beyond its own serialization version.
 */
package ee.valmero.model.chat;

import ee.valmero.model.BaseEntity;

/**
 * A tag attached to a user group.
 */
public class UserGroupTag extends BaseEntity {
    private static final long serialVersionUID = 20160217L;
}
