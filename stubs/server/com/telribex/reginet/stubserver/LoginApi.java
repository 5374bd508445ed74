/*
 * Part of the stand-in backend server (see StubServer): endpoints for login, registration, password reset, WeChat binding.
 * Sms codes are made here and checked by reg and verifiyWeChatSmsCode; no text message is sent, and
 * the answer does not carry the code (sentCode tells what the phone would have received).
 * WeChat's own sign-in is not rebuilt: the code WeChat hands the app stands for the unionid "wx-" + code.
 */
package com.telribex.reginet.stubserver;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

public class LoginApi {

    /** The last sms code sent to each phone (what that phone would have received). */
    private static final Map<String, Integer> smsCodes = new HashMap<String, Integer>();
    /** WeChat accounts not yet bound to a phone: unionid → the token they get once bound. */
    private static final Map<String, String> pendingWeChat = new HashMap<String, String>();
    private static final Random random = new Random();

    /** The code the last sms to phone carried, or null: what its owner reads on the phone. */
    public static Integer sentCode(String phone) {
        return smsCodes.get(phone);
    }

    static void register(StubServer server) {
        final Db db = server.db;
        smsCodes.clear();
        pendingWeChat.clear();

        server.route("login", req -> {
            Db.Account account = db.byPhone(req.p("phone"));
            if (account == null || account.password == null || !account.password.equals(req.p("password"))) {
                return StubServer.answer(105, "账号或密码错误", null);
            }
            return StubServer.answer(1, "登录成功", token(account.token));
        });

        server.route("setPushId", req -> {
            Db.Account account = req.account();
            if (account == null) {
                return StubServer.tokenError();
            }
            account.pushId = req.p("deviceToken");
            return StubServer.answer(1, "成功", null);
        });

        server.route("sendSms", req -> {
            String phone = req.p("phone");
            if (!isPhone(phone)) {
                return StubServer.answer(101, "手机号格式错误", null);
            }
            if (db.byPhone(phone) != null) {
                return StubServer.answer(109, "用户已经注册", null);
            }
            return sms(phone);
        });

        server.route("findPassword", req -> {
            String phone = req.p("phone");
            if (!isPhone(phone)) {
                return StubServer.answer(101, "手机号格式错误", null);
            }
            if (db.byPhone(phone) == null) {
                return StubServer.answer(102, "该手机号未注册", null);
            }
            return sms(phone);
        });

        // 注册（新手机号）或重设密码（已注册的手机号），都要短信验证码
        server.route("reg", req -> {
            String phone = req.p("phone");
            String password = req.p("password");
            Integer sms = smsCodes.get(phone);
            if (sms == null || sms != req.i("sms", -1)) {
                return StubServer.answer(103, "验证码错误", null);
            }
            if (password == null || password.isEmpty()) {
                return StubServer.answer(104, "密码不能为空", null);
            }
            smsCodes.remove(phone);
            Db.Account account = db.byPhone(phone);
            if (account == null) {
                account = db.createAccount(phone, password);
                return StubServer.answer(1, "注册成功", token(account.token));
            }
            account.password = password;
            return StubServer.answer(1, "密码修改成功", token(account.token));
        });

        server.route("weChatLogin", req -> {
            String code = req.p("code");
            if (code == null || code.isEmpty()) {
                return StubServer.answer(101, "code错误", null);
            }
            // Unlike WeChat's sign-in, where the code the app gets works only once and the server
            // must exchange it with WeChat for the unionid, the same code here always gives the
            // same unionid, so a test can send it again to sign in again.
            String unionid = "wx-" + code;
            for (Db.Account account : db.accounts) {
                if (unionid.equals(account.unionid)) {
                    return StubServer.answer(1, "登录成功", token(account.token));
                }
            }
            String pending = pendingWeChat.get(unionid);
            if (pending == null) {
                pending = UUID.randomUUID().toString();
                pendingWeChat.put(unionid, pending);
            }
            Map<String, Object> data = new HashMap<String, Object>();
            data.put("unionid", unionid);
            data.put("token", pending);
            return StubServer.answer(2, "请绑定手机号", data);
        });

        server.route("bindPhoneSendSms", req -> {
            String phone = req.p("phone");
            if (!isPhone(phone)) {
                return StubServer.answer(101, "手机号格式错误", null);
            }
            if (db.byPhone(phone) != null) {
                return StubServer.answer(204, "该手机号已被注册", null);
            }
            return sms(phone);
        });

        server.route("verifiyWeChatSmsCode", req -> {
            String phone = req.p("phone");
            String unionid = req.p("unionid");
            Integer sms = smsCodes.get(phone);
            if (sms == null || sms != req.i("code", -1)) {
                return StubServer.answer(103, "验证码错误", null);
            }
            String pending = pendingWeChat.get(unionid);
            if (pending == null) {
                return StubServer.answer(102, "微信账号不存在", null);
            }
            if (db.byPhone(phone) != null) {
                return StubServer.answer(204, "该手机号已被注册", null);
            }
            smsCodes.remove(phone);
            pendingWeChat.remove(unionid);
            Db.Account account = db.createAccount(phone, null);
            account.unionid = unionid;
            account.token = pending;
            return StubServer.answer(1, "绑定成功", token(account.token));
        });
    }

    private static boolean isPhone(String phone) {
        return phone != null && phone.matches("1\\d{10}");
    }

    private static Map<String, Object> sms(String phone) {
        int code = 1000 + random.nextInt(9000);
        smsCodes.put(phone, code);
        return StubServer.answer(1, "发送成功", null);
    }

    private static Map<String, Object> token(String token) {
        Map<String, Object> data = new HashMap<String, Object>();
        data.put("token", token);
        return data;
    }
}
