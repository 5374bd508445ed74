/*
 * Declares an empty entity class with no fields or methods.
 */
package com.telribex.reginet.lingdaoli.pro.lingdaoli.entity;

public class WengaoEntity{

}
