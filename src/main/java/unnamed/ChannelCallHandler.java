/*
 * Handles a Dart-side method call and answers it through the result sink.
 */
package unnamed;

public interface ChannelCallHandler {
    void onMethodCall(MethodInvocation call, ResultSink result);
}
