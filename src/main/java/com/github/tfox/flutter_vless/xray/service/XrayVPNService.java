/*
 * Android VPN service driven by intent actions. Start wraps the config extra in a ServiceConfig,
 * starts the core with its content, records the connected state in CoreController's shared static
 * field, then creates the notification channel and goes foreground. Measure hands the receiver and
 * url extras to a BackgroundTask on a new thread. Stop halts the core, records the disconnected
 * state and stops the service.
 */
package com.github.tfox.flutter_vless.xray.service;

import android.app.NotificationManager;
import android.content.Intent;
import android.net.VpnService;

import unnamed.BackgroundTask;
import unnamed.ConnectionState;
import unnamed.CoreController;
import unnamed.ServiceConfig;
import unnamed.VpnServiceHelper;

/** Starts, measures and stops the VPN core by intent. */
public class XrayVPNService extends VpnService {
    public static final String ACTION_START = "start", ACTION_MEASURE = "measure", ACTION_STOP = "stop";
    public static final String EXTRA_CONFIG = "config", EXTRA_RECEIVER = "receiver", EXTRA_URL = "url";

    public final CoreController coreState = new CoreController();
    public ServiceConfig config;
    public String options;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // String.valueOf turns a null action into the text "null", which matches no case, so such
        // an intent does nothing and only returns.
        switch (String.valueOf(intent.getAction())) {
            case ACTION_START:
                config = new ServiceConfig(intent.getStringExtra(EXTRA_CONFIG));
                coreState.start(config.content);
                CoreController.connectionState = ConnectionState.V2RAY_CONNECTED;
                getSystemService(NotificationManager.class).createNotificationChannel(VpnServiceHelper.createNotificationChannel());
                startForeground(1, VpnServiceHelper.createNotificationBuilder(this).setSmallIcon(android.R.drawable.ic_dialog_info).build());
                break;
            case ACTION_MEASURE:
                new Thread(new BackgroundTask(this, intent.getParcelableExtra(EXTRA_RECEIVER), intent.getStringExtra(EXTRA_URL), 1)).start();
                break;
            case ACTION_STOP:
                coreState.stop();
                CoreController.connectionState = ConnectionState.V2RAY_DISCONNECTED;
                stopSelf();
                break;
        }
        // START_NOT_STICKY: if the system kills the service, it is not restarted with a null
        // intent.
        return START_NOT_STICKY;
    }
}
