/*
 * Gathers each installed application's package name and label into a list of two-entry maps, then
 * hands that list to a ResultSink by posting to the main looper.
 */
package unnamed;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Kind 3: lists the installed apps (package name, label) and answers on the main thread.
 */
public final class TaskRunnable implements Runnable {
    public final int kind;
    public final Object first;
    public final Object second;

    public TaskRunnable(int kind, Object first, Object second) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    @Override
    public void run() {
        // first must be a Context and second a ResultSink; anything else throws ClassCastException
        // here, before any result is sent.
        PackageManager packageManager = ((Context) first).getPackageManager();
        ResultSink result = (ResultSink) second;
        List apps = new ArrayList();
        for (ApplicationInfo info : packageManager.getInstalledApplications(0)) {
            apps.add(MapUtils.mapOf(new KeyValuePair("packageName", info.packageName),
                    new KeyValuePair("name", info.loadLabel(packageManager).toString())));
        }
        // The scan runs on whatever thread calls run; only the success call is moved to the main
        // thread.
        new Handler(Looper.getMainLooper()).post(() -> result.success(apps));
    }
}
