// Stand-in for Google Play Billing's PurchasesUpdatedListener (the Play Store service can't run here).
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener
{
	void onPurchasesUpdated( BillingResult a_billingResult, List<Purchase> a_purchases );
}
