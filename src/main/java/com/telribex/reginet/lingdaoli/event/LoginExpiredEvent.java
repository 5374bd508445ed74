/*
 * Posted on the default EventBus by DayFragment when the user-info reply shows that the login is
 * no longer valid.
 */
package com.telribex.reginet.lingdaoli.event;

public class LoginExpiredEvent {
    public int i;
}
