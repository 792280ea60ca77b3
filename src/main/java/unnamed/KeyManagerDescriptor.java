/*
 * Keeps two static registries keyed by type URL, one of primitive factories and one of key
 * creators, both filled by register. A descriptor can only be built after its URL has a factory
 * with the same primitive class. createKey and getPrimitive look the URL up again on every call,
 * so they follow the latest registration.
 */
package unnamed;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** A key type and its primitive class, made by the factories registered under the type URL. */
public final class KeyManagerDescriptor {
    private static final Map<String, PrimitiveFactory> PRIMITIVE_FACTORIES = new ConcurrentHashMap<>();
    private static final Map<String, CreatorFunction> KEY_CREATORS = new ConcurrentHashMap<>();

    public final String typeUrl;
    public final Class primitiveClass;
    public final KeyMaterialKind keyMaterialKind;

    public KeyManagerDescriptor(String typeUrl, Class primitiveClass, KeyMaterialKind keyMaterialKind) {
        PrimitiveFactory factory = PRIMITIVE_FACTORIES.get(typeUrl);
        // Checks class identity, not assignability, so a factory declared for a subclass or a
        // superclass is refused.
        if (factory == null || factory.primitiveClass != primitiveClass) {
            throw new IllegalArgumentException("No factory of " + primitiveClass + " registered for " + typeUrl);
        }
        this.typeUrl = typeUrl;
        this.primitiveClass = primitiveClass;
        this.keyMaterialKind = keyMaterialKind;
    }

    public static void register(String typeUrl, PrimitiveFactory factory, CreatorFunction creator) {
        // Registering the same URL again replaces both entries.
        PRIMITIVE_FACTORIES.put(typeUrl, factory);
        KEY_CREATORS.put(typeUrl, creator);
    }

    public Object createKey() {
        return KEY_CREATORS.get(typeUrl).create();
    }

    public Object getPrimitive(Object key) {
        return PRIMITIVE_FACTORIES.get(typeUrl).getPrimitive(key);
    }
}
