package com.telribex.reginet.lingdaoli.Entity;

/**
 * 播放条目（PiliangActivity 中的字段类型，目前没有读取它的地方）。
 */
public class PlayerEntity {
}
