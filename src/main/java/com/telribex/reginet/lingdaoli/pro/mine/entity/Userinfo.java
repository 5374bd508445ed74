/*
 * Parsed personal info reply: a status code, a message, and a data part with id, name, image
 * address, sign-in day count, balance and phone. The wrapper and the data class are both
 * Serializable. The data class has setters as well as getters, so it can be changed and passed
 * along whole.
 */
package com.telribex.reginet.lingdaoli.pro.mine.entity;

import java.io.Serializable;

/**
 * 个人信息（loadPersonInfo 的返回）。
 */
public class Userinfo implements Serializable {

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
        private int id;
        private String name;
        private String img;
        /**
         * QiandaoActivity reads this to show the count of consecutive sign-in days.
         */
        private int sign_day;
        /**
         * Kept as a String, so it is shown as sent rather than parsed as a number here.
         */
        private String balance;
        private String phone;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getImg() {
            return img;
        }

        public void setImg(String img) {
            this.img = img;
        }

        public int getSign_day() {
            return sign_day;
        }

        public void setSign_day(int sign_day) {
            this.sign_day = sign_day;
        }

        public String getBalance() {
            return balance;
        }

        public void setBalance(String balance) {
            this.balance = balance;
        }

        public String getPhone() {
            return phone;
        }

        public void setPhone(String phone) {
            this.phone = phone;
        }
    }
}
