package unnamed;

/** Registers the ChaCha20-Poly1305 factories under their key type URL. */
public final class ChaChaSetup {
    public static final String TYPE_URL = "type.googleapis.com/google.crypto.tink.ChaCha20Poly1305Key";

    public static void initialize() {
        KeyManagerDescriptor.register(TYPE_URL, AeadTemplates.primitiveFactory, AeadTemplates.keyCreator);
    }
}
