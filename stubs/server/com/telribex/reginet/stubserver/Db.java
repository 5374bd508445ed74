/*
 * Part of the stand-in backend server (see StubServer): its in-memory state. Columns, articles,
 * quotes, carousel items, products and web pages start from stubs/server/data.json (their fields are the
 * ones the app's entities read); accounts live only in memory. File paths in the data file
 * ("files/...") are turned into this server's own URLs.
 */
package com.telribex.reginet.stubserver;

import com.google.gson.GsonBuilder;
import com.google.gson.ToNumberPolicy;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class Db {

    public static class Account {
        public int id;
        public String phone;
        /** MD5 of the password, as the app sends it. */
        public String password;
        public String token;
        public String name;
        public String img;
        public String unionid;
        public String pushId;
        public double balance;
        public int points;
        public int signDay;
        public LocalDate lastSign;
        /** sids of the columns this account subscribed. */
        public Set<Integer> bought = new HashSet<Integer>();
        /** Likes, as "type:id". */
        public Set<String> zans = new HashSet<String>();
        /** Listening progress per cid. */
        public Map<Integer, Double> progress = new HashMap<Integer, Double>();
        /** Points entries, newest last. */
        public List<Map<String, Object>> pointLog = new ArrayList<Map<String, Object>>();
    }

    public List<Map<String, Object>> columns;
    public List<Map<String, Object>> articles;
    public List<Map<String, Object>> quotes;
    public List<Map<String, Object>> banners;
    public List<Map<String, Object>> products;
    /** The web pages the app opens at MyUrl.WEBURL + type: rows {type, text}. */
    public List<Map<String, Object>> pages;
    /** Comments (留言) of this server run, oldest first: id, cid, uid, name, img, content, create_time. */
    public final List<Map<String, Object>> comments = new ArrayList<Map<String, Object>>();
    public final List<Account> accounts = new ArrayList<Account>();
    /** The server's "today"; tests may move it. */
    public LocalDate today = LocalDate.now();
    private final String baseUrl;

    Db(String baseUrl) throws IOException {
        this.baseUrl = baseUrl;
        String json = new String(Files.readAllBytes(Paths.get(dir(), "data.json")), StandardCharsets.UTF_8)
                .replace("\"files/", "\"" + baseUrl + "files/");
        Map<String, List<Map<String, Object>>> data = new GsonBuilder().setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).create().fromJson(json,
                new TypeToken<Map<String, List<Map<String, Object>>>>() { }.getType());
        columns = data.get("columns");
        articles = data.get("articles");
        quotes = data.get("quotes");
        banners = data.get("banners");
        products = data.get("products");
        pages = data.get("pages");
    }

    /** The folder holding data.json and files/. */
    static String dir() {
        return System.getProperty("stubserver.dir", Paths.get(System.getProperty("user.dir"), "stubs", "server").toString());
    }

    public Account createAccount(String phone, String md5Password) {
        Account account = new Account();
        account.id = accounts.size() + 1;
        account.phone = phone;
        account.password = md5Password;
        account.name = phone;
        account.img = baseUrl + "files/touxiang.png";
        account.token = UUID.randomUUID().toString();
        accounts.add(account);
        return account;
    }

    /**
     * What the data names the file at url as: "audio" for an article's audio_url, "image" for an
     * image of a column, article, carousel item, product, comment or account; null when nothing names it.
     */
    public String fileKind(String url) {
        for (Map<String, Object> article : articles) {
            if (url.equals(article.get("audio_url"))) {
                return "audio";
            }
        }
        for (List<Map<String, Object>> list : Arrays.asList(columns, articles, banners, products, comments)) {
            for (Map<String, Object> row : list) {
                if (row.containsValue(url)) {
                    return "image";
                }
            }
        }
        for (Account account : accounts) {
            if (url.equals(account.img)) {
                return "image";
            }
        }
        return null;
    }

    public Account byToken(String token) {
        for (Account account : accounts) {
            if (token != null && token.equals(account.token)) {
                return account;
            }
        }
        return null;
    }

    public Account byPhone(String phone) {
        for (Account account : accounts) {
            if (phone != null && phone.equals(account.phone)) {
                return account;
            }
        }
        return null;
    }

    /** The first row of list whose field key holds id (numbers compare by value), or null. */
    public static Map<String, Object> find(List<Map<String, Object>> list, String key, Object id) {
        for (Map<String, Object> row : list) {
            Object value = row.get(key);
            if (value != null && (value.equals(id) || asInt(value) == asInt(id))) {
                return row;
            }
        }
        return null;
    }

    /** Reads a number (or numeric string) as int. */
    public static int asInt(Object value) {
        try {
            return value instanceof Number ? ((Number) value).intValue() : (int) Double.parseDouble(String.valueOf(value));
        } catch (NumberFormatException e) {
            return Integer.MIN_VALUE;
        }
    }
}
