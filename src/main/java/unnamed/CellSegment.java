package unnamed;

import java.util.concurrent.atomic.AtomicReference;
import java.util.concurrent.atomic.AtomicReferenceArray;

/** SEGMENT_SIZE cells of a channel, linked to the next segment. */
public final class CellSegment {
    public final long id;
    final AtomicReferenceArray<Object> cells = new AtomicReferenceArray<>(ChannelMarkers.SEGMENT_SIZE);
    final AtomicReference<CellSegment> next = new AtomicReference<>();
    volatile CellSegment previous;

    CellSegment(long id, CellSegment previous) {
        this.id = id;
        this.previous = previous;
    }

    /** Drops the link to the previous segment once a cell of this one is used. */
    public void clearPrevious() {
        previous = null;
    }
}
