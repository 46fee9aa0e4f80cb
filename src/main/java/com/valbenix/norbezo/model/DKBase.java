/*
 * Root of the stored models. It holds the server id, which is also the local primary key, and
 * lists the columns to save; DKConversation overrides that list.
 */
package com.valbenix.norbezo.model;

import com.alibaba.fastjson.annotation.JSONType;

//sqlKeys 只是表的列名, 不进 JSON
@JSONType(ignores = "sqlKeys")
public class DKBase {
    private long    idx;            //服务器ID, 本地表的主键

    public long getIdx() {
        return idx;
    }

    public void setIdx(long idx) {
        this.idx = idx;
    }

    //存入数据库的列名
    public String[] getSqlKeys(){
        return new String[]{ "idx" };
    }
}
