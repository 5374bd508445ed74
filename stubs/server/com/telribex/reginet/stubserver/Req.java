/*
 * Part of the stand-in backend server (see StubServer): one request's form fields.
 */
package com.telribex.reginet.stubserver;

import java.util.Map;

public class Req {

    private final StubServer server;
    public final Map<String, String> form;

    Req(StubServer server, Map<String, String> form) {
        this.server = server;
        this.form = form;
    }

    /** A form field, or null. */
    public String p(String name) {
        return form.get(name);
    }

    /** A numeric form field, or def when absent or not a number. */
    public int i(String name, int def) {
        try {
            return Integer.parseInt(form.get(name).trim());
        } catch (RuntimeException e) {
            return def;
        }
    }

    /** The account that the "token" field names, or null. */
    public Db.Account account() {
        return server.db.byToken(p("token"));
    }
}
