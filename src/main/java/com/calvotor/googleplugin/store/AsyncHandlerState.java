/*
 * Two-state flag marking whether a product-details query is outstanding.
 */
package com.calvotor.googleplugin.store;

public enum AsyncHandlerState {
    STATE_INACTIVE,
    STATE_BUSY
}
