package unnamed;

import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

/**
 * Resumes a frame on its executor. Reusable slot: a finished continuation, REUSABLE_CLAIMED, or null.
 */
public final class DispatchedResumable implements Resumable {
    public static final AtomicReferenceFieldUpdater<DispatchedResumable, Object> REUSABLE_STATE =
            AtomicReferenceFieldUpdater.newUpdater(DispatchedResumable.class, Object.class, "reusableState");

    private volatile Object reusableState;
    private final ContinuationFrame frame;

    DispatchedResumable(ContinuationFrame frame) {
        this.frame = frame;
    }

    @Override
    public void resumeWith(Object value) {
        frame.executor.execute(() -> frame.resumeWith(value));
    }
}
