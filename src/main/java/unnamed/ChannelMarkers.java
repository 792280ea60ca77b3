package unnamed;

public final class ChannelMarkers {
    public static final int SEGMENT_SIZE = 32;
    public static final Marker NO_RESULT = new Marker("NO_RESULT");
    public static final Marker CLOSED = new Marker("CLOSED");
    public static final Marker SUSPEND = new Marker("SUSPEND");
    public static final Marker FAILED = new Marker("FAILED");
    public static final Marker SUSPEND_NO_WAITER = new Marker("SUSPEND_NO_WAITER");
    /** Cell states: an element taken or a waiter served, and a cell that no one may use. */
    static final Marker DONE = new Marker("DONE");
    static final Marker BROKEN = new Marker("BROKEN");
}
