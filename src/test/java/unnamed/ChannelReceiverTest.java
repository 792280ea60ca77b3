/*
 * Tests ChannelReceiver.receive over a SegmentedChannel. When an element is ready, receive returns
 * Boolean.TRUE and sets result. When none is ready, it returns COROUTINE_SUSPENDED and later
 * resumes the frame with TRUE on a send or FALSE on a close. Cancellation, a channel closed with a
 * cause, and resumption through the frame's executor are covered too.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;

public class ChannelReceiverTest {
    private final SegmentedChannel channel = new SegmentedChannel();

    /**
     * Frame queues each value given to resumeWith, so the test thread can wait for a resumption
     * made on another thread. next gives null after 5 seconds without one.
     */
    static final class Frame extends ContinuationFrame {
        final BlockingQueue<Object> values = new LinkedBlockingQueue<>();

        Frame(Executor executor) {
            super(executor);
        }

        @Override
        public void resumeWith(Object value) {
            values.add(value);
        }

        Object next() throws InterruptedException {
            return values.poll(5, TimeUnit.SECONDS);
        }
    }

    private ChannelReceiver suspend(Frame frame) {
        ChannelReceiver receiver = new ChannelReceiver(channel);
        // The helper requires receive to suspend, which means the channel must hold no element at
        // this point.
        assertSame(ContinuationSupport.COROUTINE_SUSPENDED, receiver.receive(frame));
        return receiver;
    }

    @Test
    public void receivesInOrderAndWaitsForALaterSend() throws Exception {
        channel.send("a");
        channel.send("b");
        // Each new receiver takes one element, in the order the elements were sent.
        for (String expected : new String[] {"a", "b"}) {
            ChannelReceiver receiver = new ChannelReceiver(channel);
            assertEquals(Boolean.TRUE, receiver.receive(new Frame(null)));
            assertEquals(expected, receiver.result);
        }
        Frame frame = new Frame(null);
        ChannelReceiver receiver = suspend(frame);
        // The send happens on another thread, so the receiver learns of it only through the
        // frame's resumption.
        new Thread(() -> channel.send("c")).start();
        assertEquals(Boolean.TRUE, frame.next());
        assertEquals("c", receiver.result);
    }

    @Test
    public void closedChannelResumesWaitersWithFalseGivesFalseOrThrowsItsCause() throws Exception {
        Frame frame = new Frame(null);
        ChannelReceiver receiver = suspend(frame);
        // Closing without a cause resumes the waiter with FALSE and leaves the CLOSED marker in
        // its result; a later receive returns false at once.
        channel.close(null);
        assertEquals(Boolean.FALSE, frame.next());
        assertSame(ChannelMarkers.CLOSED, receiver.result);
        assertEquals(false, new ChannelReceiver(channel).receive(new Frame(null)));
        assertEquals(1, SegmentedChannel.RECEIVERS.get(channel));

        SegmentedChannel failed = new SegmentedChannel();
        IllegalArgumentException cause = new IllegalArgumentException("broken");
        failed.close(cause);
        // Closing with a cause makes receive throw that same exception instance.
        assertSame(cause, assertThrows(IllegalArgumentException.class, () -> new ChannelReceiver(failed).receive(new Frame(null))));
    }

    @Test
    public void cancelledWaiterLeavesItsCellToTheNextReceiver() throws Exception {
        Frame cancelled = new Frame(null);
        // Cancelling resumes the frame with a FailureResult. The element sent afterwards then goes
        // to the next receiver, not to the cancelled one.
        suspend(cancelled).continuation.cancel();
        assertEquals(FailureResult.class, cancelled.next().getClass());
        channel.send("x");
        ChannelReceiver next = new ChannelReceiver(channel);
        assertEquals(Boolean.TRUE, next.receive(new Frame(null)));
        assertEquals("x", next.result);
    }

    @Test
    public void frameOnAnExecutorIsResumedThereAndReusesItsContinuation() throws Exception {
        AtomicInteger dispatched = new AtomicInteger();
        // This executor counts each dispatch and runs the command at once.
        Frame frame = new Frame(command -> {
            dispatched.incrementAndGet();
            command.run();
        });
        SuspendedContinuation cached = suspend(frame).continuation;
        channel.send("a");
        assertEquals(Boolean.TRUE, frame.next());
        assertEquals(1, dispatched.get());

        ChannelReceiver second = suspend(frame);
        // Suspending again on the same frame reuses the continuation object kept from the first
        // time.
        assertSame(cached, second.continuation);
        channel.send("b");
        assertEquals(Boolean.TRUE, frame.next());
        assertEquals("b", second.result);
    }
}
