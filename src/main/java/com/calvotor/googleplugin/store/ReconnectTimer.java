/*
 * Millisecond timings; the first two bound the billing reconnect delay, from one second up to
 * fifteen minutes.
 */
package com.calvotor.googleplugin.store;

public class ReconnectTimer {
    public static final long StartTimeMs                = 1000;
    public static final long MaxTimeMs                  = 900000;
    public static final long SkuDetailsReQueryTimeMs    = 4 * 60 * 60 * 1000;
}
