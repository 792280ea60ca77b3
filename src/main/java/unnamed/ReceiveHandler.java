package unnamed;

/** A receiver waiting in a channel cell. */
public interface ReceiveHandler {
    void onCancellation(CellSegment segment, int index);
}
