/*
 * Nine plain item kinds, from FILES to CHAT, with no lookup helpers.
 */
package ee.valmero.model.enums;

public enum UploadDetailItemType
{
	FILES,
	CAPTION,
	TABS,
	ALBUM,
	GROUP,
	NEW_ALBUM,
	LOADING,
	GROUP_ALBUM,
	CHAT
}
