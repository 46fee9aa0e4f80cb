/*
 * Carries a request's relative path and parameters. getUrl builds the full https address from the
 * current server host, and getAccess_token reads the token through ViewUtil on each call instead
 * of keeping it.
 */
package com.valbenix.norbezo.model;

import base.util.ViewUtil;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.annotation.JSONField;

public class DKRequest {
    private JSONObject  data;           //请求参数
    private String      url;            //相对路径

    /*** Getter ***/
    public JSONObject getData() {
        // Never returns null. When data is unset, a fresh empty object comes back, so edits to it
        // are lost unless setData is called.
        return data == null ? new JSONObject() : data;
    }

    public String getAccess_token() {
        return ViewUtil.getAccessToken();
    }

    //https://<host>/<path>, host 为 AppConfig.getHosts() 的第 ServerIndex 个
    @JSONField(serialize = false)
    public String getUrl() {
        return "https://" + ViewUtil.getServerHost() + (url.startsWith("/") ? "" : "/") + url;
    }

    /*** Setter ***/
    public void setData(JSONObject data) {
        this.data = data;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
