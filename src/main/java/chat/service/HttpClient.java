/*
 * Sends encrypted POST requests and reports each result through a RequestCallback. request wraps
 * the caller's callback so it can be posted to the main thread, checks that an AES key is stored,
 * and queues a RequestDispatchTask with the client, the request, the key and the wrapper. send
 * serialises the DKRequest to JSON, encrypts it, posts it over HTTPS, decrypts the reply and
 * parses it as a DKResponse. Local failures come back as DKResponse codes instead of exceptions:
 * 100099 when there is no key, 1 for a non-200 status or an undecryptable reply, and 2 for an
 * exception.
 */
package chat.service;

import app.chat.ui.AesUtil;
import app.chat.ui.AppUtils;
import app.chat.ui.Event;
import app.chat.ui.EventBus;
import app.chat.ui.MainHandler;
import d.i.a.callback.RequestCallback;
import com.valbenix.norbezo.model.DKRequest;
import com.valbenix.norbezo.model.DKResponse;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

public class HttpClient {
    public static volatile HttpClient instance;
    /**
     * Every request shares this fixed pool, so up to 100 sends can block on the network at once
     * while further tasks wait in its queue.
     */
    public static final ExecutorService executor = Executors.newFixedThreadPool(100);

    /**
     * With onMainThread true, the result is posted to the main thread. Otherwise the callback runs on
     * whichever thread finishes the request: a pool thread, or the caller's own thread when no key
     * is stored.
     */
    public static void request(final String url, JSONObject params, final boolean onMainThread, final RequestCallback callback) {
        // A null params object is replaced by an empty one, so the request always carries a data
        // object.
        if (params == null) {
            params = new JSONObject();
        }
        final DKRequest request = new DKRequest();
        request.setData(params);
        request.setUrl(url);

        // Both the no-key path below and the queued task receive this wrapper rather than the
        // caller's callback, so the onMainThread choice covers both.
        final RequestCallback wrapped = new RequestCallback() {
            @Override
            public void requestCompleted(final DKResponse response, final DKRequest req, final int code, final String msg) {
                if (onMainThread) {
                    // deliver the result on the main thread
                    MainHandler mainHandler = MainHandler.instance;
                    Runnable task = new Runnable() {
                        @Override
                        public void run() {
                            callback.requestCompleted(response, req, code, msg);
                        }
                    };
                    mainHandler.handler.post(task);
                } else {
                    callback.requestCompleted(response, req, code, msg);
                }
            }
        };

        // Without a stored key nothing is sent. The caller gets code 100099 at once, and a
        // DKRequestNotFoundEncryptKey event is dispatched after the callback has been run or
        // posted.
        String key = AesUtil.loadKey();
        if (AppUtils.isEmpty(key)) {
            DKResponse resp = new DKResponse();
            resp.setCode(100099);
            resp.setMsg("none key");
            wrapped.requestCompleted(resp, request, resp.getCode(), resp.getMsg());
            EventBus.getInstance().dispatch(new Event("DKRequestNotFoundEncryptKey"));
            return;
        }

        HttpClient client = getInstance();
        HttpClient.executor.execute(new RequestDispatchTask(client, request, key, wrapped));
    }

    public static HttpClient getInstance() {
        if (instance == null) {
            instance = new HttpClient();
        }
        return instance;
    }

    public void send(DKRequest request, String key, RequestCallback callback) {
        // The whole request is serialised and encrypted with the same key that later decrypts the
        // reply.
        String json = JSON.toJSONString(request);
        String encrypted = AesUtil.encryptString(json, key);
        System.currentTimeMillis();

        // The encrypted payload goes to the server as a single form field named data, matching the
        // form content type set below.
        String body = String.format("data=%s", encrypted);

        try {
            SSLContext ssl = SSLContext.getInstance("TLS");
            // null trust managers select the platform's default certificate checks
            ssl.init(null, null, new SecureRandom());
            SSLSocketFactory factory = ssl.getSocketFactory();

            HttpsURLConnection conn = (HttpsURLConnection) new URL(request.getUrl()).openConnection();
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            // Connecting and reading each time out after 60 seconds; a timeout is an exception, so
            // it is reported as code 2.
            conn.setConnectTimeout(60000);
            conn.setReadTimeout(60000);
            conn.setUseCaches(false);
            conn.setSSLSocketFactory(factory);
            conn.setRequestProperty("content-type", "application/x-www-form-urlencoded");
            conn.connect();

            if (!body.isEmpty()) {
                OutputStream os = conn.getOutputStream();
                os.write(body.getBytes(StandardCharsets.UTF_8));
                os.flush();
            }

            String responseBody;
            // Only status 200 has its body read. Any other status becomes code 1, provided a
            // callback was given.
            if (conn.getResponseCode() == 200) {
                InputStream is = conn.getInputStream();
                InputStreamReader isr = new InputStreamReader(is, StandardCharsets.UTF_8);
                BufferedReader reader = new BufferedReader(isr);

                StringBuilder sb = new StringBuilder();
                // readLine strips line breaks and the lines are joined without separators before
                // decryption; a read error keeps whatever lines were gathered so far.
                try {
                    String line;
                    while ((line = reader.readLine()) != null) {
                        sb.append(line);
                    }
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
                responseBody = sb.toString();

                String decrypted = AesUtil.decryptString(responseBody, key);
                DKResponse resp = new DKResponse();
                // A null decryption result is reported as code 1 and is not parsed.
                if (decrypted == null) {
                    resp.setCode(1);
                    resp.setMsg("数据为空或无法解析");
                    callback.requestCompleted(resp, request, resp.getCode(), resp.getMsg());
                    request.toString();
                    resp.jsonString();
                    return;
                } else {
                    resp = JSON.parseObject(decrypted, DKResponse.class);
                    // Code 1001 dispatches DKUserNeedLoginKey, and code 1002 dispatches the same
                    // event as the no-key path in request. In both cases the parsed response is
                    // still delivered afterwards to a non-null callback.
                    if (resp.getCode() == 1001) {
                        EventBus.getInstance().dispatch(new Event("DKUserNeedLoginKey"));
                    }
                    if (resp.getCode() == 1002) {
                        EventBus.getInstance().dispatch(new Event("DKRequestNotFoundEncryptKey"));
                    }
                    if (responseBody != null && callback != null) {
                        request.toString();
                        resp.jsonString();
                        callback.requestCompleted(resp, request, resp.getCode(), resp.getMsg());
                        return;
                    }
                }
            } else if (callback != null) {
                DKResponse resp = new DKResponse();
                resp.setCode(1);
                resp.setData(null);
                resp.setMsg("请求失败,!=200");
                request.toString();
                resp.jsonString();
                callback.requestCompleted(resp, request, resp.getCode(), resp.getMsg());
                return;
            } else {
                return;
            }
        } catch (Exception ex) {
            // Any exception, from TLS setup through JSON parsing, becomes code 2 carrying the
            // exception's localized message, which can be null.
            ex.printStackTrace();
            DKResponse resp = new DKResponse();
            resp.setCode(2);
            resp.setData(null);
            resp.setMsg(ex.getLocalizedMessage());
            request.toString();
            resp.jsonString();
            callback.requestCompleted(resp, request, resp.getCode(), resp.getMsg());
        }
    }
}
