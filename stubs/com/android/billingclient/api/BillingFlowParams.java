// Stand-in for Google Play Billing's BillingFlowParams (the Play Store service can't run here).
package com.android.billingclient.api;

import java.util.List;

public class BillingFlowParams
{
	public static final class ProductDetailsParams
	{
		public static final class Builder
		{
			private ProductDetails m_productDetails;

			public Builder setProductDetails( ProductDetails a_productDetails )
			{
				m_productDetails = a_productDetails;
				return this;
			}

			public ProductDetailsParams build()
			{
				return new ProductDetailsParams( m_productDetails );
			}
		}

		private final ProductDetails m_productDetails;

		private ProductDetailsParams( ProductDetails a_productDetails )
		{
			m_productDetails = a_productDetails;
		}

		public static Builder newBuilder()
		{
			return new Builder();
		}

		ProductDetails getProductDetails()
		{
			return m_productDetails;
		}
	}

	public static final class Builder
	{
		private List<ProductDetailsParams> m_productDetailsParamsList;

		public Builder setProductDetailsParamsList( List<ProductDetailsParams> a_list )
		{
			m_productDetailsParamsList = a_list;
			return this;
		}

		public BillingFlowParams build()
		{
			// Builds even from a null or empty list in this stub, where Play Billing's build()
			// throws IllegalArgumentException.
			return new BillingFlowParams( m_productDetailsParamsList );
		}
	}

	private final List<ProductDetailsParams> m_productDetailsParamsList;

	private BillingFlowParams( List<ProductDetailsParams> a_list )
	{
		m_productDetailsParamsList = a_list;
	}

	public static Builder newBuilder()
	{
		return new Builder();
	}

	List<ProductDetailsParams> getProductDetailsParamsList()
	{
		return m_productDetailsParamsList;
	}
}
