package unnamed;

/** How far stack traces of rethrown channel errors are recovered; 0 leaves them as they are. */
public final class TraceSettings {
    public static int level;
}
