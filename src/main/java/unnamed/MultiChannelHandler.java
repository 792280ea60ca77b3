/*
 * Serves three roles through one class, with value cast to a different type in each. As a
 * method-call handler, it reads and writes app-routing preferences for the "get", "save" and
 * "list" calls. As a reply handler, it unpacks the "handled" flag from a JSON reply and passes it
 * on. As an instance factory, it builds objects through a no-argument constructor (kind 0) or an
 * unsafe allocator (any other kind).
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.mango.mango_vpn.MainActivity;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public final class MultiChannelHandler implements InstanceFactory, ChannelCallHandler, ReplyHandler {
    public final int kind;
    public final Object value;

    public MultiChannelHandler(int kind, Object value) {
        this.kind = kind;
        this.value = value;
    }

    @Override
    public final void onMethodCall(MethodInvocation call, ResultSink result) {
        Context context = (MainActivity) this.value;
        // Both the saved flag and the app set live in the "mango_routing" preferences file, opened
        // in private mode.
        SharedPreferences prefs = context.getSharedPreferences("mango_routing", Context.MODE_PRIVATE);
        String methodName = call.method;
        // The method name is matched by its String hash first, then by equals: 102230 is "get",
        // 3322014 is "list" and 3522941 is "save". Any other name, including a hash collision,
        // ends in notImplemented.
        int hashCode = methodName.hashCode();
        if (hashCode != 102230) {
            if (hashCode != 3322014) {
                if (hashCode == 3522941 && methodName.equals("save")) {
                    List apps = (List) call.argument("apps");
                    // A missing apps argument saves an empty set instead of failing.
                    if (apps == null) {
                        apps = EmptyList.INSTANCE;
                    }

                    SharedPreferences.Editor edit = prefs.edit();
                    Boolean enabled = (Boolean) call.argument("enabled");
                    // A missing enabled argument is stored as false. commit writes synchronously,
                    // so the saved values are on disk before success is reported.
                    edit.putBoolean("selected_only", enabled != null ? enabled.booleanValue() : false)
                            .putStringSet("allowed_apps", CollectionUtils.toSet(apps))
                            .commit();

                    result.success(null);
                    return;
                }
            } else if (methodName.equals("list")) {
                // Listing apps runs on a new thread, and the task is given the result sink to
                // answer with.
                new Thread(new TaskRunnable(3, context, result)).start();
                return;
            }
        } else if (methodName.equals("get")) {
            KeyValuePair[] entries = new KeyValuePair[2];
            // Before anything is saved, get reports enabled false and an empty app list.
            Boolean enabled = prefs.getBoolean("selected_only", false);
            entries[0] = new KeyValuePair("enabled", enabled);
            Set<String> set = prefs.getStringSet("allowed_apps", EmptySet.INSTANCE);
            List list = CollectionUtils.toList(set);
            entries[1] = new KeyValuePair("apps", list);
            result.success(MapUtils.mapOf(entries));
            return;
        }

        result.notImplemented();
    }

    @Override
    public final void onReply(Object reply) {
        // In this role, value is another handler whose own value is the callback that receives the
        // flag.
        MultiChannelHandler owner = (MultiChannelHandler) this.value;
        boolean handled = false;

        // A null reply, or one whose "handled" field cannot be read, is reported as not handled. A
        // parse error is also logged.
        if (reply != null) {
            try {
                handled = ((JSONObject) reply).getBoolean("handled");
            } catch (JSONException error) {
                Log.e("KeyEventChannel", "Unable to unpack JSON message: " + error);
            }
        }

        ((HandledCallback) owner.value).onHandled(handled);
    }

    @Override
    public Object create() {
        switch (kind) {
            case 0: {
                Constructor constructor = (Constructor) this.value;
                try {
                    // A null varargs array counts as zero arguments, so this calls the no-argument
                    // constructor.
                    return constructor.newInstance(null);
                } catch (InstantiationException error) {
                    throw new RuntimeException("Failed to invoke constructor '" + ReflectionUtils.describeConstructor(constructor) + "' with no args", error);
                } catch (InvocationTargetException error) {
                    // The constructor's own exception, not the reflection wrapper, becomes the
                    // cause.
                    throw new RuntimeException("Failed to invoke constructor '" + ReflectionUtils.describeConstructor(constructor) + "' with no args", error.getCause());
                } catch (IllegalAccessException error) {
                    throw new RuntimeException("Unexpected IllegalAccessException occurred (Gson 2.13.2). Certain ReflectionAccessFilter features require Java >= 9 to work correctly. If you are not using ReflectionAccessFilter, report this to the Gson maintainers.", error);
                }
            }
            default: {
                Class type = (Class) this.value;
                try {
                    // Allocates the instance without running any constructor. Any failure is
                    // wrapped with advice on registering a creator or adapter.
                    return UnsafeInstantiator.DEFAULT.newInstance(type);
                } catch (Exception error) {
                    throw new RuntimeException("Unable to create instance of " + type
                            + ". Registering an InstanceCreator or a TypeAdapter for this type, or adding a no-args constructor may fix this problem.",
                            error);
                }
            }
        }
    }
}
