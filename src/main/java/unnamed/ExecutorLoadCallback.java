/*
 * Wraps a load callback so each outcome first reaches the wrapped callback and then shuts the
 * loading pool down. Shutdown lets queued tasks finish but refuses new ones, so the pool ends
 * after this single load.
 */
package unnamed;

import java.nio.ByteBuffer;
import java.util.concurrent.ThreadPoolExecutor;

/** Passes the outcome on, then shuts the loading pool down. */
public final class ExecutorLoadCallback implements LoadCallback {
    private final LoadCallback callback;
    private final ThreadPoolExecutor executor;

    public ExecutorLoadCallback(LoadCallback callback, ThreadPoolExecutor executor) {
        this.callback = callback;
        this.executor = executor;
    }

    @Override
    public void onLoaded(ByteBuffer font) {
        callback.onLoaded(font);
        executor.shutdown();
    }

    @Override
    public void onFailed(Throwable error) {
        callback.onFailed(error);
        executor.shutdown();
    }
}
