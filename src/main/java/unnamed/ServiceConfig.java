package unnamed;

/** The VPN core's configuration. */
public final class ServiceConfig {
    public final String content;

    public ServiceConfig(String content) {
        this.content = content;
    }
}
