package unnamed;

import java.util.concurrent.CancellationException;
import java.util.concurrent.atomic.AtomicIntegerFieldUpdater;
import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

/**
 * One wait of a caller: completed once, by a value or a cancel. A value that comes before
 * getResult is returned by it; a later one goes to the Resumable. The decision word keeps in its
 * top bits which came first, and in its low 29 bits the index of the channel cell waited in.
 * Mode 2 continuations go back to their DispatchedResumable's reusable slot when they finish.
 */
public final class SuspendedContinuation {
    private static final int UNDECIDED = 0, SUSPENDED = 1, RESUMED = 2, DECISION_SHIFT = 29, INDEX_MASK = (1 << 29) - 1;

    public static final AtomicReferenceFieldUpdater<SuspendedContinuation, Object> STATE =
            AtomicReferenceFieldUpdater.newUpdater(SuspendedContinuation.class, Object.class, "state");
    public static final AtomicIntegerFieldUpdater<SuspendedContinuation> DECISION_AND_INDEX =
            AtomicIntegerFieldUpdater.newUpdater(SuspendedContinuation.class, "decisionAndIndex");

    private volatile Object state = ActiveState.INSTANCE;
    private volatile int decisionAndIndex = INDEX_MASK;
    private volatile CellSegment segment;
    public final Resumable delegate;
    public final int resumeMode;

    public SuspendedContinuation(Resumable delegate, int resumeMode) {
        this.delegate = delegate;
        this.resumeMode = resumeMode;
    }

    /** Remembers the cell that the caller waits in, so that cancel frees it. */
    public void onCancellation(CellSegment segment, int index) {
        this.segment = segment;
        DECISION_AND_INDEX.getAndUpdate(this, word -> (word & ~INDEX_MASK) | index);
    }

    public void detachChild() {
        segment = null;
    }

    public void resumeWith(Object value) {
        resumeImpl(value, resumeMode, null);
    }

    /** Completes with the value; if already completed, drops it and runs onCancellation. */
    public void resumeImpl(Object value, int mode, Runnable onCancellation) {
        if (!STATE.compareAndSet(this, ActiveState.INSTANCE, new CompletedState(value, null))) {
            if (onCancellation != null) {
                onCancellation.run();
            }
            return;
        }
        if (!decide(RESUMED)) {
            release(mode);
            delegate.resumeWith(((CompletedState) state).result);
        }
    }

    /** Frees the cell and resumes the caller with a CancellationException; false if already completed. */
    public boolean cancel() {
        CancellationException cause = new CancellationException("Receive cancelled");
        if (!STATE.compareAndSet(this, ActiveState.INSTANCE, new CompletedState(new FailureResult(cause), null))) {
            return false;
        }
        CellSegment cell = segment;
        if (cell != null) {
            int index = decisionAndIndex & INDEX_MASK;
            Object waiter = cell.cells.get(index);
            if (waiter instanceof ReceiveHandler) {
                cell.cells.compareAndSet(index, waiter, ChannelMarkers.BROKEN);
            }
        }
        if (!decide(RESUMED)) {
            release(resumeMode);
            delegate.resumeWith(new FailureResult(cause));
        }
        return true;
    }

    /** Gives the claim on the reusable slot back after a failure. */
    public void releaseClaimed() {
        if (resumeMode == 2) {
            DispatchedResumable.REUSABLE_STATE.compareAndSet((DispatchedResumable) delegate, CommonSupport.REUSABLE_CLAIMED, null);
        }
    }

    /** The value if it came already (a FailureResult's cause is thrown); else COROUTINE_SUSPENDED. */
    public Object getResult() {
        if (decide(SUSPENDED)) {
            return ContinuationSupport.COROUTINE_SUSPENDED;
        }
        release(resumeMode);
        Object result = ((CompletedState) state).result;
        if (result instanceof FailureResult) {
            throw SuspendedContinuation.<RuntimeException>sneakyThrow(((FailureResult) result).exception);
        }
        return result;
    }

    private boolean decide(int decision) {
        for (;;) {
            int word = decisionAndIndex;
            if (word >>> DECISION_SHIFT != UNDECIDED) {
                return false;
            }
            if (DECISION_AND_INDEX.compareAndSet(this, word, (decision << DECISION_SHIFT) | (word & INDEX_MASK))) {
                return true;
            }
        }
    }

    private void release(int mode) {
        if (mode == 2) {
            DispatchedResumable.REUSABLE_STATE.set((DispatchedResumable) delegate, this);
        }
    }

    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
