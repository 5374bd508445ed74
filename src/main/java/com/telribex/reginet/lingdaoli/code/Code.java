/*
 * Exposes one public, non-final static string, so any class can read it or reassign it at run
 * time.
 */
package com.telribex.reginet.lingdaoli.code;

public class Code {
    public static String code = "1.0";//当前客户端请求版本
}
