/*
 * Tests MainActivity's two channels through FlutterEngineStub. On the routing channel it covers
 * save, get, list and an unknown method. On the key event channel, a Dart reply with handled true
 * keeps a back press from finishing the activity, while a missing handler or a reply without that
 * key lets the press through. Each test starts a fresh activity.
 */
package com.mango.mango_vpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.KeyEvent;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import unnamed.FlutterEngineStub;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private MainActivity activity;

    @Before
    public void startActivity() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The stub's handler map is static, so without this reset a handler set by an earlier test
        // would answer this one.
        FlutterEngineStub.setMessageHandler(MainActivity.KEY_EVENT_CHANNEL, null);
    }

    /** Invokes a routing method from the Dart side; waits for the answer. */
    public static Object invoke(String method, Map<String, Object> arguments) throws Exception {
        CompletableFuture<Object> answer = FlutterEngineStub.invokeMethod(MainActivity.ROUTING_CHANNEL, method, arguments);
        // Waits up to 500 rounds of 10 ms, about 5 seconds. Each round idles the main looper, so
        // answers posted there, such as the app list, get delivered.
        for (int i = 0; i < 500 && !answer.isDone(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // On timeout this gives null, which looks the same as a real null answer like save's.
        return answer.getNow(null);
    }

    @Test
    public void routingChannelSavesGetsAndLists() throws Exception {
        assertNull(invoke("save", Map.of("enabled", true, "apps", List.of("org.example.mail", "org.example.maps"))));
        Map saved = (Map) invoke("get", null);
        assertEquals(true, saved.get("enabled"));
        // The apps are compared as sets, so their order is not checked.
        assertEquals(Set.of("org.example.mail", "org.example.maps"), new HashSet<>((List) saved.get("apps")));

        PackageInfo installed = new PackageInfo();
        installed.packageName = "org.example.browser";
        // The package is added to Robolectric's package manager, where the list method finds it.
        shadowOf(activity.getPackageManager()).installPackage(installed);
        List<Map> listed = (List) invoke("list", null);
        assertTrue(listed.stream().anyMatch(app -> "org.example.browser".equals(app.get("packageName"))));

        assertSame(FlutterEngineStub.NOT_IMPLEMENTED, invoke("remove", null));
    }

    @Test
    public void getBeforeSaveAndSaveWithoutArgumentsGiveDefaults() throws Exception {
        assertEquals(Map.of("enabled", false, "apps", List.of()), invoke("get", null));
        invoke("save", Map.of("enabled", true, "apps", List.of("org.example.mail")));
        // Saving with null arguments resets both values, as the get that follows shows.
        assertNull(invoke("save", null));
        assertEquals(Map.of("enabled", false, "apps", List.of()), invoke("get", null));
    }

    private void pressBack() {
        // A back press is sent as a down event and then an up event, and each goes to the Dart
        // side as its own message.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void keyEventHandledOnDartSideStaysThere() {
        List<String> sent = new ArrayList<>();
        FlutterEngineStub.setMessageHandler(MainActivity.KEY_EVENT_CHANNEL, message -> {
            sent.add(message.toString());
            return new JSONObject(Map.of("handled", true));
        });
        pressBack();
        // keyCode 4 is KeyEvent.KEYCODE_BACK.
        assertEquals("{\"type\":\"keydown\",\"keyCode\":4}", sent.get(0));
        assertEquals("{\"type\":\"keyup\",\"keyCode\":4}", sent.get(1));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void keyEventWithoutDartHandlerOrWithUnreadableReplyGoesToDefaultDispatch() {
        pressBack();
        assertTrue(activity.isFinishing());
        // The finished activity cannot be reused, so a new one is built for the second case.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A reply without the handled key counts the same as having no handler at all.
        FlutterEngineStub.setMessageHandler(MainActivity.KEY_EVENT_CHANNEL, message -> new JSONObject());
        pressBack();
        assertTrue(activity.isFinishing());
    }
}
