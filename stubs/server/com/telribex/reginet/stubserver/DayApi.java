/*
 * Part of the stand-in backend server (see StubServer): endpoints for 每日 tab (issue: home tab): loopImage, specialColumnList, everydayGrow, loadPersonInfo, zan, submission, getFreeReadList, readArticle, getMainSpecial, search, column purchase.
 */
package com.telribex.reginet.stubserver;

public class DayApi {

    static void register(StubServer server) {
    }
}
