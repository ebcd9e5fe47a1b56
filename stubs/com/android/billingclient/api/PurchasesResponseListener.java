// Stand-in for Google Play Billing's PurchasesResponseListener (the Play Store service can't run here).
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesResponseListener
{
	void onQueryPurchasesResponse( BillingResult a_billingResult, List<Purchase> a_purchases );
}
