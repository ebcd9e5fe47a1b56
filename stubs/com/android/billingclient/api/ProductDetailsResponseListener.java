// Stand-in for Google Play Billing's ProductDetailsResponseListener (the Play Store service can't run here).
package com.android.billingclient.api;

import java.util.List;

public interface ProductDetailsResponseListener
{
	void onProductDetailsResponse( BillingResult a_billingResult, List<ProductDetails> a_productDetails );
}
