/*
 * Part of the stand-in backend server (see StubServer): endpoints for 每日 tab: loopImage, specialColumnList, everydayGrow, loadPersonInfo, zan, submission, getFreeReadList, readArticle, getMainSpecial, search, column purchase (buySpecial).
 */
package com.telribex.reginet.stubserver;

import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class DayApi {

    /** Quotes per everydayGrow page. */
    static final int PAGE_SIZE = 5;

    static void register(final StubServer server) {
        final Db db = server.db;

        server.route("loopImage", req -> StubServer.answer(1, "成功", db.banners));

        server.route("specialColumnList", req -> {
            List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
            for (Map<String, Object> column : db.columns) {
                rows.add(columnRow(req.account(), column));
            }
            return StubServer.answer(1, "成功", rows);
        });

        // Newest first (submission puts new quotes at the top); an empty page ends the list.
        server.route("everydayGrow", req -> {
            int page = Math.max(1, req.i("page", 1));
            List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
            for (int i = (page - 1) * PAGE_SIZE; i < Math.min(page * PAGE_SIZE, db.quotes.size()); i++) {
                Map<String, Object> row = new LinkedHashMap<String, Object>(db.quotes.get(i));
                row.put("isZan", liked(req.account(), 1, row.get("id")));
                rows.add(row);
            }
            return StubServer.answer(1, "成功", rows);
        });

        server.route("loadPersonInfo", req -> {
            Db.Account account = req.account();
            if (account == null) {
                return StubServer.tokenError();
            }
            Map<String, Object> data = new LinkedHashMap<String, Object>();
            data.put("id", account.id);
            data.put("name", account.name);
            data.put("img", account.img);
            data.put("sign_day", account.signDay);
            data.put("balance", String.format(Locale.US, "%.2f", account.balance));
            data.put("phone", account.phone);
            return StubServer.answer(1, "成功", data);
        });

        // type 1: a quote (by id), type 2: an article (by cid). Each call toggles the account's like.
        server.route("zan", req -> {
            Db.Account account = req.account();
            if (account == null) {
                return StubServer.tokenError();
            }
            int type = req.i("type", 0);
            Map<String, Object> row = type == 1 ? Db.find(db.quotes, "id", req.p("id"))
                    : type == 2 ? Db.find(db.articles, "cid", req.p("id")) : null;
            if (row == null) {
                return StubServer.answer(0, "内容不存在", null);
            }
            String key = type + ":" + Db.asInt(row.get(type == 1 ? "id" : "cid"));
            boolean on = account.zans.add(key);
            if (!on) {
                account.zans.remove(key);
            }
            int count = Db.asInt(row.get("false_zan")) + (on ? 1 : -1);
            row.put("false_zan", count);
            return StubServer.answer(1, on ? "点赞成功" : "取消点赞成功", Collections.singletonMap("false_zan", count));
        });

        server.route("submission", req -> {
            Db.Account account = req.account();
            if (account == null) {
                return StubServer.tokenError();
            }
            if (empty(req.p("text")) || empty(req.p("textSource")) || empty(req.p("contact"))) {
                return StubServer.answer(0, "信息不完整", null);
            }
            int id = 0;
            for (Map<String, Object> quote : db.quotes) {
                id = Math.max(id, Db.asInt(quote.get("id")));
            }
            Map<String, Object> quote = new LinkedHashMap<String, Object>();
            quote.put("id", id + 1);
            quote.put("text", req.p("text"));
            quote.put("textSource", req.p("textSource"));
            quote.put("sourceUserName", account.name);
            quote.put("contact", req.p("contact"));
            quote.put("update_time", db.today + " " + LocalTime.now().format(DateTimeFormatter.ofPattern("HH:mm:ss")));
            quote.put("false_zan", 0);
            db.quotes.add(0, quote);
            return StubServer.answer(1, "插入成功", null);
        });

        server.route("getFreeReadList", req -> {
            List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
            for (Map<String, Object> article : db.articles) {
                if (Db.asInt(article.get("sid")) == req.i("sid", 0) && Boolean.TRUE.equals(article.get("free"))) {
                    rows.add(articleRow(req.account(), article));
                }
            }
            return StubServer.answer(1, "成功", rows);
        });

        server.route("readArticle", req -> {
            Map<String, Object> article = Db.find(db.articles, "cid", req.p("cid"));
            if (article == null) {
                return StubServer.answer(0, "文章不存在", null);
            }
            article.put("false_read_num", Db.asInt(article.get("false_read_num")) + 1);
            return StubServer.answer(1, "成功", null);
        });

        // isData 0: whether the account subscribed the main column (sid 1); isData 1: the main column.
        server.route("getMainSpecial", req -> {
            Db.Account account = req.account();
            if (req.i("isData", 0) == 1) {
                // The main column (sid 1), or an empty list while there is none.
                Map<String, Object> main = Db.find(db.columns, "sid", 1);
                return StubServer.answer(1, "成功", main == null ? new ArrayList<Object>()
                        : Collections.singletonList(columnRow(account, main)));
            }
            boolean bought = account != null && account.bought.contains(1);
            return StubServer.answer(bought ? 1 : 0, bought ? "已订阅" : "未订阅", null);
        });

        // Articles whose title, summary or text hold the keyword, as getArticleList rows; only those
        // this account may read, as getArticle decides: free ones and those of columns it bought.
        server.route("search", req -> {
            String keyword = req.p("keyword") == null ? "" : req.p("keyword").trim();
            if (keyword.isEmpty()) {
                return StubServer.answer(0, "关键词为空", null);
            }
            Db.Account account = req.account();
            List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
            for (Map<String, Object> article : db.articles) {
                if (!readable(account, article)) {
                    continue;
                }
                for (String field : new String[]{"title", "in_a_word", "text"}) {
                    if (String.valueOf(article.get(field)).contains(keyword)) {
                        rows.add(articleRow(account, article));
                        break;
                    }
                }
            }
            return StubServer.answer(1, "成功", rows);
        });

        // Subscribing pays the column's price from the account balance; nothing here credits it.
        server.route("buySpecial", req -> {
            Db.Account account = req.account();
            if (account == null) {
                return StubServer.tokenError();
            }
            Map<String, Object> column = Db.find(db.columns, "sid", req.p("sid"));
            if (column == null) {
                return StubServer.answer(0, "专栏不存在", null);
            }
            int sid = Db.asInt(column.get("sid"));
            if (account.bought.contains(sid)) {
                return StubServer.answer(1, "已订阅", null);
            }
            double price = Double.parseDouble(String.valueOf(column.get("price")));
            if (account.balance < price) {
                return StubServer.answer(0, "余额不足，请先充值", null);
            }
            account.balance -= price;
            account.bought.add(sid);
            return StubServer.answer(1, "订阅成功", null);
        });
    }

    /** A column as the app's DayListEntity1 reads it, with isBuy for this account. */
    static Map<String, Object> columnRow(Db.Account account, Map<String, Object> column) {
        Map<String, Object> row = new LinkedHashMap<String, Object>(column);
        row.put("isBuy", account != null && account.bought.contains(Db.asInt(column.get("sid"))) ? 1 : 0);
        return row;
    }

    /** Whether the account may read the article: a free one, or one of a column it bought. */
    static boolean readable(Db.Account account, Map<String, Object> article) {
        return Boolean.TRUE.equals(article.get("free")) || account != null && account.bought.contains(Db.asInt(article.get("sid")));
    }

    /** An article as the app's LianxuEntity reads it, with this account's like and progress. */
    static Map<String, Object> articleRow(Db.Account account, Map<String, Object> article) {
        Map<String, Object> row = new LinkedHashMap<String, Object>(article);
        int cid = Db.asInt(article.get("cid"));
        row.put("isZan", liked(account, 2, cid));
        Double progress = account == null ? null : account.progress.get(cid);
        row.put("progress", progress == null ? 0.0 : progress);
        return row;
    }

    private static int liked(Db.Account account, int type, Object id) {
        return account != null && account.zans.contains(type + ":" + Db.asInt(id)) ? 1 : 0;
    }

    private static boolean empty(String value) {
        return value == null || value.trim().isEmpty();
    }
}
