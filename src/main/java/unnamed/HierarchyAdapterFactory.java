package unnamed;

/** Serves one adapter for a base type and all of its subtypes. */
public final class HierarchyAdapterFactory {
    public final Class baseType;
    public final ValueAdapter adapter;

    public HierarchyAdapterFactory(Class baseType, ValueAdapter adapter) {
        this.baseType = baseType;
        this.adapter = adapter;
    }

    /** The adapter for the requested type, which checks each value read; null for other types. */
    public ValueAdapter create(Class type) {
        return baseType.isAssignableFrom(type) ? new ElementAdapter(this, type) : null;
    }
}
