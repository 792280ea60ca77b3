package unnamed;

/** A ChaCha20-Poly1305 key: its 32 raw key bytes. */
public final class ChaChaPolyKey {
    public final byte[] keyBytes;

    public ChaChaPolyKey(byte[] keyBytes) {
        this.keyBytes = keyBytes.clone();
    }
}
