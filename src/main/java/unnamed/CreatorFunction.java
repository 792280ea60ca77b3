package unnamed;

import java.security.SecureRandom;

/** Creates new keys by kind. Kind 6 makes a ChaChaPolyKey of 32 random bytes. */
public final class CreatorFunction {
    private static final SecureRandom RANDOM = new SecureRandom();

    public final int kind;

    public CreatorFunction(int kind) {
        this.kind = kind;
    }

    public Object create() {
        if (kind != 6) {
            KindFunction.raise("No creator of kind " + kind);
        }
        byte[] keyBytes = new byte[32];
        RANDOM.nextBytes(keyBytes);
        return new ChaChaPolyKey(keyBytes);
    }
}
