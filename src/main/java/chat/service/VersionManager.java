/*
 * Fetches version data from version/get on HttpClient's executor and decrypts an RSA-encrypted
 * field with a private key carried in the same response. It stores the result with the full
 * response data before reporting back. Storing also resets the AppConfig singleton, so the next
 * getInstance reads the new config. sendSmsCode is a separate helper for requesting SMS
 * verification codes.
 */
package chat.service;

import android.util.Base64;

import com.valbenix.norbezo.model.DKRequest;
import com.valbenix.norbezo.model.DKResponse;
import com.valbenix.norbezo.model.DKVersion;

import d.i.a.callback.ObjectCallback;
import d.i.a.callback.RequestCallback;
import com.alibaba.fastjson.JSONObject;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * 版本管理
 */
public class VersionManager {
    static public VersionManager instance = null;

    static public VersionManager getInstance() {
        if (instance == null) {
            instance = new VersionManager();
        }

        return instance;
    }

    /**
     * 调用接口获取版本信息
     */
    public void fetchVersion(final ObjectCallback callback) {
        final DKRequest request = new DKRequest();
        request.setUrl("version/get");

        final HttpClient httpClient = HttpClient.getInstance();
        HttpClient.executor.execute(new RequestDispatchTask(httpClient, request, "YOUR_REQUEST_KEY", new RequestCallback() {
            @Override
            public void requestCompleted(DKResponse response, DKRequest request, int code, String msg) {
                // On a non-zero code the callback gets a null object with the same code and
                // message, and nothing is stored.
                if (code != 0) {
                    callback.onComplete(null, code, msg);
                    return;
                }

                JSONObject data = (JSONObject) response.getData();
                final DKVersion version = data.toJavaObject(DKVersion.class);

                String content = version.getPse();
                String key = version.getPvs();

                String rsaContent = null;

                try {
                    // Spaces become '+' and line breaks are removed before Base64 decoding,
                    // because '+' is a Base64 character and spaces and line breaks are not.
                    final byte[] contentByte = Base64.decode(content.replaceAll(" ", "+").replaceAll("\n", "").replaceAll("\r", ""), Base64.DEFAULT);
                    final byte[] keyByte = Base64.decode(key.replaceAll(" ", "+").replaceAll("\n", "").replaceAll("\r", ""), Base64.DEFAULT);

                    // pvs is read as a PKCS#8 RSA private key, and pse is decrypted with it as one
                    // PKCS#1 v1.5 block; e.g. a 2048-bit key allows a 256-byte ciphertext holding
                    // at most 245 bytes of text.
                    final PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(keyByte);
                    final KeyFactory keyFactory = KeyFactory.getInstance("RSA");
                    final PrivateKey privateKey = keyFactory.generatePrivate(keySpec);

                    final Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
                    cipher.init(Cipher.DECRYPT_MODE, privateKey);

                    byte[] plain = cipher.doFinal(contentByte);
                    // Bytes become text with the platform default charset, which is UTF-8 on
                    // Android.
                    rsaContent = new String(plain);
                } catch (Exception exception) {
                    // Any decode or decrypt failure leaves rsaContent null; the code below still
                    // stores it and reports success.
                    exception.printStackTrace();
                }

                base.util.ViewUtil.getEditor().putString("kasdfjskldfwpeqo", rsaContent).putString("DKConfigAll", data.toJSONString()).commit();
                // AppConfig may have been made before any config was stored: it reads this one anew.
                AppConfig.instance = null;
                // The callback receives the decoded DKVersion with code 0 and the response
                // message.
                callback.onComplete(version, code, msg);
            }
        }));
    }

    /**
     * 发送短信验证码
     */
    public void sendSmsCode(String phone, int smsType, RequestCallback requestCallback) {
        JSONObject params = new JSONObject();
        params.put("phone", phone);
        params.put("type", smsType);

        // Sends phone and type to other/sms_get and hands the result straight to the caller's
        // callback.
        HttpClient.getInstance().request("other/sms_get", params, true, requestCallback);
    }
}
