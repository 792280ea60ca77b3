/*
 * Runs one of two background jobs, chosen by kind. Kind 0 prepares an emoji font loader on a given
 * executor and starts loading. On any failure it notifies the callback and shuts the executor
 * down. Other kinds measure a delay through a connected Xray VPN service and send the delay to a
 * ResultReceiver, using -1 when measuring fails.
 */
package unnamed;

import android.os.Bundle;
import android.os.ResultReceiver;

import com.github.tfox.flutter_vless.xray.service.XrayVPNService;

import java.util.concurrent.ThreadPoolExecutor;

public final class BackgroundTask implements Runnable {

    public final int kind;
    public final Object first;
    public final Object second;
    public final Object third;

    /**
     * In kind 0, the fields are a context holder, a load callback and a thread pool. Otherwise
     * they are the service, an optional receiver and the URL to test.
     */
    public BackgroundTask(Object first, Object second, Object third, int kind) {
        this.kind = kind;
        this.first = first;
        this.second = second;
        this.third = third;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                ContextHolder holder = (ContextHolder) this.first;
                LoadCallback callback = (LoadCallback) this.second;
                ThreadPoolExecutor threadPoolExecutor = (ThreadPoolExecutor) this.third;
                try {
                    FontConfig provider = CommonSupport.createDefaultConfig(holder.context);
                    // A device without a font provider goes through the same failure path as any
                    // other error.
                    if (provider == null) {
                        throw new RuntimeException("EmojiCompat font provider not available on this device.");
                    }

                    FontLoader loader = provider.loader;
                    // The executor is assigned under the loader's lock before load starts, so
                    // loading uses this pool.
                    synchronized (loader.lock) {
                        loader.executor = threadPoolExecutor;
                    }

                    provider.loader.load(new ExecutorLoadCallback(callback, threadPoolExecutor));
                } catch (Throwable error) {
                    // Shutting the pool down after a failure lets its threads end once queued work
                    // drains.
                    callback.onFailed(error);
                    threadPoolExecutor.shutdown();
                }
                break;
            }
            default: {
                XrayVPNService service = (XrayVPNService) this.first;
                ResultReceiver receiver = (ResultReceiver) this.second;
                String url = (String) this.third;
                Object result;
                try {
                    // Both conditions must hold. Otherwise the thrown exception is caught below
                    // and reported as a delay of -1.
                    if (!service.coreState.running || CoreController.connectionState != ConnectionState.V2RAY_CONNECTED) {
                        throw new IllegalStateException("Check failed.");
                    }
                    ServiceConfig config = service.config;
                    if (config == null) {
                        throw new IllegalArgumentException("Required value was null.");
                    }
                    result = CoreController.measureDelay(config.content, service.options, url);
                } catch (Throwable error) {
                    result = new FailureResult(error);
                }
                // Any caught failure becomes -1. A successful measurement, for example 120, is
                // reported as 120 via longValue.
                long delay = ((Number) (result instanceof FailureResult ? -1L : result)).longValue();
                // With no receiver, the measured value is dropped. Otherwise it is sent with
                // result code 0 under the "delay" key.
                if (receiver != null) {
                    Bundle bundle = new Bundle();
                    bundle.putLong("delay", delay);
                    receiver.send(0, bundle);
                }
                break;
            }
        }
    }
}
