/*
 * Post kinds. from returns the constant with exactly that name, or UNKNOWN for an unmatched or
 * null name.
 */
package ee.valmero.model.enums;

public enum PostType
{
	UNKNOWN,
	ALBUM,
	PICTURE,
	VIDEO,
	STATUS,
	COMMENT,
	SHARE,
	NEWS,
	DOCUMENT,
	POLL,
	LINK;

	public static PostType from(final String type)
	{
		try
		{
			return PostType.valueOf(type);
		}
		catch (Exception e)
		{
			return UNKNOWN;
		}
	}
}
