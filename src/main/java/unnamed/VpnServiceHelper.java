/*
 * Provides helpers for the Xray VPN service. One pair creates a low-importance notification
 * channel and a builder bound to the same channel id. The rest force-destroy a process or wait for
 * it to exit with bounded timeouts of 1, 2 or 10 seconds, returning whether it exited in time.
 */
package unnamed;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;

import com.github.tfox.flutter_vless.xray.service.XrayVPNService;

import java.util.concurrent.TimeUnit;

public abstract class VpnServiceHelper {

    public static void placeholder() {}

    /**
     * The channel and every builder share this id, so notifications are posted to the channel
     * created here.
     */
    private static final String CHANNEL_ID = "vpn_service_channel";

    public static NotificationChannel createNotificationChannel() {
        return new NotificationChannel(CHANNEL_ID, "VPN Service", NotificationManager.IMPORTANCE_LOW);
    }

    public static Notification.Builder createNotificationBuilder(XrayVPNService service) {
        return new Notification.Builder(service, CHANNEL_ID);
    }

    public static void forceKillProcess(Process process) {
        process.destroyForcibly();
    }

    /**
     * Returns false if the process is still alive after two seconds. Interruption propagates as a
     * checked exception.
     */
    public static boolean awaitProcessExit(Process process) throws InterruptedException {
        return process.waitFor(2, TimeUnit.SECONDS);
    }

    public static void killProcess(Process process) {
        process.destroyForcibly();
    }

    /**
     * Unlike the two-second and ten-second waits, this wait rethrows interruption unchecked
     * through sneakyThrow, so callers need no throws clause.
     */
    public static boolean awaitProcessExitShort(Process process) {
        try {
            return process.waitFor(1, TimeUnit.SECONDS);
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    public static boolean awaitProcessExitQuick(Process process) {
        try {
            return process.waitFor(1, TimeUnit.SECONDS);
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    public static boolean awaitProcessExitLong(Process process) throws InterruptedException {
        return process.waitFor(10, TimeUnit.SECONDS);
    }

    /**
     * The erased cast lets a checked exception leave a method that declares none.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
