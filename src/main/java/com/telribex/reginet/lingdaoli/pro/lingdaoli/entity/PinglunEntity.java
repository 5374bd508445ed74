/*
 * Parsed comment page: a code, a message and one DataBean per comment with ids, author name,
 * avatar URL, text and creation time, all read-only once Gson fills them.
 */
package com.telribex.reginet.lingdaoli.pro.lingdaoli.entity;

import java.util.List;

/**
 * 评论列表（getLeaveMsg 的返回），一页一页地取。
 */
public class PinglunEntity {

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

    public static class DataBean {
        private int id;
        private int cid;
        private String name;
        private String img;
        private String content;
        /**
         * Kept as the raw server string; PingAdapter formats it with MyParse.getStandardDate.
         */
        private String create_time;

        public int getId() {
            return id;
        }

        public int getCid() {
            return cid;
        }

        public String getName() {
            return name;
        }

        public String getImg() {
            return img;
        }

        public String getContent() {
            return content;
        }

        public String getCreate_time() {
            return create_time;
        }
    }
}
