/*
 * Part of the stand-in backend server (see StubServer): endpoints for the 领导力 column tab: getArticleList, getArticle, getLeaveMsg, comment write.
 */
package com.telribex.reginet.stubserver;

public class ColumnApi {

    static void register(StubServer server) {
    }
}
