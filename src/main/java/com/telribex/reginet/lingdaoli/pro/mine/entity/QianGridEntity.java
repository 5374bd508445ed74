/*
 * Parsed points-shop list: a status code, a message, and a list of items. Each item has an id,
 * title, description, image address and price, and QianGridAdapter displays them.
 */
package com.telribex.reginet.lingdaoli.pro.mine.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 积分商品列表（integralProduct 的返回）。
 */
public class QianGridEntity {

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
     * Only the item class is Serializable, so a single item can go into an Intent extra while the
     * wrapper cannot.
     */
    public static class DataBean implements Serializable {
        private String id;
        private String title;
        private String desc;
        private String image_url;
        /**
         * Whole points, shown with the 积分 suffix in the grid.
         */
        private int price;

        public String getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public String getDesc() {
            return desc;
        }

        public String getImage_url() {
            return image_url;
        }

        public int getPrice() {
            return price;
        }
    }
}
