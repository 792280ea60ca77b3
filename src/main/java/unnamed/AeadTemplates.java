/*
 * Builds the ChaCha20-Poly1305 AEAD registrations once, in the static initializer: a primitive
 * factory for the key class, a key creator, and a symmetric key manager descriptor naming
 * the key type.
 */
package unnamed;

public abstract class AeadTemplates {
    public static final PrimitiveFactory primitiveFactory;
    public static final CreatorFunction keyCreator;
    public static final KeyManagerDescriptor keyManager;

    static {
        primitiveFactory = new PrimitiveFactory(ChaChaPolyKey.class, AeadPrimitive.class, new KindFunction(7));
        keyCreator = new CreatorFunction(6);
        // Setup runs before the key manager descriptor is created.
        ChaChaSetup.initialize();
        keyManager = new KeyManagerDescriptor("type.googleapis.com/google.crypto.tink.ChaCha20Poly1305Key", AeadPrimitive.class, KeyMaterialKind.SYMMETRIC);
    }
}
