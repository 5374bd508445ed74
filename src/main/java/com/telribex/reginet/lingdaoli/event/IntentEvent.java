/*
 * Plain event object with a single int field that defaults to zero.
 */
package com.telribex.reginet.lingdaoli.event;

public class IntentEvent {
    public int i = 0;
}
