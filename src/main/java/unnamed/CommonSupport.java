package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;

public final class CommonSupport {
    /** The reusable slot of a DispatchedResumable while a continuation of it is in use. */
    public static final Marker REUSABLE_CLAIMED = new Marker("REUSABLE_CLAIMED");

    /** A loader for a system app's emoji font provider, or null. */
    public static FontConfig createDefaultConfig(Context context) {
        Intent intent = new Intent("androidx.content.action.LOAD_EMOJI_FONT");
        for (ResolveInfo info : context.getPackageManager().queryIntentContentProviders(intent, 0)) {
            ProviderInfo provider = info.providerInfo;
            if (provider != null && (provider.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                return new FontConfig(new FontLoader(context, provider.authority));
            }
        }
        return null;
    }
}
