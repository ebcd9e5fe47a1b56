/*
 * Purchase and acknowledgement states that a SKU can be in.
 */
package com.calvotor.sonicboomandroid.plugin.store;

/**
 * The state of a SKU.
 */
public enum SkuState
{
    SKU_STATE_PURCHASED_AND_ACKNOWLEDGED,
    SKU_STATE_UNPURCHASED,
    SKU_STATE_PENDING,
    SKU_STATE_PURCHASED
}
