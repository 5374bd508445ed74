/*
 * Implementers supply two no-argument callbacks, one for each WeChat share target.
 */
package com.telribex.reginet.lingdaoli.myinterface;

public interface FenxiangClick {
    /**
     * 微信分享接口
     */
    void WXclick();
    /**
     * 微信朋友圈分享
     */
    void WXpyqclick();
}
