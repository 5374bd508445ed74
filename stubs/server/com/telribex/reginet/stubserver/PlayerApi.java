/*
 * Part of the stand-in backend server (see StubServer): endpoints for player and downloads: setProgress.
 * The audio files the articles name are served by StubServer itself under /files/.
 */
package com.telribex.reginet.stubserver;

public class PlayerApi {

    private final StubServer server;

    private PlayerApi(StubServer server) {
        this.server = server;
    }

    static void register(StubServer server) {
        PlayerApi api = new PlayerApi(server);
        server.route("setProgress", api::setProgress);
    }

    /**
     * token, id (cid), progress (the played fraction, as MyService sends it: position / (audio_time * 1000)).
     * Stored per account and article in account.progress, which getArticleList returns as progress.
     * MyService only logs the answer.
     */
    private Object setProgress(Req req) {
        Db.Account account = req.account();
        if (account == null) {
            return StubServer.tokenError();
        }
        int cid = req.i("id", -1);
        if (Db.find(server.db.articles, "cid", cid) == null) {
            return StubServer.answer(0, "文章不存在", null);
        }
        double progress;
        try {
            progress = Double.parseDouble(req.p("progress").trim());
        } catch (RuntimeException e) {
            return StubServer.answer(0, "进度错误", null);
        }
        // A zero audio_time makes the app send Infinity or NaN: nothing to store.
        if (Double.isNaN(progress) || Double.isInfinite(progress)) {
            return StubServer.answer(0, "进度错误", null);
        }
        account.progress.put(cid, Math.max(0, Math.min(1, progress)));
        return StubServer.answer(1, "成功", null);
    }
}
