/*
 * Millisecond timing constants; reconnect waits start at StartTimeMs and double up to MaxTimeMs.
 */
package com.calvotor.sonicboomandroid.plugin.store;

/**
 * Values are in milliseconds.
 */
public class ReconnectTimer
{
    // The start time used in the exponential function.
    public static final long StartTimeMs = 1000;

    public static final long MaxTimeMs = 900000;

    // Time used to re-query Google Play for sku details whilst the game is open.
    public static final long SkuDetailsReQueryTimeMs = 4 * 60 * 60 * 1000; // 4 hours.

}
