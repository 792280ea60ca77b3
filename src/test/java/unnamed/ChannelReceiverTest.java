package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;

public class ChannelReceiverTest {
    private final SegmentedChannel channel = new SegmentedChannel();
    private final ExecutorService executor = Executors.newSingleThreadExecutor(runnable -> new Thread(runnable, "frame"));

    /** Records each value it is resumed with, and the thread that resumed it. */
    static final class Frame extends ContinuationFrame {
        final BlockingQueue<Object> values = new LinkedBlockingQueue<>();
        final BlockingQueue<String> threads = new LinkedBlockingQueue<>();

        Frame(java.util.concurrent.Executor executor) {
            super(executor);
        }

        @Override
        public void resumeWith(Object value) {
            threads.add(Thread.currentThread().getName());
            values.add(value);
        }

        Object next() throws InterruptedException {
            return values.poll(5, TimeUnit.SECONDS);
        }
    }

    @After
    public void stopExecutor() {
        executor.shutdownNow();
    }

    @Test
    public void receivesInOrderAndWaitsForALaterSend() throws Exception {
        channel.send("a");
        channel.send("b");
        for (String expected : new String[] {"a", "b"}) {
            ChannelReceiver receiver = new ChannelReceiver(channel);
            assertEquals(Boolean.TRUE, receiver.receive(new Frame(null)));
            assertEquals(expected, receiver.result);
        }
        Frame frame = new Frame(null);
        ChannelReceiver receiver = new ChannelReceiver(channel);
        assertSame(ContinuationSupport.COROUTINE_SUSPENDED, receiver.receive(frame));
        new Thread(() -> channel.send("c")).start();
        assertEquals(Boolean.TRUE, frame.next());
        assertEquals("c", receiver.result);
    }

    @Test
    public void closedChannelGivesFalseOrThrowsItsCause() throws Exception {
        channel.close(null);
        assertEquals(false, new ChannelReceiver(channel).receive(new Frame(null)));
        assertEquals(0, SegmentedChannel.RECEIVERS.get(channel));

        SegmentedChannel failed = new SegmentedChannel();
        IllegalArgumentException cause = new IllegalArgumentException("broken");
        failed.close(cause);
        assertSame(cause, assertThrows(IllegalArgumentException.class, () -> new ChannelReceiver(failed).receive(new Frame(null))));
    }

    @Test
    public void closeResumesAWaitingReceiverWithFalse() throws Exception {
        Frame frame = new Frame(null);
        ChannelReceiver receiver = new ChannelReceiver(channel);
        assertSame(ContinuationSupport.COROUTINE_SUSPENDED, receiver.receive(frame));
        channel.close(null);
        assertEquals(Boolean.FALSE, frame.next());
        assertSame(ChannelMarkers.CLOSED, receiver.result);
    }

    @Test
    public void cancelledWaiterLeavesItsCellToTheNextReceiver() throws Exception {
        Frame cancelled = new Frame(null);
        ChannelReceiver first = new ChannelReceiver(channel);
        first.receive(cancelled);
        first.continuation.cancel();
        assertEquals(FailureResult.class, cancelled.next().getClass());

        Frame frame = new Frame(null);
        ChannelReceiver next = new ChannelReceiver(channel);
        assertSame(ContinuationSupport.COROUTINE_SUSPENDED, next.receive(frame));
        channel.send("x");
        assertEquals(Boolean.TRUE, frame.next());
        assertEquals("x", next.result);
    }

    @Test
    public void frameOnAnExecutorIsResumedThereAndReusesItsContinuation() throws Exception {
        Frame frame = new Frame(executor);
        ChannelReceiver first = new ChannelReceiver(channel);
        first.receive(frame);
        SuspendedContinuation cached = first.continuation;
        channel.send("a");
        assertEquals(Boolean.TRUE, frame.next());
        assertEquals("frame", frame.threads.take());

        ChannelReceiver second = new ChannelReceiver(channel);
        assertSame(ContinuationSupport.COROUTINE_SUSPENDED, second.receive(frame));
        assertSame(cached, second.continuation);
        channel.send("b");
        assertEquals(Boolean.TRUE, frame.next());
        assertEquals("b", second.result);
    }
}
