/*
 * IOException for malformed JSON that keeps the wrapped exception's message and cause.
 */
package unnamed;

import java.io.IOException;

/** Malformed JSON input. */
public final class JsonReadException extends IOException {
    public JsonReadException(IOException cause) {
        super(cause.getMessage(), cause);
    }
}
