/*
 * Holds a server reply as a code, a message and untyped data. jsonString serializes it with
 * fastjson, and the two typed getters cast data to an object or an array, throwing
 * ClassCastException when it holds the other kind.
 */
package com.valbenix.norbezo.model;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.annotation.JSONField;

public class DKResponse {
    private int     code;           //0 成功, >0 失败
    private String  msg;
    private Object  data;           //JSONObject 或 JSONArray

    public DKResponse(){ }

    /**
     * Builds a reply with no data, such as new DKResponse(1, msg) for a failure.
     */
    public DKResponse(int code, String msg){
        this.code   = code;
        this.msg    = msg;
    }

    public String jsonString(){
        return JSON.toJSONString(this);
    }

    /*** Getter ***/
    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public Object getData() {
        return data;
    }

    /**
     * Excluded from serialization, so fastjson does not write data a second time under this
     * getter's name.
     */
    @JSONField(serialize = false)
    public JSONObject getJSONData() {
        return (JSONObject) data;
    }

    @JSONField(serialize = false)
    public JSONArray getJSONArray() {
        return (JSONArray) data;
    }

    /*** Setter ***/
    public void setCode(int code) {
        this.code = code;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setData(Object data) {
        this.data = data;
    }
}
