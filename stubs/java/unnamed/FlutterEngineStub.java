/*
 * Stand-in for the Flutter engine and its Dart side, which can't be had here. Channels are found
 * by name. The app registers method-call handlers, which the Dart side (a test, the start example)
 * invokes; messages that the app sends go to the Dart-side handler of their channel, whose answer,
 * or null where none is set, reaches the app's reply handler.
 */
package unnamed;

import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.UnaryOperator;

public final class FlutterEngineStub {
    /** The answer that the Dart side gets when the app's handler does not implement a method. */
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

    /** Dart side: answers the app's messages on the channel; null removes the handler. */
    public static void setMessageHandler(String channel, UnaryOperator<Object> handler) {
        if (handler == null) {
            dartHandlers.remove(channel);
        } else {
            dartHandlers.put(channel, handler);
        }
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
