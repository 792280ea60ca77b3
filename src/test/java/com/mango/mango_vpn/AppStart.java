package com.mango.mango_vpn;

import static com.mango.mango_vpn.MainActivityTest.invoke;

import android.view.KeyEvent;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import unnamed.FlutterEngineStub;

/** The start example: runs the app under Robolectric and plays its Dart side. */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    @Test
    public void start() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        System.out.println("save -> " + invoke("save", Map.of("enabled", true, "apps", List.of("org.example.mail", "org.example.maps"))));
        System.out.println("get -> " + invoke("get", null));
        System.out.println("list -> " + invoke("list", null));
        System.out.println("remove -> " + (invoke("remove", null) == FlutterEngineStub.NOT_IMPLEMENTED ? "notImplemented" : "?"));

        FlutterEngineStub.setMessageHandler(MainActivity.KEY_EVENT_CHANNEL, message -> {
            System.out.println("Dart side got key event " + message + ", answers handled");
            return new JSONObject(Map.of("handled", true));
        });
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A));
    }
}
