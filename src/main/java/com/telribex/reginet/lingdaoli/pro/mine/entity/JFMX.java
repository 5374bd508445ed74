/*
 * Parsed points history: a status code, a message, and a data part with the total sum and a list
 * of entries. Each entry has a title, a point change and a time string, and JFMXAdapter shows
 * these entries.
 */
package com.telribex.reginet.lingdaoli.pro.mine.entity;

import java.util.List;

/**
 * 积分明细（myIntegral 的返回）：总数和每一笔积分变动。
 */
public class JFMX {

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
        private List<ListBean> list;

        public int getSum() {
            return sum;
        }

        public List<ListBean> getList() {
            return list;
        }

        public static class ListBean {
            private String title;
            /**
             * Signed change: positive values are gains and get a plus sign in JFMXAdapter.
             */
            private int point;
            private String time;

            public String getTitle() {
                return title;
            }

            public int getPoint() {
                return point;
            }

            public String getTime() {
                return time;
            }
        }
    }
}
