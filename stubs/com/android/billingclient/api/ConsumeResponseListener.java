// Stand-in for Google Play Billing's ConsumeResponseListener (the Play Store service can't run here).
package com.android.billingclient.api;

public interface ConsumeResponseListener
{
	void onConsumeResponse( BillingResult a_billingResult, String a_purchaseToken );
}
