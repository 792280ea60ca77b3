package unnamed;

import com.google.gson.internal.reflect.ReflectionHelper;

import java.lang.reflect.Constructor;

public final class ReflectionUtils {
    /** The constructor as its class name and parameter types, as Gson's messages give it. */
    public static String describeConstructor(Constructor constructor) {
        return ReflectionHelper.constructorToString(constructor);
    }
}
