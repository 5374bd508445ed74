/*
 * Callback contract with one no-argument method, checkedListener, for implementers to call.
 */
package com.telribex.reginet.lingdaoli.pro.lingdaoli;

public interface CheckedListener {
    void checkedListener();
}
