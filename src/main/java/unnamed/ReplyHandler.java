package unnamed;

/** Receives the Dart side's reply to a message; null when the Dart side set no handler. */
public interface ReplyHandler {
    void onReply(Object reply);
}
