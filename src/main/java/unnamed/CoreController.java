package unnamed;

/** Runs the VPN core. */
public final class CoreController {
    public static volatile ConnectionState connectionState = ConnectionState.V2RAY_DISCONNECTED;
    public volatile boolean running;

    public void start(String config) {
        NativeCore.start(config);
        running = true;
    }

    public void stop() {
        NativeCore.stop();
        running = false;
    }

    /** The delay of a request to url, in ms; throws when it fails. */
    public static Long measureDelay(String config, String options, String url) throws Exception {
        return NativeCore.measureDelay(config, url);
    }
}
