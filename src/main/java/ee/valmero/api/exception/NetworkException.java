package ee.valmero.api.exception;

import java.io.IOException;

/**
 * Marks a failure to reach the backend, as opposed to an error in the data that came back.
 */
public class NetworkException extends IOException {
}
