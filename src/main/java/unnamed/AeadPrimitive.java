/*
 * Encrypts and decrypts with ChaCha20-Poly1305 through the JDK Cipher. Encrypt draws a fresh
 * random nonce on every call and puts it in front of the sealed bytes; decrypt splits that nonce
 * off again before the tag is verified. Both build a new Cipher per call through one helper that
 * also feeds in the associated data when it is given.
 */
package unnamed;

import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/** ChaCha20-Poly1305 over the JDK's cipher: a ciphertext is a 12-byte random nonce, bytes and tag. */
public final class AeadPrimitive {
    private static final int NONCE_SIZE = 12;
    private static final SecureRandom RANDOM = new SecureRandom();

    private final SecretKeySpec key;

    public AeadPrimitive(ChaChaPolyKey key) {
        this.key = new SecretKeySpec(key.keyBytes, "ChaCha20");
    }

    public byte[] encrypt(byte[] plaintext, byte[] associatedData) throws GeneralSecurityException {
        byte[] nonce = new byte[NONCE_SIZE];
        RANDOM.nextBytes(nonce);
        byte[] sealed = cipher(Cipher.ENCRYPT_MODE, nonce, associatedData).doFinal(plaintext);
        // Layout is nonce at bytes 0 to 11, then ciphertext and the 16-byte tag; a 5-byte
        // plaintext gives 12 + 5 + 16 = 33 bytes.
        byte[] out = Arrays.copyOf(nonce, NONCE_SIZE + sealed.length);
        System.arraycopy(sealed, 0, out, NONCE_SIZE, sealed.length);
        return out;
    }

    /** Throws GeneralSecurityException for altered bytes or associated data. */
    public byte[] decrypt(byte[] ciphertext, byte[] associatedData) throws GeneralSecurityException {
        // Shorter input holds no whole nonce; an input of exactly 12 bytes passes here but then
        // fails in doFinal.
        if (ciphertext.length < NONCE_SIZE) {
            throw new GeneralSecurityException("ciphertext too short");
        }
        byte[] nonce = Arrays.copyOf(ciphertext, NONCE_SIZE);
        return cipher(Cipher.DECRYPT_MODE, nonce, associatedData).doFinal(ciphertext, NONCE_SIZE, ciphertext.length - NONCE_SIZE);
    }

    private Cipher cipher(int mode, byte[] nonce, byte[] associatedData) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance("ChaCha20-Poly1305");
        cipher.init(mode, key, new IvParameterSpec(nonce));
        if (associatedData != null) {
            cipher.updateAAD(associatedData);
        }
        return cipher;
    }
}
