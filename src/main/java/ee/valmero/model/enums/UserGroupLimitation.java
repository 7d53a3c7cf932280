/*
 * Group limitation values, plus getters naming the values allowed per setting: visibility,
 * discovery and member info get PUBLIC and ONLY_MEMBERS, posting and invites get ANY_MEMBER and
 * ONLY_ADMIN, and joining gets PUBLIC or either accept-required value.
 */
package ee.valmero.model.enums;

import java.util.Arrays;
import java.util.List;

public enum UserGroupLimitation
{
	PUBLIC,
	ONLY_MEMBERS,
	ANY_MEMBER,
	ONLY_ADMIN,
	MEMBER_ACCEPT_REQUIRED,
	ADMIN_MEMBER_ACCEPT_REQUIRED;

	/**
	 * Arrays.asList lists have a fixed size but allow set, so replacing an element would change
	 * every getter that returns that list.
	 */
	private static final List<UserGroupLimitation> LIMITATION_TYPES_1 = Arrays.asList(PUBLIC, ONLY_MEMBERS);
	private static final List<UserGroupLimitation> LIMITATION_TYPES_2 = Arrays.asList(ANY_MEMBER, ONLY_ADMIN);
	private static final List<UserGroupLimitation> LIMITATION_TYPES_3 = Arrays.asList(PUBLIC, MEMBER_ACCEPT_REQUIRED,
		ADMIN_MEMBER_ACCEPT_REQUIRED);

	/**
	 * Unlike PostType.from, this returns null for an unknown or null name.
	 */
	public static UserGroupLimitation from(final String type)
	{
		try
		{
			return UserGroupLimitation.valueOf(type);
		}
		catch (Exception e)
		{
			return null;
		}
	}

	public static List<UserGroupLimitation> getContentVisibilityLimitations()
	{
		return LIMITATION_TYPES_1;
	}

	public static List<UserGroupLimitation> getDiscoveryLimitations()
	{
		return LIMITATION_TYPES_1;
	}

	public static List<UserGroupLimitation> getMemberInfoLimitations()
	{
		return LIMITATION_TYPES_1;
	}

	public static List<UserGroupLimitation> getPostingLimitations()
	{
		return LIMITATION_TYPES_2;
	}

	public static List<UserGroupLimitation> getInviteLimitations()
	{
		return LIMITATION_TYPES_2;
	}

	public static List<UserGroupLimitation> getJoinLimitations()
	{
		return LIMITATION_TYPES_3;
	}
}
