/*
 * Part of the stand-in backend server (see StubServer): endpoints for the 我的 tab: sign, points, products, feedback, redeem, purchases, pay order.
 */
package com.telribex.reginet.stubserver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class MineApi {

    /** Points one sign-in earns. */
    public static final int SIGN_POINTS = 5;
    /** Redeem codes (code → sid of the column it subscribes to). The server holds none of its own: only tests add some. */
    public static final Map<String, Integer> codes = new HashMap<String, Integer>();
    /** Feedback received: rows {account, text, contact}. */
    public static final List<Map<String, Object>> feedbacks = new ArrayList<Map<String, Object>>();
    /** WeChat Pay orders asked for: rows {prepayid, account, price, paid}; nothing here ever marks one paid. */
    public static final List<Map<String, Object>> orders = new ArrayList<Map<String, Object>>();

    static void register(StubServer server) {
        final Db db = server.db;
        codes.clear();
        feedbacks.clear();
        orders.clear();

        server.route("sign", req -> {
            Db.Account a = req.account();
            if (a == null) {
                return StubServer.tokenError();
            }
            if (db.today.equals(a.lastSign)) {
                return StubServer.answer(0, "今天已签到", null);
            }
            a.signDay = db.today.minusDays(1).equals(a.lastSign) ? a.signDay + 1 : 1;
            a.lastSign = db.today;
            a.points += SIGN_POINTS;
            log(db, a, "签到", SIGN_POINTS);
            Map<String, Object> data = new LinkedHashMap<String, Object>();
            data.put("sign_day", a.signDay);
            data.put("point", SIGN_POINTS);
            return StubServer.answer(1, "成功", data);
        });

        server.route("integralProduct", req -> StubServer.answer(1, "成功", db.products));

        server.route("myIntegral", req -> {
            Db.Account a = req.account();
            if (a == null) {
                return StubServer.tokenError();
            }
            List<Map<String, Object>> list = new ArrayList<Map<String, Object>>(a.pointLog);
            Collections.reverse(list); // newest first
            Map<String, Object> data = new LinkedHashMap<String, Object>();
            data.put("sum", a.points);
            data.put("list", list);
            return StubServer.answer(1, "成功", data);
        });

        server.route("integralProductRedeem", req -> {
            Db.Account a = req.account();
            if (a == null) {
                return StubServer.tokenError();
            }
            Map<String, Object> product = Db.find(db.products, "id", req.p("id"));
            if (product == null) {
                return StubServer.answer(0, "商品不存在", null);
            }
            if (req.p("phone") == null || req.p("phone").isEmpty()) {
                return StubServer.answer(0, "请填写手机号", null);
            }
            int price = Db.asInt(product.get("price"));
            if (a.points < price) {
                return StubServer.answer(0, "积分不足", null);
            }
            a.points -= price;
            log(db, a, "兑换" + product.get("title"), -price);
            return StubServer.answer(1, "成功", null);
        });

        server.route("feedback", req -> {
            Db.Account a = req.account();
            if (a == null) {
                return StubServer.tokenError();
            }
            if (req.p("text") == null || req.p("text").isEmpty()) {
                return StubServer.answer(0, "内容不能为空", null);
            }
            Map<String, Object> row = new LinkedHashMap<String, Object>();
            row.put("account", a.id);
            row.put("text", req.p("text"));
            row.put("contact", req.p("contact"));
            feedbacks.add(row);
            return StubServer.answer(1, "成功", null);
        });

        server.route("doredeem", req -> {
            Db.Account a = req.account();
            if (a == null) {
                return StubServer.tokenError();
            }
            Integer sid = codes.get(req.p("number") == null ? "" : req.p("number").trim());
            Map<String, Object> column = sid == null ? null : Db.find(db.columns, "sid", sid);
            if (column == null) {
                return StubServer.answer(403, "兑换码无效", null);
            }
            Map<String, Object> data = new LinkedHashMap<String, Object>();
            data.put("title", column.get("title"));
            data.put("cycle", column.get("cycle"));
            if (a.bought.contains(sid)) {
                return StubServer.answer(110, "已订阅", data);
            }
            a.bought.add(sid);
            return StubServer.answer(1, "兑换成功", data);
        });

        server.route("alreadyBuy", req -> {
            Db.Account a = req.account();
            if (a == null) {
                return StubServer.tokenError();
            }
            List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
            for (Map<String, Object> column : db.columns) {
                if (a.bought.contains(Db.asInt(column.get("sid")))) {
                    rows.add(DayApi.columnRow(a, column)); // rows as specialColumnList's
                }
            }
            return StubServer.answer(1, "成功", rows);
        });

        // The fields a WeChat Pay PayReq needs. The order is only recorded: WeChat Pay is not
        // rebuilt, so it stays unpaid and the balance never grows.
        server.route("wxPayOrder", req -> {
            Db.Account a = req.account();
            if (a == null) {
                return StubServer.tokenError();
            }
            int price = req.i("price", 0);
            if (price <= 0) {
                return StubServer.answer(0, "金额错误", null);
            }
            String prepayid = "wx" + UUID.randomUUID().toString().replace("-", "");
            Map<String, Object> order = new LinkedHashMap<String, Object>();
            order.put("prepayid", prepayid);
            order.put("account", a.id);
            order.put("price", price);
            order.put("paid", false);
            orders.add(order);
            Map<String, Object> data = new LinkedHashMap<String, Object>();
            // The appid, partnerid and sign are fixed values rather than ones issued and signed
            // through WeChat Pay, so the WeChat SDK cannot complete a real payment with this
            // answer.
            data.put("appid", "YOUR_WX_APP_ID");
            data.put("partnerid", "0000000000");
            data.put("prepayid", prepayid);
            data.put("package", "Sign=WXPay");
            data.put("noncestr", UUID.randomUUID().toString().replace("-", ""));
            data.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
            data.put("sign", "unsigned");
            return StubServer.answer(1, "成功", data);
        });
    }

    private static void log(Db db, Db.Account a, String title, int point) {
        Map<String, Object> row = new LinkedHashMap<String, Object>();
        row.put("title", title);
        row.put("point", point);
        row.put("time", db.today.toString());
        a.pointLog.add(row);
    }
}
