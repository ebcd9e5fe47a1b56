/*
 * Wraps a billing-library product so callers get its price, currency code, title and description
 * as strings. Each getter returns an empty string instead of failing when the wrapped product is
 * null. The two price getters also return an empty string when the product has no one-time
 * purchase offer.
 */
package com.calvotor.googleplugin.store;

import com.android.billingclient.api.ProductDetails;
import com.calvotor.sharedplugin.store.IProductDetails;

public class GoogleProductDetails implements IProductDetails {
    private static final String EMPTY = "";
    /**
     * May be null, because the billing service builds this wrapper for any requested id, even
     * before that id's details have arrived.
     */
    ProductDetails m_details;

    public GoogleProductDetails(ProductDetails skuDetails){
        m_details = skuDetails;
    }

    @Override
    public String getFormattedPrice() {

        if(m_details == null) {
            return EMPTY;
        }
        ProductDetails.OneTimePurchaseOfferDetails price = m_details.getOneTimePurchaseOfferDetails();
        if(price == null)
            return EMPTY;
        return price.getFormattedPrice();
    }

    @Override
    public String getPriceCurrencyCode() {

        if(m_details == null) {
            return EMPTY;
        }
        ProductDetails.OneTimePurchaseOfferDetails price = m_details.getOneTimePurchaseOfferDetails();
        if(price == null)
            return EMPTY;

        return price.getPriceCurrencyCode();
    }

    @Override
    public String getTitle() {
        if(m_details == null)
            return EMPTY;
        return m_details.getTitle();
    }

    @Override
    public String getDescription() {
        if(m_details == null)
            return EMPTY;
        return m_details.getDescription();
    }
}
