/*
 * Part of the stand-in backend server (see StubServer): endpoints for login, registration, password reset, WeChat binding.
 */
package com.telribex.reginet.stubserver;

public class LoginApi {

    static void register(StubServer server) {
    }
}
