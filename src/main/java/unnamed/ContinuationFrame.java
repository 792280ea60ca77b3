package unnamed;

import java.util.concurrent.Executor;

/** The caller's frame, resumed with the value it waited for; on its executor if it has one. */
public abstract class ContinuationFrame {
    public final Executor executor;
    Resumable intercepted;

    protected ContinuationFrame(Executor executor) {
        this.executor = executor;
    }

    public abstract void resumeWith(Object value);
}
