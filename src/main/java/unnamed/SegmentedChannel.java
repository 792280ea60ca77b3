/*
 * An unbounded channel. Each send takes the next position from the sender counter and writes to
 * that cell, found by walking segments from the receive segment; the receive side calls updateCell
 * on a position. A cell moves from null to an element or a waiting receiver, then to DONE once
 * served, or to BROKEN when no one may use it. Bit 62 of the sender word marks the channel closed,
 * so one CAS both counts a send and sees a close. close sets that bit and then wakes every
 * receiver it finds waiting.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicLongFieldUpdater;
import java.util.concurrent.atomic.AtomicReferenceArray;
import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

/** An unlimited channel of cells in segments; senders and receivers claim cells by counters. */
public final class SegmentedChannel {
    /**
     * The low bits count sends, so the count must stay below 2^62.
     */
    private static final long CLOSED_BIT = 1L << 62;

    public static final AtomicReferenceFieldUpdater<SegmentedChannel, CellSegment> RECEIVE_SEGMENT =
            AtomicReferenceFieldUpdater.newUpdater(SegmentedChannel.class, CellSegment.class, "receiveSegment");
    public static final AtomicLongFieldUpdater<SegmentedChannel> SENDERS_AND_STATUS =
            AtomicLongFieldUpdater.newUpdater(SegmentedChannel.class, "sendersAndStatus");
    public static final AtomicLongFieldUpdater<SegmentedChannel> RECEIVERS =
            AtomicLongFieldUpdater.newUpdater(SegmentedChannel.class, "receivers");

    private volatile CellSegment receiveSegment = new CellSegment(0, null);
    private volatile long sendersAndStatus;
    private volatile long receivers;
    private volatile Throwable closeCause;

    /** Closed, and for a receiver also drained. */
    public boolean isClosed(long sendersAndStatus, boolean forReceive) {
        // Drained means receivers have caught up with the send count: for example, 5 sends and 5
        // receivers after close counts as closed for receive as well.
        return (sendersAndStatus & CLOSED_BIT) != 0 && (!forReceive || receivers >= (sendersAndStatus & ~CLOSED_BIT));
    }

    public Throwable getCloseCause() {
        return closeCause;
    }

    public long bufferEnd() {
        return Long.MAX_VALUE;
    }

    /** The segment of that id, created as needed; null if from lies beyond it. */
    public CellSegment findSegment(long id, CellSegment from) {
        CellSegment segment = from;
        while (segment.id < id) {
            // The CAS keeps the first segment any thread links, so all racing callers move onto
            // the same next segment and extra ones are dropped.
            segment.next.compareAndSet(null, new CellSegment(segment.id + 1, segment));
            segment = segment.next.get();
        }
        // Null only when from already lies past the requested id.
        return segment.id == id ? segment : null;
    }

    /** Takes the cell's element, or waits (SUSPEND, SUSPEND_NO_WAITER); a broken cell gives FAILED. */
    public Object updateCell(CellSegment segment, int index, long position, Object waiter) {
        AtomicReferenceArray<Object> cells = segment.cells;
        for (;;) {
            Object state = cells.get(index);
            if (state == null) {
                // No element yet, but a sender already holds this position: breaking the cell
                // makes that sender claim a new position instead of waiting here.
                if (position < (sendersAndStatus & ~CLOSED_BIT)) {
                    if (cells.compareAndSet(index, null, ChannelMarkers.BROKEN)) {
                        return ChannelMarkers.FAILED;
                    }
                } else if (waiter == null) {
                    return ChannelMarkers.SUSPEND_NO_WAITER;
                } else if (cells.compareAndSet(index, null, waiter)) {
                    // Missed by a close: leave.
                    long status = sendersAndStatus;
                    // Rechecks after the waiter is published: if the channel closed and no send
                    // will ever reach this position, the cell is broken and FAILED returned so the
                    // receiver does not wait forever.
                    if (isClosed(status, false) && position >= (status & ~CLOSED_BIT)
                            && cells.compareAndSet(index, waiter, ChannelMarkers.BROKEN)) {
                        return ChannelMarkers.FAILED;
                    }
                    return ChannelMarkers.SUSPEND;
                }
            } else if (state instanceof Marker) {
                // DONE or BROKEN: the cell is already spent.
                return ChannelMarkers.FAILED;
            } else if (cells.compareAndSet(index, state, ChannelMarkers.DONE)) {
                return state;
            }
        }
    }

    /** Stores the element, or hands it to the receiver waiting in the cell. */
    public void send(Object element) {
        for (;;) {
            long status = sendersAndStatus;
            if (isClosed(status, false)) {
                throw new IllegalStateException("Channel was closed", closeCause);
            }
            // Claims position status; a failed CAS means another sender or close changed the word,
            // so the loop rereads it.
            if (!SENDERS_AND_STATUS.compareAndSet(this, status, status + 1)) {
                continue;
            }
            // For example, position 70 with 32 cells per segment lands in segment 2 at index 6.
            AtomicReferenceArray<Object> cells = findSegment(status / ChannelMarkers.SEGMENT_SIZE, receiveSegment).cells;
            int index = (int) (status % ChannelMarkers.SEGMENT_SIZE);
            Object state;
            // Loops only while the cell is empty or holds a waiter; a broken cell makes this
            // sender go back and claim a fresh position.
            while ((state = cells.get(index)) == null || state instanceof ChannelReceiver) {
                // An empty cell stores the element; a waiting receiver's cell becomes DONE and the
                // element goes straight to that receiver.
                if (cells.compareAndSet(index, state, state == null ? element : ChannelMarkers.DONE)) {
                    if (state != null) {
                        resume((ChannelReceiver) state, element);
                    }
                    return;
                }
            }
        }
    }

    /** Resumes waiting receivers with false, or with the cause. */
    public synchronized void close(Throwable cause) {
        // synchronized together with this check turns repeated close calls into no-ops, so the
        // first cause is the one kept.
        if (isClosed(sendersAndStatus, false)) {
            return;
        }
        // The cause is written before the flag, so any thread that sees the flag also sees the
        // cause.
        closeCause = cause;
        SENDERS_AND_STATUS.getAndUpdate(this, status -> status | CLOSED_BIT);
        for (CellSegment segment = receiveSegment; segment != null; segment = segment.next.get()) {
            for (int index = 0; index < ChannelMarkers.SEGMENT_SIZE; index++) {
                Object state = segment.cells.get(index);
                // The CAS to BROKEN ensures only one of close or a racing send resumes this
                // receiver.
                if (state instanceof ChannelReceiver && segment.cells.compareAndSet(index, state, ChannelMarkers.BROKEN)) {
                    resume((ChannelReceiver) state, ChannelMarkers.CLOSED);
                }
            }
        }
    }

    private void resume(ChannelReceiver receiver, Object element) {
        SuspendedContinuation cont = receiver.continuation;
        // The element is left in receiver.result for the receive side, and the continuation link
        // is cleared before resuming.
        receiver.continuation = null;
        receiver.result = element;
        if (element != ChannelMarkers.CLOSED) {
            cont.resumeWith(Boolean.TRUE);
        } else {
            // Without a cause the receiver gets false; with one it gets a failure carrying that
            // cause.
            cont.resumeWith(closeCause == null ? Boolean.FALSE : new FailureResult(closeCause));
        }
    }
}
