// Stand-in for Google Play Billing's QueryProductDetailsParams (the Play Store service can't run
// here).
package com.android.billingclient.api;

import java.util.List;

public class QueryProductDetailsParams
{
	public static final class Product
	{
		public static final class Builder
		{
			private String m_productId;

			public Builder setProductId( String a_productId )
			{
				m_productId = a_productId;
				return this;
			}

			public Builder setProductType( String a_productType )
			{
				// The type is dropped here; Play Billing keeps it, and its build() throws without
				// one.
				return this;
			}

			public Product build()
			{
				return new Product( m_productId );
			}
		}

		private final String m_productId;

		private Product( String a_productId )
		{
			m_productId = a_productId;
		}

		public static Builder newBuilder()
		{
			return new Builder();
		}

		String getProductId()
		{
			return m_productId;
		}
	}

	public static final class Builder
	{
		private List<Product> m_productList;

		public Builder setProductList( List<Product> a_productList )
		{
			m_productList = a_productList;
			return this;
		}

		public QueryProductDetailsParams build()
		{
			return new QueryProductDetailsParams( m_productList );
		}
	}

	private final List<Product> m_productList;

	private QueryProductDetailsParams( List<Product> a_productList )
	{
		m_productList = a_productList;
	}

	public static Builder newBuilder()
	{
		return new Builder();
	}

	List<Product> getProductList()
	{
		return m_productList;
	}
}
