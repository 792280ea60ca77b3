package unnamed;

public final class ContinuationSupport {
    /** What a call answers when its caller's frame gets the value later. */
    public static final Marker COROUTINE_SUSPENDED = new Marker("COROUTINE_SUSPENDED");

    /** The frame's Resumable, the same each time. */
    public static Resumable intercept(ContinuationFrame frame) {
        if (frame.intercepted == null) {
            frame.intercepted = frame.executor == null ? frame::resumeWith : new DispatchedResumable(frame);
        }
        return frame.intercepted;
    }
}
