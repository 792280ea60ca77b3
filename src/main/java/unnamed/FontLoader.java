/*
 * Reads the whole emoji font from the provider's content URI on the loader's executor. The bytes,
 * or any error, go to the callback.
 */
package unnamed;

import android.content.Context;
import android.net.Uri;

import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.concurrent.Executor;

/** Loads the emoji font that a font provider serves. */
public final class FontLoader {
    public final Object lock = new Object();
    public volatile Executor executor;
    private final Context context;
    private final String authority;

    public FontLoader(Context context, String authority) {
        this.context = context;
        this.authority = authority;
    }

    public void load(LoadCallback callback) {
        // executor must be set before load is called, because execute is invoked on it directly.
        executor.execute(() -> {
            try (InputStream in = context.getContentResolver().openInputStream(Uri.parse("content://" + authority + "/emoji"))) {
                callback.onLoaded(ByteBuffer.wrap(in.readAllBytes()));
            } catch (Throwable error) {
                callback.onFailed(error);
            }
        });
    }
}
