// Stand-in for Google Play Billing's client (the Play Store service can't run here). Products come
// from the catalogue file named by the system property "billing.catalogue" (default
// stubs/billing-catalogue.properties; each line "id = title | description | price | currency").
// A purchase answers USER_CANCELED unless a test's own call to setNextPurchasePaid() made the next
// one paid (that switch throws IllegalStateException for a caller whose class name does not end in
// "Test", so no start or calls file can reach it); purchases stay owned, in memory, until
// consumed. Answers reach the listeners on the main looper, as the Play client delivers them.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class BillingClient
{
	public static final class BillingResponseCode
	{
		public static final int SERVICE_TIMEOUT = -3;
		public static final int SERVICE_DISCONNECTED = -1;
		public static final int OK = 0;
		public static final int USER_CANCELED = 1;
		public static final int SERVICE_UNAVAILABLE = 2;
		public static final int BILLING_UNAVAILABLE = 3;
		public static final int DEVELOPER_ERROR = 5;
		public static final int ERROR = 6;
		public static final int ITEM_ALREADY_OWNED = 7;
		public static final int ITEM_NOT_OWNED = 8;
	}

	public static final class ProductType
	{
		public static final String INAPP = "inapp";
	}

	public static final class Builder
	{
		private final Context m_context;
		private PurchasesUpdatedListener m_listener;

		private Builder( Context a_context )
		{
			m_context = a_context;
		}

		public Builder setListener( PurchasesUpdatedListener a_listener )
		{
			m_listener = a_listener;
			return this;
		}

		public Builder enablePendingPurchases()
		{
			return this;
		}

		/**
		 * Builds without a listener here, where the Play library's build throws
		 * IllegalArgumentException.
		 */
		public BillingClient build()
		{
			return new BillingClient( m_context, m_listener );
		}
	}

	private static boolean s_nextPurchasePaid;
	/** Owned, unconsumed purchases by token: the store's memory, kept across clients. */
	private static final Map<String, Purchase> s_owned = new LinkedHashMap<>();
	private static int s_orders;

	private final Handler m_handler = new Handler( Looper.getMainLooper() );
	private final String m_packageName;
	private final PurchasesUpdatedListener m_listener;
	private boolean m_ready;

	private BillingClient( Context a_context, PurchasesUpdatedListener a_listener )
	{
		m_packageName = a_context.getPackageName();
		m_listener = a_listener;
	}

	public static Builder newBuilder( Context a_context )
	{
		return new Builder( a_context );
	}

	/** For tests only: the next launched purchase is paid instead of cancelled. Any other caller is refused. */
	public static void setNextPurchasePaid()
	{
		Class<?> caller = StackWalker.getInstance( StackWalker.Option.RETAIN_CLASS_REFERENCE ).getCallerClass();
		if( !caller.getName().endsWith( "Test" ) )
		{
			throw new IllegalStateException( "Only a test may make a purchase paid, not " + caller.getName() );
		}
		s_nextPurchasePaid = true;
	}

	public void startConnection( BillingClientStateListener a_listener )
	{
		// Connects at once and always answers OK; unlike the Play client, this class never calls
		// onBillingServiceDisconnected.
		m_ready = true;
		m_handler.post( () -> a_listener.onBillingSetupFinished( new BillingResult( BillingResponseCode.OK, "" ) ) );
	}

	public void endConnection()
	{
		m_ready = false;
	}

	public boolean isReady()
	{
		return m_ready;
	}

	public void queryProductDetailsAsync( QueryProductDetailsParams a_params, ProductDetailsResponseListener a_listener )
	{
		List<ProductDetails> l_details = new ArrayList<>();
		if( m_ready )
		{
			Properties l_catalogue = ReadCatalogue();
			for( QueryProductDetailsParams.Product l_product : a_params.getProductList() )
			{
				String l_line = l_catalogue.getProperty( l_product.getProductId() );
				if( l_line != null )
				{
					String[] l_fields = l_line.split( "\\|", -1 );
					l_details.add( new ProductDetails( l_product.getProductId(), l_fields[0].trim(), l_fields[1].trim(), l_fields[2].trim(), l_fields[3].trim() ) );
				}
			}
		}
		BillingResult l_result = Result();
		m_handler.post( () -> a_listener.onProductDetailsResponse( l_result, l_details ) );
	}

	public BillingResult launchBillingFlow( Activity a_activity, BillingFlowParams a_params )
	{
		if( !m_ready )
			return Result();
		// The activity is ignored and no purchase screen appears, and only the first product in
		// the params is bought.
		String l_productId = a_params.getProductDetailsParamsList().get( 0 ).getProductDetails().getProductId();
		boolean l_paid = s_nextPurchasePaid;
		s_nextPurchasePaid = false;
		for( Purchase l_owned : s_owned.values() )
		{
			if( l_owned.getProducts().contains( l_productId ) )
			{
				Deliver( BillingResponseCode.ITEM_ALREADY_OWNED, null );
				return Result();
			}
		}
		if( !l_paid )
		{
			Deliver( BillingResponseCode.USER_CANCELED, null );
			return Result();
		}
		s_orders++;
		Purchase l_purchase = MakePurchase( l_productId, "order." + s_orders, m_packageName + ".token." + s_orders, System.currentTimeMillis(), false );
		s_owned.put( l_purchase.getPurchaseToken(), l_purchase );
		Deliver( BillingResponseCode.OK, List.of( l_purchase ) );
		return Result();
	}

	public void acknowledgePurchase( AcknowledgePurchaseParams a_params, AcknowledgePurchaseResponseListener a_listener )
	{
		Purchase l_purchase = m_ready ? s_owned.get( a_params.getPurchaseToken() ) : null;
		if( l_purchase != null )
		{
			s_owned.put( l_purchase.getPurchaseToken(), MakePurchase( l_purchase.getProducts().get( 0 ), l_purchase.getOrderId(),
					l_purchase.getPurchaseToken(), l_purchase.getPurchaseTime(), true ) );
		}
		BillingResult l_result = OwnedResult( l_purchase );
		m_handler.post( () -> a_listener.onAcknowledgePurchaseResponse( l_result ) );
	}

	public void consumeAsync( ConsumeParams a_params, ConsumeResponseListener a_listener )
	{
		String l_token = a_params.getPurchaseToken();
		BillingResult l_result = OwnedResult( m_ready ? s_owned.remove( l_token ) : null );
		m_handler.post( () -> a_listener.onConsumeResponse( l_result, l_token ) );
	}

	public void queryPurchasesAsync( QueryPurchasesParams a_params, PurchasesResponseListener a_listener )
	{
		// The query params are ignored: every owned purchase is listed, while the Play client
		// lists only the requested product type.
		List<Purchase> l_purchases = m_ready ? new ArrayList<>( s_owned.values() ) : new ArrayList<>();
		BillingResult l_result = Result();
		m_handler.post( () -> a_listener.onQueryPurchasesResponse( l_result, l_purchases ) );
	}

	private BillingResult Result()
	{
		return m_ready ? new BillingResult( BillingResponseCode.OK, "" ) : new BillingResult( BillingResponseCode.SERVICE_DISCONNECTED, "Not connected." );
	}

	private BillingResult OwnedResult( Purchase a_purchase )
	{
		if( !m_ready || a_purchase != null )
			return Result();
		return new BillingResult( BillingResponseCode.ITEM_NOT_OWNED, "Not owned." );
	}

	private void Deliver( int a_responseCode, List<Purchase> a_purchases )
	{
		m_handler.post( () -> m_listener.onPurchasesUpdated( new BillingResult( a_responseCode, "" ), a_purchases ) );
	}

	private Purchase MakePurchase( String a_productId, String a_orderId, String a_token, long a_time, boolean a_acknowledged )
	{
		try
		{
			JSONObject l_json = new JSONObject().put( "orderId", a_orderId ).put( "packageName", m_packageName )
					.put( "productId", a_productId ).put( "purchaseTime", a_time ).put( "purchaseToken", a_token )
					.put( "acknowledged", a_acknowledged );
			// The signature is empty, whereas purchases from Google Play carry a signature.
			return new Purchase( l_json.toString(), "" );
		}
		catch( JSONException e )
		{
			throw new IllegalArgumentException( e );
		}
	}

	private static Properties ReadCatalogue()
	{
		Properties l_catalogue = new Properties();
		try( Reader l_reader = new FileReader( System.getProperty( "billing.catalogue", "stubs/billing-catalogue.properties" ) ) )
		{
			l_catalogue.load( l_reader );
		}
		catch( IOException e )
		{
			throw new UncheckedIOException( e );
		}
		return l_catalogue;
	}
}
