/*
 * Supplies temporary COS credentials. fetchNewCredentials returns the ones cached on
 * CosFileTransfer while their expiry is still ahead; otherwise it asks the file/signature/cos
 * endpoint for new ones. The response callback builds a SessionQCloudCredentials and stores it
 * both here and back on CosFileTransfer, so later calls reuse it. The method returns whatever
 * this.credentials holds once the send call returns. That is the new credentials only if the
 * callback has run by then; otherwise it is the previous value or null.
 */
package app.chat.ui;

import com.valbenix.norbezo.model.DKRequest;
import com.valbenix.norbezo.model.DKResponse;
import com.tencent.qcloud.core.auth.BasicLifecycleCredentialProvider;
import com.tencent.qcloud.core.auth.QCloudLifecycleCredentials;
import com.tencent.qcloud.core.auth.SessionQCloudCredentials;

import d.i.a.callback.RequestCallback;
import chat.service.CosFileTransfer;
import chat.service.HttpClient;

import com.alibaba.fastjson.JSONObject;


public class CosCredentialProvider extends BasicLifecycleCredentialProvider {
    public SessionQCloudCredentials credentials;

    @Override
    public QCloudLifecycleCredentials fetchNewCredentials() {
        long valid;
        // Converted to seconds because the cached expiry is compared against it directly.
        long currentTimeSeconds = System.currentTimeMillis() / 1000;
        if (CosFileTransfer.getInstance().credentials != null) {
            // Credentials count as valid only while now is strictly before the expiry; at the
            // expiry second itself new ones are fetched.
            if (currentTimeSeconds < CosFileTransfer.getInstance().credentials.getExpiredTime()) {
                valid = 1;
            } else {
                valid = 0;
            }
            if (valid != 0) {
                return CosFileTransfer.getInstance().credentials;
            }
        }
        JSONObject requestParams = new JSONObject();
        RequestCallback callback = new RequestCallback() {
            @Override
            public void requestCompleted(DKResponse response, DKRequest request, int code, String msg) {
                // Only code 0 updates the credentials. Any other code, including the local 100099
                // below, leaves them as they were.
                if (code == 0) {
                    JSONObject jsonData = response.getJSONData();
                    JSONObject credentialsJson = jsonData.getJSONObject("credentials");
                    String tmpSecretId = credentialsJson.getString("tmpSecretId");
                    String tmpSecretKey = credentialsJson.getString("tmpSecretKey");
                    String sessionToken = credentialsJson.getString("sessionToken");
                    // The two times are read from the top-level data object, not from the nested
                    // credentials object.
                    long startTime = jsonData.getLongValue("startTime");
                    long expiredTime = jsonData.getLongValue("expiredTime");
                    CosCredentialProvider.this.credentials = new SessionQCloudCredentials(tmpSecretId, tmpSecretKey, sessionToken, startTime, expiredTime);
                    CosFileTransfer.getInstance().credentials = CosCredentialProvider.this.credentials;
                }
            }
        };
        DKRequest dkRequest = new DKRequest();
        dkRequest.setData(requestParams);
        dkRequest.setUrl("file/signature/cos");

        String key = AesUtil.loadKey();
        // With no stored key the request is not sent. The callback gets a synthetic failure
        // response, and a DKRequestNotFoundEncryptKey event is dispatched so listeners can react
        // to the missing key.
        if (AppUtils.isEmpty(key)) {

            DKResponse response = new DKResponse();
            response.setCode(100099);
            response.setMsg("none key");
            callback.requestCompleted(response, dkRequest, response.getCode(), response.getMsg());
            EventBus.getInstance().dispatch(new Event("DKRequestNotFoundEncryptKey"));
        } else {
            HttpClient.getInstance().send(dkRequest, key, callback);
        }
        return this.credentials;
    }
}
