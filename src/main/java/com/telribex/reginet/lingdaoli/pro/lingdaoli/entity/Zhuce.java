/*
 * Parsed auth response whose only payload is data.token. Both classes are Serializable, and the
 * token has a setter, so it can be replaced after parsing.
 */
package com.telribex.reginet.lingdaoli.pro.lingdaoli.entity;

import java.io.Serializable;

/**
 * 登录 / 注册 / 重设密码（login、reg 接口）的返回：data.token。
 */
public class Zhuce implements Serializable {

    private int code;
    private String message;
    private DataBean data;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    /**
     * Null when the reply has no "data" object, because Gson leaves absent fields at their
     * default.
     */
    public DataBean getData() {
        return data;
    }

    public static class DataBean implements Serializable {
        private String token;

        public String getToken() {
            return token;
        }

        public void setToken(String token) {
            this.token = token;
        }
    }
}
