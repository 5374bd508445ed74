/*
 * Holds a static list of LianxuEntity.DataBean items. DayFragment opens the player only when this
 * list or a database query is non-empty.
 */
package com.telribex.reginet.lingdaoli.downloadlist;

import com.telribex.reginet.lingdaoli.pro.lingdaoli.entity.LianxuEntity;

import java.util.ArrayList;
import java.util.List;

public class PlayerList {
    public static List<LianxuEntity.DataBean> list = new ArrayList<>();
}
