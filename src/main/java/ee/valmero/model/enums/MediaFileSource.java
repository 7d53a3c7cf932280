/*
 * Where a media file entry was obtained, one of two sources.
 */
package ee.valmero.model.enums;

public enum MediaFileSource {
	CONTENT_RESOLVER,
	MEDIA_SCAN,
}
