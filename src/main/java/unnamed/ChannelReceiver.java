/*
 * Runs a receive on a segmented channel. Each attempt claims the next receiver position from an
 * atomic counter, finds the segment and slot for it, and asks the channel to update that cell. A
 * ready element is stored in result and TRUE is returned. A failed cell makes it claim a new
 * position. A closed channel either throws its close cause or returns false. When it must wait, it
 * builds or reuses a SuspendedContinuation, stores it in continuation, and registers itself as the
 * cell's waiter, so onCancellation can later reach that continuation.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

/**
 * The channel receives this object as the waiter argument of updateCell, which lets the channel
 * call back into onCancellation for the registered cell.
 */
public final class ChannelReceiver implements ReceiveHandler {
    public final SegmentedChannel channel;
    /**
     * Starts as NO_RESULT. Set to the received element on success, or to CLOSED when the channel
     * is found closed.
     */
    public Object result;
    /**
     * Holds the continuation only while this receiver waits in a cell. It is set to null once an
     * element is delivered or the channel closes.
     */
    public SuspendedContinuation continuation;

    public ChannelReceiver(SegmentedChannel channel) {
        this.channel = channel;
        this.result = ChannelMarkers.NO_RESULT;
    }

    @Override
    public final void onCancellation(CellSegment segment, int index) {
        // Reads the field once, so the null check and the forwarded call act on the same
        // continuation.
        SuspendedContinuation cont = this.continuation;
        if (cont != null) {
            cont.onCancellation(segment, index);
        }
    }

    /**
     * Returns Boolean.TRUE when an element is taken without waiting, and false when the channel is
     * closed without a cause. Otherwise it returns whatever the continuation's getResult yields
     * after this handler is registered in a cell.
     */
    public final Object receive(ContinuationFrame suspendCallback) {
        SegmentedChannel channel = this.channel;
        // The current receive segment is only a starting hint. The local tail moves forward
        // whenever a cell fails, so later lookups start nearer the target.
        CellSegment tail = (CellSegment) SegmentedChannel.RECEIVE_SEGMENT.get(channel);
        for (;;) {
            // Closure is checked before every new position is claimed, so a closed channel never
            // consumes a receiver slot.
            if (channel.isClosed(SegmentedChannel.SENDERS_AND_STATUS.get(channel), true)) {
                this.result = ChannelMarkers.CLOSED;
                Throwable closeError = channel.getCloseCause();
                if (closeError != null) {
                    // The close cause is rethrown as is, unwrapped and unchecked, through
                    // sneakyThrow.
                    throw sneakyThrow(closeError);
                }
                return false;
            }

            // Each attempt claims a distinct position. With a segment size of 32, position 70
            // would map to segment 2, slot 6.
            long position = SegmentedChannel.RECEIVERS.getAndIncrement(channel);
            long segmentIndex = position / ChannelMarkers.SEGMENT_SIZE;
            int slotIndex = (int) (position % ChannelMarkers.SEGMENT_SIZE);
            CellSegment targetSegment = tail;
            if (targetSegment.id != segmentIndex) {
                // A null from findSegment restarts the loop. The claimed position is abandoned,
                // closure is checked again and a new position is claimed.
                CellSegment found = channel.findSegment(segmentIndex, targetSegment);
                if (found == null) {
                    continue;
                }
                targetSegment = found;
            }

            // The first probe passes no waiter. It either yields an element, reports a failed
            // cell, or returns SUSPEND_NO_WAITER to ask the caller to set up a continuation.
            Object state = channel.updateCell(targetSegment, slotIndex, position, null);
            Marker suspended = ChannelMarkers.SUSPEND;
            if (state != suspended) {
                Marker failed = ChannelMarkers.FAILED;
                if (state == failed) {
                    // The segment's clearPrevious is called on a failed cell only when the
                    // position lies below the channel's buffer end.
                    if (position < channel.bufferEnd()) {
                        targetSegment.clearPrevious();
                    }
                    // Retries from the segment just reached, not from the original hint.
                    tail = targetSegment;
                    continue;
                }
                if (state == ChannelMarkers.SUSPEND_NO_WAITER) {
                    Resumable uCont = ContinuationSupport.intercept(suspendCallback);
                    SuspendedContinuation cont;
                    // For a dispatched continuation, it first tries to take over a continuation
                    // cached in REUSABLE_STATE. Any other resumable gets a new continuation in
                    // mode 1.
                    if (uCont instanceof DispatchedResumable) {
                        DispatchedResumable dispatched = (DispatchedResumable) uCont;
                        Marker claimed = CommonSupport.REUSABLE_CLAIMED;
                        AtomicReferenceFieldUpdater reusable = DispatchedResumable.REUSABLE_STATE;
                        // Try to take over a continuation cached for reuse before creating a new one
                        while (true) {
                            Object current = reusable.get(dispatched);
                            claim: {
                                // A null slot is marked claimed and a fresh continuation is made.
                                // A cached SuspendedContinuation is taken by compare-and-set. A
                                // claimed marker or a Throwable makes the loop re-read and spin.
                                if (current != null) {
                                    if (current instanceof SuspendedContinuation) {
                                        do {
                                            // The compare-and-set is retried only while the slot
                                            // still holds the same object. If it changed, the
                                            // outer loop re-reads it.
                                            if (reusable.compareAndSet(dispatched, current, claimed)) {
                                                cont = (SuspendedContinuation) current;
                                                break claim;
                                            }
                                        } while (reusable.get(dispatched) == current);
                                    } else if (current != claimed && !(current instanceof Throwable)) {
                                        StateChecks.reportState(current, "Inconsistent state ");
                                        cont = null;
                                        break;
                                    }
                                    continue;
                                }
                                reusable.set(dispatched, claimed);
                                cont = null;
                            }
                            if (cont != null) {
                                AtomicReferenceFieldUpdater stateUpdater = SuspendedContinuation.STATE;
                                Object contState = stateUpdater.get(cont);
                                // A reused continuation that already completed with a resume token
                                // is detached and replaced by a new one. Otherwise its decision
                                // word and state are reset to active so it can be used again.
                                if (contState instanceof CompletedState && ((CompletedState) contState).resumeToken != null) {
                                    cont.detachChild();
                                    cont = null;
                                } else {
                                    SuspendedContinuation.DECISION_AND_INDEX.set(cont, SuspendedContinuation.INDEX_MASK);
                                    stateUpdater.set(cont, ActiveState.INSTANCE);
                                }
                                if (cont != null) {
                                    break;
                                }
                            }
                            // Dispatched continuations created here use mode 2, compared with mode
                            // 1 for the non-dispatched case.
                            cont = new SuspendedContinuation(uCont, 2);
                            break;
                        }
                    } else {
                        cont = new SuspendedContinuation(uCont, 1);
                    }
                    try {
                        // Set before the cell registration, so onCancellation, which reads this
                        // field, finds the continuation once this handler sits in the cell.
                        this.continuation = cont;
                        // This second update passes this handler as the waiter. SUSPEND means it
                        // is now parked in the cell, so cancellation handling is installed for
                        // that slot.
                        Object result = channel.updateCell(targetSegment, slotIndex, position, this);
                        if (result == suspended) {
                            onCancellation(targetSegment, slotIndex);
                        } else {
                            resume: {
                                Boolean value;
                                if (result == failed) {
                                    if (position < channel.bufferEnd()) {
                                        targetSegment.clearPrevious();
                                    }
                                    // This retry loop mirrors the outer one but passes the handler
                                    // as the waiter on every attempt, so SUSPEND_NO_WAITER cannot
                                    // be a valid answer here.
                                    CellSegment tail2 = (CellSegment) SegmentedChannel.RECEIVE_SEGMENT.get(channel);
                                    while (true) {
                                        if (!channel.isClosed(SegmentedChannel.SENDERS_AND_STATUS.get(channel), true)) {
                                            long position2 = SegmentedChannel.RECEIVERS.getAndIncrement(channel);
                                            long segmentIndex2 = position2 / ChannelMarkers.SEGMENT_SIZE;
                                            int slotIndex2 = (int) (position2 % ChannelMarkers.SEGMENT_SIZE);
                                            CellSegment targetSegment2 = tail2;
                                            if (targetSegment2.id != segmentIndex2) {
                                                CellSegment found2 = channel.findSegment(segmentIndex2, targetSegment2);
                                                if (found2 == null) {
                                                    continue;
                                                }
                                                targetSegment2 = found2;
                                            }

                                            Object result2 = channel.updateCell(targetSegment2, slotIndex2, position2, this);
                                            if (result2 != suspended) {
                                                if (result2 == failed) {
                                                    if (position2 < channel.bufferEnd()) {
                                                        targetSegment2.clearPrevious();
                                                    }
                                                    tail2 = targetSegment2;
                                                    continue;
                                                }
                                                if (result2 == ChannelMarkers.SUSPEND_NO_WAITER) {
                                                    throw new IllegalStateException("unexpected");
                                                }
                                                targetSegment2.clearPrevious();
                                                this.result = result2;
                                                this.continuation = null;

                                                value = Boolean.TRUE;
                                                break;
                                            }

                                            onCancellation(targetSegment2, slotIndex2);
                                            break resume;
                                        }

                                        // When the channel closes during the retry, the caller is
                                        // already committed to the continuation. The continuation
                                        // is therefore resumed with false or with a FailureResult
                                        // holding the close cause, instead of throwing.
                                        SuspendedContinuation waitingCont = this.continuation;
                                        this.continuation = null;

                                        this.result = ChannelMarkers.CLOSED;
                                        Throwable closeError2 = channel.getCloseCause();
                                        if (closeError2 == null) {
                                            waitingCont.resumeWith(Boolean.FALSE);
                                        } else {
                                            waitingCont.resumeWith(new FailureResult(closeError2));
                                        }
                                        break resume;
                                    }
                                } else {
                                    targetSegment.clearPrevious();
                                    this.result = result;
                                    this.continuation = null;

                                    value = Boolean.TRUE;
                                }
                                // Delivers TRUE using the continuation's own resume mode. The
                                // element itself is read from result.
                                cont.resumeImpl(value, cont.resumeMode, null);
                            }
                        }
                    } catch (Throwable error) {
                        // On any failure, the claimed continuation is released before the error
                        // propagates.
                        cont.releaseClaimed();
                        throw error;
                    }
                    return cont.getResult();
                }

                // An element was ready on the first probe, so it is returned without creating any
                // continuation.
                targetSegment.clearPrevious();
                this.result = state;
                return Boolean.TRUE;
            }

            // A SUSPEND answer to the waiter-less probe is not an expected case, and it raises
            // here.
            KindFunction.raise("unreachable");
            return null;
        }
    }

    /**
     * The cast to T is erased, so any Throwable, checked ones included, escapes without a throws
     * clause. The return type lets callers write throw sneakyThrow(e).
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
