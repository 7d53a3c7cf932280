/*
 * Streams the contents of a local file, or of an already open file descriptor, as an OkHttp
 * request body with a given MIME type. One of the two sources is required; when a File is given it
 * wins for length, name, stream, equality and hashing, and the descriptor path uses the size and
 * name passed in. writeTo opens a fresh input stream on each call and copies it to the sink in
 * fixed-size chunks.
 */
package ee.valmero.model;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import okio.BufferedSink;

public class CustomRequestBody extends RequestBody {

    private static final int BUFFER_SIZE = 4096;

    private final String mimeType;
    private final File file;
    private final long size;
    private final String fileName;
    private final FileDescriptor fileDescriptor;

    public CustomRequestBody(final String mimeType, final File file) {
        // The size of 0 is never read on this path, because length() asks the file itself when a
        // File is present.
        this(mimeType, file, null, 0, file.getAbsolutePath());
    }

    public CustomRequestBody(final String mimeType, final File file, final FileDescriptor fileDescriptor,
                             final long size, final String fileName) {
        if (mimeType == null) {
            throw new NullPointerException("mimeType");
        }
        // Either source is enough; only both being null is rejected, and fileDescriptor may stay
        // null when a file is given.
        if ((file == null) && (fileDescriptor == null)) {
            throw new NullPointerException("file");
        }
        this.mimeType = mimeType;
        this.file = file;
        this.fileDescriptor = fileDescriptor;
        this.size = size;
        this.fileName = fileName;
    }

    public String mimeType() {
        return mimeType;
    }

    /**
     * For a File the length is read from disk on each call; for a descriptor it is the size passed
     * to the constructor.
     */
    public long length() {
        return isFileGiven() ? file.length() : size;
    }

    private boolean isFileGiven() {
        return file != null;
    }

    public String fileName() {
        return isFileGiven() ? file.getAbsolutePath() : fileName;
    }

    public InputStream in() throws IOException {
        // Each call opens a new stream that the caller must close; writeTo does this with
        // try-with-resources.
        return isFileGiven() ? new FileInputStream(file) : new FileInputStream(fileDescriptor);
    }

    @Override
    public MediaType contentType() {
        // okhttp3's MediaType.get throws IllegalArgumentException when mimeType is not a valid
        // media type string.
        return MediaType.get(mimeType);
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        // Copies in 4096-byte chunks; a 10,000-byte file would normally go as 4096, 4096, then
        // 1808 bytes, though read may return fewer bytes per call.
        final byte[] buffer = new byte[BUFFER_SIZE];
        try (final InputStream in = in()) {
            int bytesRead;
            while ((bytesRead = in.read(buffer)) != -1) {
                sink.write(buffer, 0, bytesRead);
            }
        }
    }

    @Override
    public String toString() {
        return fileName() + " (" + mimeType() + ")";
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj instanceof CustomRequestBody) {
            CustomRequestBody other = (CustomRequestBody) obj;
            // Equality follows the source in use: matching File objects, or the same descriptor
            // when no file was given.
            return isFileGiven() ? file.equals(other.file) : fileDescriptor.equals(other.fileDescriptor);
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Hashes the same source that equals compares, so equal objects have equal hash codes.
        return isFileGiven() ? file.hashCode() : fileDescriptor.hashCode();
    }
}
