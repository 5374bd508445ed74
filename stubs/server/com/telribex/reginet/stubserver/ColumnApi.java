/*
 * Part of the stand-in backend server (see StubServer): endpoints for the 领导力 column tab: getArticleList, getArticle, getLeaveMsg, comment write.
 */
package com.telribex.reginet.stubserver;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ColumnApi {

    /** Articles per getArticleList page (每日看/连续听 load one page per scroll to the bottom). */
    public static final int PAGE_SIZE = 5;
    /** Comments per getLeaveMsg page. */
    public static final int MSG_PAGE_SIZE = 5;

    private final StubServer server;
    /** The server's comments (Db.comments). */
    private final List<Map<String, Object>> comments;

    private ColumnApi(StubServer server) {
        this.server = server;
        this.comments = server.db.comments;
        // A few readers' comments on the first article, so its comment list has more than one page.
        for (int i = 1; i <= 6; i++) {
            Map<String, Object> row = new LinkedHashMap<String, Object>();
            row.put("id", comments.size() + 1);
            row.put("cid", 1);
            row.put("uid", 0);
            row.put("name", "读者" + i);
            row.put("img", server.url() + "files/reader.png");
            row.put("content", "第" + i + "条留言：受益匪浅。");
            row.put("create_time", "2026-12-1" + (i > 3 ? 5 : 4) + " 1" + i + ":00:00");
            comments.add(row);
        }
    }

    static void register(StubServer server) {
        ColumnApi api = new ColumnApi(server);
        server.route("getArticleList", api::articleList);
        server.route("getArticle", api::article);
        server.route("getLeaveMsg", api::leaveMsgList);
        server.route("leaveMsg", api::leaveMsg);
    }

    /** sid, sort ("no": newest first; "yes": oldest first), page (1-based), token. */
    private Object articleList(Req req) {
        Db.Account account = req.account();
        if (account == null) {
            return StubServer.tokenError();
        }
        int sid = req.i("sid", 1);
        if (!account.bought.contains(sid)) {
            return StubServer.answer(0, "未订阅", new ArrayList<Object>());
        }
        List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> row : server.db.articles) {
            if (Db.asInt(row.get("sid")) == sid) {
                rows.add(row);
            }
        }
        Comparator<Map<String, Object>> order = Comparator
                .comparing((Map<String, Object> row) -> String.valueOf(row.get("update_time")))
                .thenComparing(row -> Db.asInt(row.get("cid")));
        rows.sort("yes".equals(req.p("sort")) ? order : order.reversed());
        List<Object> data = new ArrayList<Object>();
        int from = (Math.max(req.i("page", 1), 1) - 1) * PAGE_SIZE;
        for (int i = from; i < rows.size() && i < from + PAGE_SIZE; i++) {
            data.add(article(rows.get(i), account));
        }
        return StubServer.answer(1, "成功", data);
    }

    /** id (cid), token: code 1 and the article; free articles need no subscription. */
    private Object article(Req req) {
        Map<String, Object> row = Db.find(server.db.articles, "cid", req.i("id", -1));
        if (row == null) {
            return StubServer.answer(0, "文章不存在", null);
        }
        Db.Account account = req.account();
        if (!DayApi.readable(account, row)) {
            return StubServer.answer(0, "未订阅该专栏", null);
        }
        return StubServer.answer(1, "成功", article(row, account));
    }

    /** cid, page (1-based): that article's comments, newest first. */
    private Object leaveMsgList(Req req) {
        int cid = req.i("cid", -1);
        List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
        for (int i = comments.size() - 1; i >= 0; i--) {
            if (Db.asInt(comments.get(i).get("cid")) == cid) {
                rows.add(comments.get(i));
            }
        }
        List<Object> data = new ArrayList<Object>();
        int from = (Math.max(req.i("page", 1), 1) - 1) * MSG_PAGE_SIZE;
        for (int i = from; i < rows.size() && i < from + MSG_PAGE_SIZE; i++) {
            data.add(rows.get(i));
        }
        return StubServer.answer(1, "成功", data);
    }

    /** token, cid, content: stores the comment, which getLeaveMsg lists from then on. */
    private Object leaveMsg(Req req) {
        Db.Account account = req.account();
        if (account == null) {
            return StubServer.tokenError();
        }
        String content = req.p("content") == null ? "" : req.p("content").trim();
        if (content.isEmpty()) {
            return StubServer.answer(0, "留言内容不能为空", null);
        }
        int cid = req.i("cid", -1);
        if (Db.find(server.db.articles, "cid", cid) == null) {
            return StubServer.answer(0, "文章不存在", null);
        }
        Map<String, Object> row = new LinkedHashMap<String, Object>();
        row.put("id", comments.size() + 1);
        row.put("cid", cid);
        row.put("uid", account.id);
        row.put("name", account.name);
        row.put("img", account.img);
        row.put("content", content);
        row.put("create_time", LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")));
        comments.add(row);
        return StubServer.answer(1, "留言成功", row);
    }

    /** The article as the app's LianxuEntity.DataBean reads it, with this account's like and progress. */
    private static Map<String, Object> article(Map<String, Object> row, Db.Account account) {
        Map<String, Object> out = new LinkedHashMap<String, Object>(row);
        out.remove("free");
        int cid = Db.asInt(row.get("cid"));
        out.put("isZan", account != null && account.zans.contains("2:" + cid) ? 1 : 0);
        Double progress = account == null ? null : account.progress.get(cid);
        out.put("progress", progress == null ? 0.0 : progress);
        return out;
    }
}
