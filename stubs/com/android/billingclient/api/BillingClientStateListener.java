// Stand-in for Google Play Billing's BillingClientStateListener (the Play Store service can't run here).
package com.android.billingclient.api;

public interface BillingClientStateListener
{
	void onBillingSetupFinished( BillingResult a_billingResult );
	void onBillingServiceDisconnected();
}
