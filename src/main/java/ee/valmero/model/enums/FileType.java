/*
 * Broad file categories, with getMimeType giving one fixed MIME type for each.
 */
package ee.valmero.model.enums;

public enum FileType {
    VIDEO,
    PICTURE,
    AUDIO,
    OTHER,
    ;

    /**
     * A null argument throws NullPointerException at the switch; OTHER and default share the
     * wildcard type.
     */
    public static String getMimeType(FileType fileType) {
        switch (fileType) {
            case VIDEO:
                return "video/mp4";
            case PICTURE:
                return "image/jpeg";
            case AUDIO:
                return "audio/wav";
            case OTHER:
            default:
                return "*/*";
        }
    }
}
