/*
 * Builds the ChaCha20-Poly1305 AEAD registrations once, in the static initializer: a primitive
 * factory for the key class, a parameters factory, and a symmetric key manager descriptor naming
 * the key type.
 */
package unnamed;

public abstract class AeadTemplates {
    public static final PrimitiveFactory keyManager;
    public static final CreatorFunction parametersFactory;
    public static final KeyManagerDescriptor chaCha20Poly1305KeyTemplate;

    static {
        keyManager = new PrimitiveFactory(ChaChaPolyKey.class, AeadPrimitive.class, new KindFunction(7));
        parametersFactory = new CreatorFunction(6);
        // Setup runs before the key manager descriptor is created.
        ChaChaSetup.initialize();
        chaCha20Poly1305KeyTemplate = new KeyManagerDescriptor("type.googleapis.com/google.crypto.tink.ChaCha20Poly1305Key", AeadPrimitive.class, KeyMaterialKind.SYMMETRIC);
    }
}
