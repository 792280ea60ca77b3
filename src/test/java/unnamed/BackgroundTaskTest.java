/*
 * Tests XrayVPNService's start, stop and delay measurement against a local HTTP server. It also
 * tests the emoji font load through ContextHolder and BackgroundTask, and VpnServiceHelper's
 * process helpers. The static helpers here are shared with AppStart.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.ProviderInfo;
import android.os.Bundle;
import android.os.ResultReceiver;

import com.github.tfox.flutter_vless.xray.service.XrayVPNService;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

@RunWith(RobolectricTestRunner.class)
public class BackgroundTaskTest {
    /**
     * Puts whatever the callback reports, a ByteBuffer on success or the Throwable on failure,
     * into a queue, so a test can wait on it with take or poll.
     */
    public static final class LoadResults extends LinkedBlockingQueue<Object> implements LoadCallback {
        @Override
        public void onLoaded(ByteBuffer font) {
            add(font);
        }

        @Override
        public void onFailed(Throwable error) {
            add(error);
        }
    }

    /** The stand-in font provider, as a system app's. */
    public static void installFontProvider() {
        // Registers the stub as a system app's provider with the LOAD_EMOJI_FONT intent filter.
        // setupContentProvider then creates it under the same authority, so its URIs resolve to
        // the stub.
        ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        ProviderInfo provider = new ProviderInfo();
        provider.packageName = "com.example.fonts";
        provider.name = EmojiFontProviderStub.class.getName();
        provider.authority = "com.example.fonts.emoji";
        provider.applicationInfo = new ApplicationInfo();
        provider.applicationInfo.flags = ApplicationInfo.FLAG_SYSTEM;
        packages.addOrUpdateProvider(provider);
        packages.addIntentFilterForProvider(new ComponentName(provider.packageName, provider.name),
                new IntentFilter("androidx.content.action.LOAD_EMOJI_FONT"));
        Robolectric.setupContentProvider(EmojiFontProviderStub.class, provider.authority);
    }

    public static String startLocalServer() throws Exception {
        // Port 0 lets the system choose a free port, which is read back below. The server answers
        // every path with 204 and no body, and it is never stopped.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> exchange.sendResponseHeaders(204, -1));
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public static long measure(XrayVPNService service, String url) throws Exception {
        BlockingQueue<Long> results = new LinkedBlockingQueue<>();
        // With a null handler, ResultReceiver calls onReceiveResult directly on the thread that
        // sends the result.
        ResultReceiver receiver = new ResultReceiver(null) {
            @Override
            protected void onReceiveResult(int resultCode, Bundle data) {
                results.add(data.getLong("delay"));
            }
        };
        service.onStartCommand(new Intent(XrayVPNService.ACTION_MEASURE)
                .putExtra(XrayVPNService.EXTRA_RECEIVER, receiver).putExtra(XrayVPNService.EXTRA_URL, url), 0, 2);
        // Waits up to 10 seconds; a timeout gives null, and unboxing that null to long throws
        // NullPointerException.
        return results.poll(10, TimeUnit.SECONDS);
    }

    @Test
    public void startedServiceShowsItsNotificationAndMeasuresDelays() throws Exception {
        String url = startLocalServer();
        XrayVPNService service = Robolectric.buildService(XrayVPNService.class).create().get();
        // Before ACTION_START, a measurement gives -1 even though the server is up.
        assertEquals(-1, measure(service, url));

        service.onStartCommand(new Intent(XrayVPNService.ACTION_START).putExtra(XrayVPNService.EXTRA_CONFIG, "{}"), 0, 1);
        assertEquals("vpn_service_channel", shadowOf(service).getLastForegroundNotification().getChannelId());
        assertTrue(measure(service, url) >= 0);
        assertEquals(-1, measure(service, "http://127.0.0.1:1/"));
        // Kind 1 is run directly with a null second argument; the test only requires that it does
        // not throw.
        new BackgroundTask(service, null, url, 1).run();

        service.onStartCommand(new Intent(XrayVPNService.ACTION_STOP), 0, 3);
        // After ACTION_STOP, measurements give -1 again.
        assertEquals(-1, measure(service, url));
    }

    @Test
    public void fontLoadReportsTheProvidersFontOrFailsAndShutsThePoolDown() throws Exception {
        LoadResults results = new LoadResults();
        ContextHolder holder = new ContextHolder(RuntimeEnvironment.getApplication());
        ThreadPoolExecutor pool = new ThreadPoolExecutor(1, 1, 1, TimeUnit.SECONDS, new LinkedBlockingQueue<>());
        new BackgroundTask(holder, results, pool, 0).run();
        // No provider is installed yet, so the load fails with a RuntimeException and the pool it
        // was given ends up shut down.
        assertTrue(results.take() instanceof RuntimeException);
        assertTrue(pool.isShutdown());

        installFontProvider();
        holder.load(results);
        // ByteBuffer equality compares the remaining bytes, so the loaded font must match the
        // file's contents exactly.
        assertEquals(ByteBuffer.wrap(Files.readAllBytes(EmojiFontProviderStub.FONT.toPath())), results.poll(10, TimeUnit.SECONDS));
    }

    @Test
    public void processHelpersKillAndWait() throws Exception {
        // Needs a sleep executable on the path. The short wait gives false while the 30-second
        // sleep runs, and after the forced kill the full wait gives true.
        Process process = new ProcessBuilder("sleep", "30").start();
        assertFalse(VpnServiceHelper.awaitProcessExitShort(process));
        VpnServiceHelper.forceKillProcess(process);
        assertTrue(VpnServiceHelper.awaitProcessExit(process));
    }
}
