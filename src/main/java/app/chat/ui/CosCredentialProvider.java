package app.chat.ui;

import com.valbenix.norbezo.model.DKRequest;
import com.valbenix.norbezo.model.DKResponse;
import com.tencent.qcloud.core.auth.BasicLifecycleCredentialProvider;
import com.tencent.qcloud.core.auth.QCloudLifecycleCredentials;
import com.tencent.qcloud.core.auth.SessionQCloudCredentials;

import d.i.a.callback.RequestCallback;
import chat.service.CosFileTransfer;
import chat.service.HttpClient;

import d.a.a.e_2;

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
        e_2 requestParams = new e_2();
        RequestCallback callback = new RequestCallback() {
            @Override
            public void requestCompleted(DKResponse response, DKRequest dKRequest, int i, String str) {
                if (i == 0) {
                    e_2 jsonData = response.getJSONData();
                    e_2 credentialsJson = jsonData.n("credentials");
                    String tmpSecretId = credentialsJson.p("tmpSecretId");
                    String tmpSecretKey = credentialsJson.p("tmpSecretKey");
                    String sessionToken = credentialsJson.p("sessionToken");
                    long startTime = jsonData.o("startTime");
                    long expiredTime = jsonData.o("expiredTime");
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
