/*
 * Carries a progress value, the related LianxuEntity item, its url (empty by default) and an int
 * i.
 */
package com.telribex.reginet.lingdaoli.event;

import com.telribex.reginet.lingdaoli.pro.lingdaoli.entity.LianxuEntity;

//进度条监听
public class MyEvent {
    public long progress;
    public LianxuEntity.DataBean dataBean;
    public String url = "";
    public int i;
}
