/*
 * Checks the AEAD primitive from AeadTemplates' key manager. It covers round trips, the ciphertext
 * length, refusal of altered ciphertext or associated data, and the message of KindFunction.raise.
 */
package unnamed;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.security.GeneralSecurityException;

import org.junit.Test;

public class AeadTemplatesTest {
    private final KeyManagerDescriptor keyManager = AeadTemplates.keyManager;
    private final AeadPrimitive aead = (AeadPrimitive) keyManager.getPrimitive(keyManager.createKey());
    private final byte[] associatedData = "header".getBytes(UTF_8);

    @Test
    public void keyEncryptsAndDecrypts() throws Exception {
        for (String message : new String[] {"first message", "a second, longer message"}) {
            byte[] ciphertext = aead.encrypt(message.getBytes(UTF_8), associatedData);
            // The ciphertext has 12 bytes ahead of the message and 16 after it. For "first
            // message", 13 ASCII bytes, that gives 41.
            assertEquals(12 + message.length() + 16, ciphertext.length);
            assertArrayEquals(message.getBytes(UTF_8), aead.decrypt(ciphertext, associatedData));
        }
    }

    @Test
    public void alteredCiphertextOrAssociatedDataIsRefused() throws Exception {
        byte[] ciphertext = aead.encrypt("message".getBytes(UTF_8), associatedData);
        // Byte 14 lies past the first 12, inside the encrypted message. It is flipped back at 255,
        // so the second check differs only in its associated data.
        ciphertext[14] ^= 1;
        assertThrows(GeneralSecurityException.class, () -> aead.decrypt(ciphertext, associatedData));
        ciphertext[14] ^= 1;
        assertThrows(GeneralSecurityException.class, () -> aead.decrypt(ciphertext, "other".getBytes(UTF_8)));
    }

    @Test
    public void raiseThrowsWithItsMessage() {
        assertEquals("unreachable", assertThrows(IllegalStateException.class, () -> KindFunction.raise("unreachable")).getMessage());
    }
}
