// Stand-in for Google Play Billing's ProductDetails (the Play Store service can't run here): one
// product of the stand-in client's catalogue, with its one-time purchase offer.
package com.android.billingclient.api;

public class ProductDetails
{
	public static final class OneTimePurchaseOfferDetails
	{
		private final String m_formattedPrice;
		private final String m_priceCurrencyCode;

		private OneTimePurchaseOfferDetails( String a_formattedPrice, String a_priceCurrencyCode )
		{
			m_formattedPrice = a_formattedPrice;
			m_priceCurrencyCode = a_priceCurrencyCode;
		}

		public String getFormattedPrice()
		{
			return m_formattedPrice;
		}

		public String getPriceCurrencyCode()
		{
			return m_priceCurrencyCode;
		}
	}

	private final String m_productId;
	private final String m_title;
	private final String m_description;
	private final OneTimePurchaseOfferDetails m_offer;

	ProductDetails( String a_productId, String a_title, String a_description, String a_formattedPrice, String a_currencyCode )
	{
		m_productId = a_productId;
		m_title = a_title;
		m_description = a_description;
		m_offer = new OneTimePurchaseOfferDetails( a_formattedPrice, a_currencyCode );
	}

	public String getProductId()
	{
		return m_productId;
	}

	public String getTitle()
	{
		return m_title;
	}

	public String getDescription()
	{
		return m_description;
	}

	public OneTimePurchaseOfferDetails getOneTimePurchaseOfferDetails()
	{
		// Never null here; Play Billing gives null for products without a one-time offer, such as
		// subscriptions.
		return m_offer;
	}
}
