/*
 * Declares a single string constant for a permission under this app's package, reachable as
 * Manifest.permission.JPUSH_MESSAGE.
 */
package com.telribex.reginet.lingdaoli;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE = "com.telribex.reginet.lingdaoli.permission.JPUSH_MESSAGE";
    }
}
