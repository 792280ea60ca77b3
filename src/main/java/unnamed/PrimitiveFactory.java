package unnamed;

/** Turns keys of one class into primitives of another through a KindFunction. */
public final class PrimitiveFactory {
    public final Class keyClass;
    public final Class primitiveClass;
    private final KindFunction function;

    public PrimitiveFactory(Class keyClass, Class primitiveClass, KindFunction function) {
        this.keyClass = keyClass;
        this.primitiveClass = primitiveClass;
        this.function = function;
    }

    public Object getPrimitive(Object key) {
        return primitiveClass.cast(function.apply(keyClass.cast(key)));
    }
}
