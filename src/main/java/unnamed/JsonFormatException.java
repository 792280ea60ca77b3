package unnamed;

/** JSON that is well formed but holds a value of the wrong kind. */
public final class JsonFormatException extends RuntimeException {
    public JsonFormatException(String message) {
        super(message);
    }
}
