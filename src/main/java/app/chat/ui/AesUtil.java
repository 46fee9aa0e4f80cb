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

    public static AesUtil instance = null;

    public static String cachedKey;

    public static AesUtil getInstance() {
        if (instance == null) {
            instance = new AesUtil();
        }
        return instance;
    }

    public static String loadKey() {
        if (cachedKey == null) {
            cachedKey = base.util.ViewUtil.getPreferences().getString("kasdfjskldfwpeqo", null);
        }
        return cachedKey;
    }

    public static String encryptString(String str, String key) {
        if (key == null) {
            return null;
        }
        byte[] bKey = key.getBytes(StandardCharsets.UTF_8);

        byte[] bytes = str.getBytes(StandardCharsets.UTF_8);
        byte[] int2Byte = null;
        if (bytes != null && bKey != null) {
            int2Byte = encryptBytes(bytes, bKey);
        }

        return new String(int2Byte);
    }

    public static String decryptString(String encryptedStr, String key) {
        if (encryptedStr == null || key == null) {
            return null;
        }
        encryptedStr = encryptedStr.replaceAll(" ", "+").replaceAll("\n", "").replaceAll("\r", "");

        byte[] bytes = Base64.decode(encryptedStr, Base64.DEFAULT);
        byte[] bKey = key.getBytes(StandardCharsets.UTF_8);

        byte[] int2Byte = null;
        if (bytes != null && bKey != null) {
            SecretKeySpec key1 = null;
            try {
                KeyGenerator kgen = KeyGenerator.getInstance("AES");
                kgen.init(128);

                key1 = new SecretKeySpec(bKey, "AES");
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            }

            Cipher cipher = null;
            try {
                cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
                try {
                    cipher.init(Cipher.DECRYPT_MODE, key1);
                    /* 解密 */
                    try {
                        int2Byte = cipher.doFinal(bytes);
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
        return int2Byte == null ? null : new String(int2Byte);
    }

    public static byte[] encryptBytes(byte[] arr, byte[] key) {
        SecretKeySpec key1 = null;
        try {
            KeyGenerator kgen = KeyGenerator.getInstance("AES");
            kgen.init(128);

            key1 = new SecretKeySpec(key, "AES");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        byte[] int2Byte = new byte[0];

        Cipher cipher = null;
        try {
            cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            try {
                cipher.init(Cipher.ENCRYPT_MODE, key1);
                /* 加密 */
                try {
                    int2Byte = cipher.doFinal(arr);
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
        String s = Base64.encodeToString(int2Byte, Base64.DEFAULT);
        byte[] returnData = s
                .replaceAll(" ", "+")                           // 空格
                .replaceAll("\n", "").replaceAll("\r", "")
                .getBytes(StandardCharsets.UTF_8);
        return returnData;
    }
}
