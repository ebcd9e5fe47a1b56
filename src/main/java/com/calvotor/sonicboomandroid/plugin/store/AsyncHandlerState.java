/*
 * Marks whether a product details query is in flight or idle.
 */
package com.calvotor.sonicboomandroid.plugin.store;

public enum AsyncHandlerState
{
    STATE_INACTIVE,
    STATE_BUSY,
}
