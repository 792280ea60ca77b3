/*
 * Coordinates one wait between a resumer and the waiter. State moves once, by CAS, from
 * ActiveState to a CompletedState, and the decision bits record whether resume or getResult came
 * first. If resume wins, getResult returns the value directly; if getResult wins, it answers
 * COROUTINE_SUSPENDED and the later resume passes the value to the delegate. cancel competes for
 * the same state CAS and also breaks the channel cell recorded by onCancellation.
 */
package unnamed;

import java.util.concurrent.CancellationException;
import java.util.concurrent.atomic.AtomicIntegerFieldUpdater;
import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

/**
 * One wait, completed once. A value before getResult is returned by it, a later one goes to the
 * delegate. The decision word: which came first (top bits), and the cell index (low 29 bits).
 */
public final class SuspendedContinuation {
    /**
     * The decision sits in bits 29 and up: 1 << 29 means suspended and 2 << 29 means resumed.
     */
    private static final int UNDECIDED = 0, SUSPENDED = 1, RESUMED = 2, DECISION_SHIFT = 29;
    public static final int INDEX_MASK = (1 << 29) - 1;

    public static final AtomicReferenceFieldUpdater<SuspendedContinuation, Object> STATE =
            AtomicReferenceFieldUpdater.newUpdater(SuspendedContinuation.class, Object.class, "state");
    public static final AtomicIntegerFieldUpdater<SuspendedContinuation> DECISION_AND_INDEX =
            AtomicIntegerFieldUpdater.newUpdater(SuspendedContinuation.class, "decisionAndIndex");

    private volatile Object state = ActiveState.INSTANCE;
    /**
     * Starts undecided, with every index bit set.
     */
    private volatile int decisionAndIndex = INDEX_MASK;
    private volatile CellSegment segment;
    public final Resumable delegate;
    public final int resumeMode;

    public SuspendedContinuation(Resumable delegate, int resumeMode) {
        this.delegate = delegate;
        this.resumeMode = resumeMode;
    }

    /** The cell waited in, which cancel frees. */
    public void onCancellation(CellSegment segment, int index) {
        this.segment = segment;
        // Replaces only the low 29 bits and leaves any decision intact.
        DECISION_AND_INDEX.getAndUpdate(this, word -> (word & ~INDEX_MASK) | index);
    }

    public void detachChild() {
        segment = null;
    }

    public void resumeWith(Object value) {
        resumeImpl(value, resumeMode, null);
    }

    /** Completes with the value; if already completed, runs onCancellation. */
    public void resumeImpl(Object value, int mode, Runnable onCancellation) {
        // A second completion loses this CAS and only runs its onCancellation hook.
        if (!STATE.compareAndSet(this, ActiveState.INSTANCE, new CompletedState(value, null))) {
            if (onCancellation != null) {
                onCancellation.run();
            }
            return;
        }
        // decide fails when getResult has already suspended, so the value goes through the
        // delegate; if decide succeeds, getResult reads state itself.
        if (!decide(RESUMED)) {
            release(mode);
            delegate.resumeWith(((CompletedState) state).result);
        }
    }

    /** Frees the cell and resumes with a CancellationException; false if already completed. */
    public boolean cancel() {
        CancellationException cause = new CancellationException("Receive cancelled");
        // Uses the same CAS as resumeImpl, so cancel and resume cannot both complete.
        if (!STATE.compareAndSet(this, ActiveState.INSTANCE, new CompletedState(new FailureResult(cause), null))) {
            return false;
        }
        CellSegment cell = segment;
        if (cell != null) {
            int index = decisionAndIndex & INDEX_MASK;
            Object waiter = cell.cells.get(index);
            // Only a cell that still holds the waiter is broken; a cell already served or broken
            // is left as it is.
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

    public void releaseClaimed() {
        // Mode 2 means the delegate is a DispatchedResumable, whose claimed slot is reset to null
        // here.
        if (resumeMode == 2) {
            DispatchedResumable.REUSABLE_STATE.compareAndSet((DispatchedResumable) delegate, CommonSupport.REUSABLE_CLAIMED, null);
        }
    }

    /** The value if it came (a failure is thrown), else COROUTINE_SUSPENDED. */
    public Object getResult() {
        // Winning the decision means no value has come yet.
        if (decide(SUSPENDED)) {
            return ContinuationSupport.COROUTINE_SUSPENDED;
        }
        release(resumeMode);
        Object result = ((CompletedState) state).result;
        if (result instanceof FailureResult) {
            // The stored failure is rethrown unchecked, even when it is a checked exception.
            throw SuspendedContinuation.<RuntimeException>sneakyThrow(((FailureResult) result).exception);
        }
        return result;
    }

    private boolean decide(int decision) {
        for (;;) {
            int word = decisionAndIndex;
            // Only the first decision counts; later calls always return false.
            if (word >>> DECISION_SHIFT != UNDECIDED) {
                return false;
            }
            // For example, word INDEX_MASK with SUSPENDED gives (1 << 29) | INDEX_MASK, which
            // keeps the index bits.
            if (DECISION_AND_INDEX.compareAndSet(this, word, (decision << DECISION_SHIFT) | (word & INDEX_MASK))) {
                return true;
            }
        }
    }

    private void release(int mode) {
        if (mode == 2) {
            // Puts this continuation into the delegate's reusable slot, marking it finished.
            DispatchedResumable.REUSABLE_STATE.set((DispatchedResumable) delegate, this);
        }
    }

    /**
     * T is erased at run time, so any Throwable leaves this method without a checked declaration.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
