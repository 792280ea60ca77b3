/* Stand-in for the Flutter engine and its Dart side (tests, the start example). */
package unnamed;

import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.UnaryOperator;

public final class FlutterEngineStub {
    /** The answer to a method that the app does not implement. */
    public static final Object NOT_IMPLEMENTED = new Object();

    private static final Map<String, ChannelCallHandler> appHandlers = new ConcurrentHashMap<>();
    private static final Map<String, UnaryOperator<Object>> dartHandlers = new ConcurrentHashMap<>();

    public static void setMethodCallHandler(String channel, ChannelCallHandler handler) {
        appHandlers.put(channel, handler);
    }

    public static void send(String channel, Object message, ReplyHandler reply) {
        UnaryOperator<Object> handler = dartHandlers.get(channel);
        reply.onReply(handler == null ? null : handler.apply(message));
    }

    /** Dart side: answers the app's messages; null removes it. */
    public static void setMessageHandler(String channel, UnaryOperator<Object> handler) {
        dartHandlers.compute(channel, (name, old) -> handler);
    }

    /** Dart side: completes with the success value, or NOT_IMPLEMENTED. */
    public static CompletableFuture<Object> invokeMethod(String channel, String method, Map<String, Object> arguments) {
        CompletableFuture<Object> answer = new CompletableFuture<>();
        appHandlers.get(channel).onMethodCall(new MethodInvocation(method, arguments), new ResultSink() {
            @Override
            public void success(Object result) {
                answer.complete(result);
            }

            @Override
            public void notImplemented() {
                answer.complete(NOT_IMPLEMENTED);
            }
        });
        return answer;
    }
}
