// Stand-in for Google Play Billing's AcknowledgePurchaseResponseListener (the Play Store service can't run here).
package com.android.billingclient.api;

public interface AcknowledgePurchaseResponseListener
{
	void onAcknowledgePurchaseResponse( BillingResult a_billingResult );
}
