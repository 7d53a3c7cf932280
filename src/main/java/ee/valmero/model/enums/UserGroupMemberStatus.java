/*
 * Five membership states, ACTIVE, PENDING, BLOCKED, GUEST and INVITED, with no behaviour.
 */
package ee.valmero.model.enums;

public enum UserGroupMemberStatus
{
	ACTIVE,
	PENDING,
	BLOCKED,
	GUEST,
	INVITED;
}
