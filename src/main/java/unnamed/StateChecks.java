package unnamed;

public final class StateChecks {
    public static void reportState(Object state, String message) {
        throw new IllegalStateException(message + state);
    }
}
