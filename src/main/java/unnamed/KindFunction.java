package unnamed;

/** A function chosen by kind. Kind 7 turns a ChaChaPolyKey into its AeadPrimitive. */
public final class KindFunction {
    public final int kind;

    public KindFunction(int kind) {
        this.kind = kind;
    }

    public Object apply(Object input) {
        if (kind != 7) {
            raise("No function of kind " + kind);
        }
        return new AeadPrimitive((ChaChaPolyKey) input);
    }

    public static void raise(String message) {
        throw new IllegalStateException(message);
    }
}
