/*
 * Gson-mapped article list response whose DataBean also carries one audio track around the app.
 * Adapters read title, duration and size from it, screens put it into Intents, and the static
 * playback list holds it. Every DataBean field has a getter and a setter, so a bean can be built
 * or changed in code as well as parsed. The outer class and DataBean are both Serializable, which
 * lets whole beans, not just ids, travel as Intent extras.
 */
package com.telribex.reginet.lingdaoli.pro.lingdaoli.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 文章列表（getArticleList 等接口的返回）；DataBean 同时是下载库、播放列表里的一条音频。
 */
public class LianxuEntity implements Serializable {

    private int code;
    private String message;
    /**
     * setData lets a caller put a list in place without parsing.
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

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    public static class DataBean implements Serializable {
        /**
         * Article id; ZhuanDingActivity sends it as "cid" to readArticle.
         */
        private int cid;
        private int sid;
        private String title;
        private String text;
        private String audio_url;
        /**
         * Duration in seconds; PiliangAdapter and YixiazaiAdapter multiply it by 1000L before
         * MyParse.timeParse.
         */
        private int audio_time;
        /**
         * Size as an int, shown through MyParse.byteToMB.
         */
        private int audio_size;
        private String path;
        private String img_url;
        private String author;
        private String author_img_url;
        private String person_image_url;
        private String copyright_img;
        private String category;
        private String share_msg;
        private String in_a_word;
        private String update_time;
        /**
         * Like count and like flag both have setters, so a like can be shown in place.
         */
        private int false_zan;
        private int false_read_num;
        private int isZan;
        private double progress;
        /**
         * Local selection state for batch download. PiliangAdapter reads and writes it per row,
         * and it is false for a freshly parsed bean unless the JSON has a "checked" key. Being an
         * ordinary field, it is serialized along with the bean.
         */
        private boolean checked;

        public int getCid() {
            return cid;
        }

        public void setCid(int cid) {
            this.cid = cid;
        }

        public int getSid() {
            return sid;
        }

        public void setSid(int sid) {
            this.sid = sid;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }

        public String getAudio_url() {
            return audio_url;
        }

        public void setAudio_url(String audio_url) {
            this.audio_url = audio_url;
        }

        public int getAudio_time() {
            return audio_time;
        }

        public void setAudio_time(int audio_time) {
            this.audio_time = audio_time;
        }

        public int getAudio_size() {
            return audio_size;
        }

        public void setAudio_size(int audio_size) {
            this.audio_size = audio_size;
        }

        public String getPath() {
            return path;
        }

        public void setPath(String path) {
            this.path = path;
        }

        public String getImg_url() {
            return img_url;
        }

        public void setImg_url(String img_url) {
            this.img_url = img_url;
        }

        public String getAuthor() {
            return author;
        }

        public void setAuthor(String author) {
            this.author = author;
        }

        public String getAuthor_img_url() {
            return author_img_url;
        }

        public void setAuthor_img_url(String author_img_url) {
            this.author_img_url = author_img_url;
        }

        public String getPerson_image_url() {
            return person_image_url;
        }

        public void setPerson_image_url(String person_image_url) {
            this.person_image_url = person_image_url;
        }

        public String getCopyright_img() {
            return copyright_img;
        }

        public void setCopyright_img(String copyright_img) {
            this.copyright_img = copyright_img;
        }

        public String getCategory() {
            return category;
        }

        public void setCategory(String category) {
            this.category = category;
        }

        public String getShare_msg() {
            return share_msg;
        }

        public void setShare_msg(String share_msg) {
            this.share_msg = share_msg;
        }

        public String getIn_a_word() {
            return in_a_word;
        }

        public void setIn_a_word(String in_a_word) {
            this.in_a_word = in_a_word;
        }

        public String getUpdate_time() {
            return update_time;
        }

        public void setUpdate_time(String update_time) {
            this.update_time = update_time;
        }

        public int getFalse_zan() {
            return false_zan;
        }

        public void setFalse_zan(int false_zan) {
            this.false_zan = false_zan;
        }

        public int getFalse_read_num() {
            return false_read_num;
        }

        public void setFalse_read_num(int false_read_num) {
            this.false_read_num = false_read_num;
        }

        public int getIsZan() {
            return isZan;
        }

        public void setIsZan(int isZan) {
            this.isZan = isZan;
        }

        public double getProgress() {
            return progress;
        }

        public void setProgress(double progress) {
            this.progress = progress;
        }

        /**
         * PiliangAdapter calls this to restore a reused row's checkbox.
         */
        public boolean isChecked() {
            return checked;
        }

        /**
         * Called from the checkbox listener on every tap, before the CheckedListener fires.
         */
        public void setChecked(boolean checked) {
            this.checked = checked;
        }
    }
}
