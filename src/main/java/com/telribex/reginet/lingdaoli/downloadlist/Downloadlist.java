/*
 * Shares one static, mutable list of LianxuEntity.DataBean items across the app, so every reader
 * and writer works on the same instance.
 */
package com.telribex.reginet.lingdaoli.downloadlist;

import com.telribex.reginet.lingdaoli.pro.lingdaoli.entity.LianxuEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * 正在下载和已下载列表
 */
public class Downloadlist {
    public static List<LianxuEntity.DataBean> list = new ArrayList<>();
}
