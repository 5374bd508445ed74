/*
 * Plain event carrying a tag plus current and total counts for one download, all starting empty or
 * zero.
 */
package com.telribex.reginet.lingdaoli.event;

//下载事件
public class DownloadEvent {
    public String tag = "";
    public long current = 0;
    public long total = 0;
}
