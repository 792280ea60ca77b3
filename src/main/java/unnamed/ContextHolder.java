/*
 * Runs the emoji font load as a BackgroundTask on a new pool of at most one thread. With no core
 * threads, the worker ends after 15 idle seconds, so the pool does not stay alive after the load.
 */
package unnamed;

import android.content.Context;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/** Starts the emoji font load for a context. */
public final class ContextHolder {
    public final Context context;

    public ContextHolder(Context context) {
        this.context = context;
    }

    public void load(LoadCallback callback) {
        ThreadPoolExecutor executor = new ThreadPoolExecutor(0, 1, 15, TimeUnit.SECONDS, new LinkedBlockingQueue<>());
        executor.execute(new BackgroundTask(this, callback, executor, 0));
    }
}
