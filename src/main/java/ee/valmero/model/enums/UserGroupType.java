/*
 * Two group types. from returns null for an unknown or null name.
 */
package ee.valmero.model.enums;

public enum UserGroupType
{
	GENERIC,
	EVENT;

	public static UserGroupType from(final String type)
	{
		try
		{
			return UserGroupType.valueOf(type);
		}
		catch (Exception e)
		{
			return null;
		}
	}
}
