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

import java.util.concurrent.ExecutorService;

public class CosCredentialProvider extends BasicLifecycleCredentialProvider {
    public SessionQCloudCredentials credentials;

    @Override
    public QCloudLifecycleCredentials fetchNewCredentials() {
        long expiredTime;
        long currentTimeSeconds = System.currentTimeMillis() / 1000;
        if (CosFileTransfer.getInstance().credentials != null) {
            if (currentTimeSeconds < CosFileTransfer.getInstance().credentials.getExpiredTime()) {
                expiredTime = 1;
            } else {
                expiredTime = 0;
            }
            if (expiredTime != 0) {
                return CosFileTransfer.getInstance().credentials;
            }
        }
        JSONObject requestParams = new JSONObject();
        RequestCallback callback = new RequestCallback() {
            @Override
            public void requestCompleted(DKResponse response, DKRequest dKRequest, int i, String str) {
                if (i == 0) {
                    JSONObject jsonData = response.getJSONData();
                    JSONObject credentialsJson = jsonData.getJSONObject("credentials");
                    String tmpSecretId = credentialsJson.getString("tmpSecretId");
                    String tmpSecretKey = credentialsJson.getString("tmpSecretKey");
                    String sessionToken = credentialsJson.getString("sessionToken");
                    long startTime = jsonData.getLongValue("startTime");
                    long expiredTime = jsonData.getLongValue("expiredTime");
                    CosCredentialProvider.this.credentials = new SessionQCloudCredentials(tmpSecretId, tmpSecretKey, sessionToken, startTime, expiredTime);
                    CosFileTransfer.getInstance().credentials = CosCredentialProvider.this.credentials;
                }
            }
        };
        ExecutorService executorService = HttpClient.executor;
        DKRequest dkRequest = new DKRequest();
        dkRequest.setData(requestParams);
        dkRequest.setUrl("file/signature/cos");

        AesUtil.getInstance();
        String str = AesUtil.loadKey();
        if (AppUtils.isEmpty(str)) {

            DKResponse dKResponse = new DKResponse();
            dKResponse.setCode(100099);
            dKResponse.setMsg("none key");
            callback.requestCompleted(dKResponse, dkRequest, dKResponse.getCode(), dKResponse.getMsg());
            EventBus.getInstance().dispatch(new Event("DKRequestNotFoundEncryptKey"));
        } else {
            HttpClient.getInstance().send(dkRequest, str, callback);
        }
        return this.credentials;
    }
}
