/*
 * Parsed response for the daily quote list: a result code, a message and one DataBean per quote,
 * each with its text, source, like count and the current user's like flag. Unlike the outer class,
 * DataBean has setters for the two like fields, so a caller can change a shown entry in place
 * without a new request.
 */
package com.telribex.reginet.lingdaoli.pro.day.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 每日成长（投稿语录）列表，everydayGrow 的返回。
 */
public class DayListEntity2 {

    private int code;
    private String message;
    private List<DataBean> data;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean implements Serializable {
        private int id;
        private String text;
        private String textSource;
        private String sourceUserName;
        private String update_time;
        private int false_zan;
        /** 当前用户是否点过赞：1 是，0 否 */
        private int isZan;

        public int getId() {
            return id;
        }

        public String getText() {
            return text;
        }

        public String getTextSource() {
            return textSource;
        }

        public String getSourceUserName() {
            return sourceUserName;
        }

        public String getUpdate_time() {
            return update_time;
        }

        public int getFalse_zan() {
            return false_zan;
        }

        public int getIsZan() {
            return isZan;
        }

        /**
         * Only this field and isZan can change after parsing; the rest stay as the server sent
         * them.
         */
        public void setFalse_zan(int false_zan) {
            this.false_zan = false_zan;
        }

        public void setIsZan(int isZan) {
            this.isZan = isZan;
        }
    }
}
