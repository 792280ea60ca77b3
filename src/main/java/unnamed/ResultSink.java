package unnamed;

/** Answers a method call to the Dart side. */
public interface ResultSink {
    void success(Object result);

    void notImplemented();
}
