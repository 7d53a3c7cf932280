/*
 * Post subtype values. from falls back to UNKNOWN, while getPictureTypeByAlbumType maps only the
 * profile and cover album names to picture values, returns null for any other name and throws on
 * null input.
 */
package ee.valmero.model.enums;

public enum PostSubType
{
	UNKNOWN,
	DEFAULT_ALBUM,
	PROFILE_ALBUM,
	COVER_ALBUM,
	PROFILE_PICTURE,
	COVER_PICTURE;

	public static PostSubType getPictureTypeByAlbumType(final String albumSubType)
	{
		if (albumSubType.equals(PROFILE_ALBUM.name()))
		{
			return PROFILE_PICTURE;
		}
		else if (albumSubType.equals(COVER_ALBUM.name()))
		{
			return COVER_PICTURE;
		}
		return null;
	}

	public static PostSubType from(final String type)
	{
		try
		{
			return PostSubType.valueOf(type);
		}
		catch (Exception e)
		{
			return UNKNOWN;
		}
	}
}
