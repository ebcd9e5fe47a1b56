/*
 * Why content is granted; the ordinal goes into the Unity message.
 */
package com.calvotor.sonicboomandroid.plugin.store;

public enum ProvideContentSource{

    Purchase,
    RestoredPurchase,
    Reward,
}
