/*
 * Runs the app's parts one after another under Robolectric and prints what each gives. It reuses
 * the helpers of MainActivityTest and BackgroundTaskTest for routing calls from the stub Dart
 * side, a key event answered by a stub Dart handler, the VPN service's start and delay
 * measurements, and an emoji font load. Nothing is asserted; every outcome only goes to standard
 * output.
 */
package com.mango.mango_vpn;

import static com.mango.mango_vpn.MainActivityTest.invoke;
import static org.robolectric.Shadows.shadowOf;
import static unnamed.BackgroundTaskTest.installFontProvider;
import static unnamed.BackgroundTaskTest.measure;
import static unnamed.BackgroundTaskTest.startLocalServer;

import android.content.Intent;
import android.view.KeyEvent;

import com.github.tfox.flutter_vless.xray.service.XrayVPNService;

import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import unnamed.ContextHolder;
import unnamed.BackgroundTaskTest.LoadResults;
import unnamed.FlutterEngineStub;

/** The start example: runs the app under Robolectric and plays its Dart side. */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    @Test
    public void start() throws Exception {
        // setup() takes the activity through create, start and resume before any channel is used.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        System.out.println("save -> " + invoke("save", Map.of("enabled", true, "apps", List.of("org.example.mail", "org.example.maps"))));
        System.out.println("get -> " + invoke("get", null));
        System.out.println("list -> " + invoke("list", null));
        // The stub answers a method the app does not implement with its NOT_IMPLEMENTED marker, so
        // the check is by identity.
        System.out.println("remove -> " + (invoke("remove", null) == FlutterEngineStub.NOT_IMPLEMENTED ? "notImplemented" : "?"));

        // The handler is kept in the stub's static map, so it stays installed after this method
        // returns.
        FlutterEngineStub.setMessageHandler(MainActivity.KEY_EVENT_CHANNEL, message -> {
            System.out.println("Dart side got key event " + message + ", answers handled");
            return new JSONObject(Map.of("handled", true));
        });
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A));

        XrayVPNService service = Robolectric.buildService(XrayVPNService.class).create().get();
        // The start id is 1, and the config passed is the empty JSON object.
        service.onStartCommand(new Intent(XrayVPNService.ACTION_START).putExtra(XrayVPNService.EXTRA_CONFIG, "{}"), 0, 1);
        System.out.println("notification channel: " + shadowOf(service).getLastForegroundNotification().getChannelId());
        System.out.println("delay of a local server: " + measure(service, startLocalServer()));
        // Port 1 is expected to be closed, and BackgroundTaskTest asserts that such a measurement
        // gives -1.
        System.out.println("delay of a closed port: " + measure(service, "http://127.0.0.1:1/"));

        installFontProvider();
        LoadResults font = new LoadResults();
        new ContextHolder(activity).load(font);
        // poll gives null if nothing arrives within 10 seconds; otherwise it gives the ByteBuffer
        // from onLoaded or the Throwable from onFailed.
        System.out.println("emoji font: " + font.poll(10, TimeUnit.SECONDS));
    }
}
