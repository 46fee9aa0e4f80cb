package app.chat.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The request protocol's AES encoding: what one key encrypts, the same key gives back and another does not. */
@RunWith(RobolectricTestRunner.class)
public class AesUtilTest {
    @Test
    public void encryptThenDecryptGivesTheTextBackOnlyWithTheSameKey() {
        String text = "{\"data\":{\"phone\":\"13800000000\"},\"note\":\"中文\"}";
        String sealed = AesUtil.encryptString(text, "0123456789abcdef");
        assertNotEquals(text, sealed);
        assertEquals(text, AesUtil.decryptString(sealed, "0123456789abcdef"));
        assertNull(AesUtil.decryptString(sealed, "fedcba9876543210")); // not an empty text, as if it had worked
    }
}
