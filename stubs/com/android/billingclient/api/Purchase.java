// Stand-in for Google Play Billing's Purchase (the Play Store service can't run here): a paid
// purchase, read from its JSON; two purchases are equal when their JSON is.
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

public class Purchase
{
	public static final class PurchaseState
	{
		public static final int PURCHASED = 1;
	}

	private final String m_originalJson;
	private final String m_signature;
	private final JSONObject m_json;

	public Purchase( String a_jsonPurchaseInfo, String a_signature ) throws JSONException
	{
		m_originalJson = a_jsonPurchaseInfo;
		m_signature = a_signature;
		m_json = new JSONObject( a_jsonPurchaseInfo );
	}

	public List<String> getProducts()
	{
		return List.of( m_json.optString( "productId" ) );
	}

	public int getPurchaseState()
	{
		// Always PURCHASED here, whatever the JSON holds; Play Billing reads the state from the
		// purchase JSON and can report PENDING.
		return PurchaseState.PURCHASED;
	}

	public boolean isAcknowledged()
	{
		return m_json.optBoolean( "acknowledged" );
	}

	public String getPurchaseToken()
	{
		return m_json.optString( "purchaseToken" );
	}

	public String getOrderId()
	{
		return m_json.optString( "orderId" );
	}

	public long getPurchaseTime()
	{
		return m_json.optLong( "purchaseTime" );
	}

	public String getSignature()
	{
		return m_signature;
	}

	public String getOriginalJson()
	{
		return m_originalJson;
	}

	@Override
	public boolean equals( Object a_other )
	{
		return a_other instanceof Purchase && m_originalJson.equals( ( (Purchase) a_other ).m_originalJson );
	}

	@Override
	public int hashCode()
	{
		return m_originalJson.hashCode();
	}
}
