/*
 * Shared base address for API requests and the prefix for web content pages selected by a type
 * value.
 */
package com.telribex.reginet.lingdaoli.url;

public class MyUrl {

    public static String HEADURL = "http://www.api.example/index.php/";   //主地址

    public static String WEBURL = "http://www.api.example/index.php/content?type="; // web地址

}
