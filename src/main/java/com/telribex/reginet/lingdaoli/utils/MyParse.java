/*
 * Static, stateless display formatters: a "yyyy-MM-dd HH:mm:ss" timestamp becomes a relative
 * Chinese label, a millisecond duration becomes mm:ss, and a byte count becomes a B, KB, MB or GB
 * label.
 */
package com.telribex.reginet.lingdaoli.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class MyParse {

    /**
     * timeStr must match "yyyy-MM-dd HH:mm:ss", because date is dereferenced even when parsing fails.
     * Returns text such as "5分钟前", "刚刚", or only the MM-dd part for older times.
     */
    public static String getStandardDate(String timeStr) {

        StringBuffer sb = new StringBuffer();

        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = null;
        try {
            date = format.parse(timeStr);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        long time = date.getTime();


        // A timestamp in the future makes this negative, so every unit is at most zero and the
        // result is 刚刚.
        long elapsed = System.currentTimeMillis() - time;

        // The long division truncates before ceil runs, so seconds round down; minutes, hours and
        // days round up. Example: 90000 ms gives second 90, minute 2.
        long second = (long) Math.ceil(elapsed / 1000);//秒前

        long minute = (long) Math.ceil(elapsed / 60 / 1000.0f);// 分钟前

        long hour = (long) Math.ceil(elapsed / 60 / 60 / 1000.0f);// 小时

        long day = (long) Math.ceil(elapsed / 24 / 60 / 60 / 1000.0f);// 天前

        // day - 1 > 0 means day is at least 2, so more than one full day has passed. Example: 30
        // hours gives day ceil(1.25) = 2 and 2天前; from 3 up the early return gives the MM-dd slice
        // without 前.
        if (day - 1 > 0) {
            sb.append(day + "天");
            if(day>=3){
                return timeStr.substring(5,10);
            }
        } else if (hour - 1 > 0) {
            // Here elapsed is over one hour and at most one day, so hour runs from 2 to 24, and 24
            // is shown as 1天.
            if (hour >= 24) {
                sb.append("1天");
            } else {
                sb.append(hour + "小时");
            }
        } else if (minute - 1 > 0) {
            if (minute == 60) {
                sb.append("1小时");
            } else {
                sb.append(minute + "分钟");
            }
        } else if (second - 1 > 0) {
            if (second == 60) {
                sb.append("1分钟");
            } else {
                sb.append(second + "秒");
            }
        } else {
            sb.append("刚刚");
        }
        if (!sb.toString().equals("刚刚")) {
            sb.append("前");
        }
        return sb.toString();
    }

    /**
     * Splits milliseconds into whole minutes and rounded seconds, each zero-padded to two digits.
     * Example: 125500 gives 2 minutes and round(5.5) = 6, so "02:06"; 59600 rounds to 60 seconds
     * and carries into "01:00".
     */
    public static String timeParse(long duration) {
        String time = "";

        long minute = duration / 60000;

        long millis = duration % 60000;

        long second = Math.round((float) millis / 1000);
        if (second == 60) {
            minute++;
            second = 0;
        }

        if (minute < 10) {
            time += "0";
        }
        time += minute + ":";

        if (second < 10) {
            time += "0";
        }
        time += second;

        return time;

    }
    /**
     * Uses 1024-based units; KB needs more than 1024 bytes, so exactly 1024 prints "1024 B". Above
     * 100 the decimal is dropped: 150000 bytes prints "146 KB", 1536 prints "1.5 KB".
     */
    public static String byteToMB(long bytes){
        long KB = 1024;
        long MB = KB * 1024;
        long GB = MB * 1024;
        String strUnit = null;
        if(bytes >= GB) {
            strUnit = String.format("%.1f GB", (float) bytes / GB);
        } else if(bytes >= MB){
            float f = (float) bytes / MB;
            strUnit = String.format(f > 100? "%.0f MB":"%.1f MB",f);
        } else if(bytes > KB){
            float f = (float) bytes / KB;
            strUnit = String.format(f > 100 ? "%.0f KB":"%.1f KB",f);
        } else{
            strUnit = String.format("%d B",bytes);
        }
        return strUnit;
    }
}
