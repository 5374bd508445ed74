/*
 * Carries current and total values, a playing flag and the LianxuEntity item that they describe.
 */
package com.telribex.reginet.lingdaoli.event;

import com.telribex.reginet.lingdaoli.pro.lingdaoli.entity.LianxuEntity;

public class ServiceEvent {
    public long total;
    public long current;
    public boolean playing;
    public LianxuEntity.DataBean dataBean;
}
