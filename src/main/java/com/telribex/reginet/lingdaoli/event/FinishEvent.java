/*
 * Plain event carrying a url string and an int i, which default to empty and zero.
 */
package com.telribex.reginet.lingdaoli.event;

//下载完成事件
public class FinishEvent {
    public String url = "";
    public int i;
}
