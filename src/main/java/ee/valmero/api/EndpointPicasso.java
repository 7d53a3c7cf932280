package ee.valmero.api;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

/**
 * Loads images with Picasso, prefixing a fixed server base URL to paths that lack it.
 */
public class EndpointPicasso {
    private final Picasso picasso;
    private final String serverBaseUrl;

    public Picasso getPicasso() {
        return picasso;
    }

    public EndpointPicasso(Picasso picasso, String serverBaseUrl) {
        this.picasso = picasso;
        this.serverBaseUrl = serverBaseUrl;
    }

    public RequestCreator load(PicturePath picturePath) {
        // hasServerBase marks a full address; otherwise the base is joined by plain concatenation
        // with no separator added, so base "B" and path "p.png" load "Bp.png".
        if (picturePath.hasServerBase) {
            return picasso.load(picturePath.getPath());
        } else {
            return picasso.load(serverBaseUrl + picturePath.getPath());
        }
    }

    /**
     * Pairs a path with a flag saying whether it already includes the server base.
     */
    public static class PicturePath {
        private final String path;
        private final boolean hasServerBase;

        public PicturePath(String path, boolean hasServerBase) {
            this.path = path;
            this.hasServerBase = hasServerBase;
        }

        public String getPath() {
            return path;
        }
    }
}
