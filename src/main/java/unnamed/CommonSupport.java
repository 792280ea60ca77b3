package unnamed;

public final class CommonSupport {
    /** The reusable slot of a DispatchedResumable while a continuation of it is in use. */
    public static final Marker REUSABLE_CLAIMED = new Marker("REUSABLE_CLAIMED");
}
