/*
 * Part of the stand-in backend server (see StubServer): endpoints for the 我的 tab: sign, points, products, feedback, redeem, purchases, pay order.
 */
package com.telribex.reginet.stubserver;

public class MineApi {

    static void register(StubServer server) {
    }
}
