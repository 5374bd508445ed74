/*
 * Parsed points reply that reads only a status code, a message and data.sum, the total points.
 */
package com.telribex.reginet.lingdaoli.pro.mine.entity;

/**
 * 我的积分总数（myIntegral 的返回，只读 sum）。
 */
public class JiFenPointEntity {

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
        private int sum;

        public int getSum() {
            return sum;
        }
    }
}
