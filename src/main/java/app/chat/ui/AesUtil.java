/*
 * Encrypts and decrypts strings with AES in ECB mode with PKCS5 padding. The UTF-8 bytes of a text
 * key serve as the raw AES key, and ciphertext is carried as single-line Base64 text.
 * encryptString hands its work to encryptBytes, which encrypts and then Base64-encodes;
 * decryptString undoes both steps itself. loadKey reads the key once from app preferences and
 * keeps it in a static field for later callers. Failures inside the cipher calls are printed and
 * swallowed, never thrown, so callers see null or empty output instead of exceptions.
 */
package app.chat.ui;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

/**
 * 加密
 */
public class AesUtil {

    /**
     * Shared instance, created on the first getInstance call.
     */
    public static AesUtil instance = null;

    public static String cachedKey;

    public static AesUtil getInstance() {
        if (instance == null) {
            instance = new AesUtil();
        }
        return instance;
    }

    public static String loadKey() {
        // The preference is read only while the cache is null, so each call retries the read until
        // a value has been stored; any non-null value is then returned from then on.
        if (cachedKey == null) {
            cachedKey = base.util.ViewUtil.getPreferences().getString("kasdfjskldfwpeqo", null);
        }
        return cachedKey;
    }

    public static String encryptString(String str, String key) {
        // A null key returns null before str is touched; str itself must be non-null, since
        // getBytes is called on it.
        if (key == null) {
            return null;
        }
        // These bytes become the raw AES key, so they must be 16, 24 or 32 bytes long; a
        // 16-character ASCII key, for example, gives AES-128.
        byte[] keyBytes = key.getBytes(StandardCharsets.UTF_8);

        byte[] bytes = str.getBytes(StandardCharsets.UTF_8);
        byte[] encrypted = null;
        if (bytes != null && keyBytes != null) {
            encrypted = encryptBytes(bytes, keyBytes);
        }

        // encryptBytes returns Base64 characters, so this is the one-line Base64 ciphertext; if
        // the cipher failed it is the encoding of an empty array.
        return new String(encrypted);
    }

    public static String decryptString(String encryptedStr, String key) {
        if (encryptedStr == null || key == null) {
            return null;
        }
        // Spaces become '+' and CR/LF are removed, so text that lost its '+' signs or gained line
        // breaks along the way still decodes as one Base64 run.
        encryptedStr = encryptedStr.replaceAll(" ", "+").replaceAll("\n", "").replaceAll("\r", "");

        // Android's Base64.decode throws IllegalArgumentException on malformed input, and that is
        // not caught here.
        byte[] bytes = Base64.decode(encryptedStr, Base64.DEFAULT);
        byte[] keyBytes = key.getBytes(StandardCharsets.UTF_8);

        byte[] decrypted = null;
        if (bytes != null && keyBytes != null) {
            SecretKeySpec secretKey = null;
            try {
                KeyGenerator kgen = KeyGenerator.getInstance("AES");
                kgen.init(128);

                secretKey = new SecretKeySpec(keyBytes, "AES");
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            }

            Cipher cipher = null;
            try {
                cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
                try {
                    cipher.init(Cipher.DECRYPT_MODE, secretKey);
                    /* 解密 */
                    try {
                        // A wrong key or damaged text usually fails here with BadPaddingException;
                        // either caught error leaves decrypted null.
                        decrypted = cipher.doFinal(bytes);
                    } catch (BadPaddingException e) {
                        e.printStackTrace();
                    } catch (IllegalBlockSizeException e) {
                        e.printStackTrace();
                    }
                } catch (InvalidKeyException e) {
                    e.printStackTrace();
                }
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            } catch (NoSuchPaddingException e) {
                e.printStackTrace();
            }
        }
        // A wrong key or damaged text gives null, as does a null argument.
        return decrypted == null ? null : new String(decrypted);
    }

    /**
     * Encrypts data and returns the Base64 text of the ciphertext as UTF-8 bytes. Example: 5 bytes
     * of data pad to one 16-byte block, which encodes to 24 Base64 characters.
     */
    public static byte[] encryptBytes(byte[] data, byte[] key) {
        SecretKeySpec secretKey = null;
        try {
            KeyGenerator kgen = KeyGenerator.getInstance("AES");
            kgen.init(128);

            secretKey = new SecretKeySpec(key, "AES");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        // Starts as an empty array, so any caught failure below still gives something to encode,
        // and the result is empty.
        byte[] encrypted = new byte[0];

        Cipher cipher = null;
        try {
            cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            try {
                cipher.init(Cipher.ENCRYPT_MODE, secretKey);
                /* 加密 */
                try {
                    encrypted = cipher.doFinal(data);
                } catch (BadPaddingException e) {
                    e.printStackTrace();
                } catch (IllegalBlockSizeException e) {
                    e.printStackTrace();
                }
            } catch (InvalidKeyException e) {
                e.printStackTrace();
            }
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        }
        // Base64.DEFAULT inserts line breaks every 76 characters and at the end; the replacements
        // below strip them so the result is a single line.
        String base64 = Base64.encodeToString(encrypted, Base64.DEFAULT);
        return base64
                .replaceAll(" ", "+")                           // 空格
                .replaceAll("\n", "").replaceAll("\r", "")
                .getBytes(StandardCharsets.UTF_8);
    }
}
