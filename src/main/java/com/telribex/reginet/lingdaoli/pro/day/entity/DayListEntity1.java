/*
 * Gson fills this response from JSON by field name, so each private field must keep the server's
 * key spelling, such as sub_title and img_url; only getters are exposed. ZhuanDingActivity checks
 * the "message" text before parsing and then reads entries of data. DataBean and its nested bean
 * are Serializable, so a whole column can travel in an Intent extra.
 */
package com.telribex.reginet.lingdaoli.pro.day.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 专栏列表（specialColumnList、getMainSpecial、alreadyBuy 的返回）。
 */
public class DayListEntity1 {

    private int code;
    private String message;
    /**
     * For the main column, ZhuanDingActivity shows only element 0 of this list.
     */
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
        /**
         * Sent as "sid" to buySpecial and getFreeReadList, and passed on as "id" when the column
         * is opened.
         */
        private int sid;
        private String title;
        private String sub_title;
        private String desc;
        /**
         * Shown together with cycle as price + "元/" + cycle; for example, "99" and "年" give
         * "99元/年".
         */
        private String price;
        private String cycle;
        private String img_url;
        private String person_img_url;
        private String update_time;
        /** 1：已订阅，0：未订阅 */
        private int isBuy;
        private UpdateArticleBean update_article;

        public int getSid() {
            return sid;
        }

        public String getTitle() {
            return title;
        }

        public String getSub_title() {
            return sub_title;
        }

        public String getDesc() {
            return desc;
        }

        public String getPrice() {
            return price;
        }

        public String getCycle() {
            return cycle;
        }

        public String getImg_url() {
            return img_url;
        }

        public String getPerson_img_url() {
            return person_img_url;
        }

        public String getUpdate_time() {
            return update_time;
        }

        public int getIsBuy() {
            return isBuy;
        }

        public UpdateArticleBean getUpdate_article() {
            return update_article;
        }

        /** 最新更新的一篇文章 */
        public static class UpdateArticleBean implements Serializable {
            private String title;

            public String getTitle() {
                return title;
            }
        }
    }
}
