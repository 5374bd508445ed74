/*
 * Part of the stand-in backend server (see StubServer): endpoints for player and downloads: setProgress.
 */
package com.telribex.reginet.stubserver;

public class PlayerApi {

    static void register(StubServer server) {
    }
}
