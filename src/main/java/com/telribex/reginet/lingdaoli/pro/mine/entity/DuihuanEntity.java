/*
 * Parsed result of a redeem-code request: a status code, a message, and a data part with the
 * redeemed title and cycle. The class has getters only, so nothing in it sets the fields.
 */
package com.telribex.reginet.lingdaoli.pro.mine.entity;

/**
 * 兑换码兑换结果（doredeem 的返回）：兑换到的专栏标题和周期。
 */
public class DuihuanEntity {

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

    public static class DataBean {
        private String title;
        private String cycle;

        public String getTitle() {
            return title;
        }

        public String getCycle() {
            return cycle;
        }
    }
}
