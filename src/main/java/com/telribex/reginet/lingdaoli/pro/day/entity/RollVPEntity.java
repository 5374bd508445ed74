/*
 * Parsed carousel response: a code, a message and a list of slides, each with an id, a title and
 * an image URL.
 */
package com.telribex.reginet.lingdaoli.pro.day.entity;

import java.util.List;

/**
 * 首页轮播图，loopImage 的返回。
 */
public class RollVPEntity {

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

    /**
     * Not Serializable, unlike the other list beans, so a slide cannot be put into an Intent as a
     * Serializable extra.
     */
    public static class DataBean {
        private int id;
        private String title;
        private String img;

        public int getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public String getImg() {
            return img;
        }
    }
}
