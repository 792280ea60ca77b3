/* Stand-in for the native VPN core: no tunnel; a delay is one timed HTTP GET. */
package unnamed;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public final class NativeCore {
    public static void start(String config) {
    }

    public static void stop() {
    }

    public static long measureDelay(String config, String url) throws IOException {
        long started = System.nanoTime();
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(5000);
        connection.setReadTimeout(5000);
        connection.getResponseCode();
        connection.disconnect();
        return (System.nanoTime() - started) / 1_000_000;
    }
}
