package com.telribex.reginet.lingdaoli.pro.lingdaoli.entity;

import java.io.Serializable;

/**
 * 短信验证码（sendSms、findPassword、bindPhoneSendSms 接口）的返回：data.auth。
 */
public class PhoneCode implements Serializable {

    private int code;
    private String message;
    private DataBean data;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean implements Serializable {
        private int auth;

        public int getAuth() {
            return auth;
        }

        public void setAuth(int auth) {
            this.auth = auth;
        }
    }
}
