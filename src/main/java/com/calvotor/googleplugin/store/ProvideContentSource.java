package com.calvotor.googleplugin.store;

/**
 * Sent to Unity by ordinal, so reordering changes the received values.
 */
public enum ProvideContentSource {
    Purchase, // happens when the user makes a purchase from the store
    RestoredPurchase, // happens when a previous purchase is restored
    Reward // happens when content is granted as a reward
}
