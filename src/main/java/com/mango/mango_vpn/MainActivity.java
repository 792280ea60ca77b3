package com.mango.mango_vpn;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.FlutterEngineStub;
import unnamed.HandledCallback;
import unnamed.MultiChannelHandler;

/** Hosts the Flutter screens: serves the routing channel and passes key events to the Dart side. */
public class MainActivity extends Activity {
    public static final String ROUTING_CHANNEL = "app/routing";
    public static final String KEY_EVENT_CHANNEL = "flutter/keyevent";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FlutterEngineStub.setMethodCallHandler(ROUTING_CHANNEL, new MultiChannelHandler(0, this));
    }

    /** An event that the Dart side does not handle goes to the default dispatch. */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        JSONObject message = new JSONObject();
        try {
            message.put("type", event.getAction() == KeyEvent.ACTION_UP ? "keyup" : "keydown")
                    .put("keyCode", event.getKeyCode());
        } catch (JSONException error) {
            throw new IllegalStateException(error);
        }
        HandledCallback callback = handled -> {
            if (!handled) {
                super.dispatchKeyEvent(event);
            }
        };
        FlutterEngineStub.send(KEY_EVENT_CHANNEL, message, new MultiChannelHandler(0, new MultiChannelHandler(0, callback)));
        return true;
    }
}
