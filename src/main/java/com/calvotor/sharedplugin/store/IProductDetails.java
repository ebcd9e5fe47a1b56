/*
 * Read-only text of a store product's title, description and price.
 */
package com.calvotor.sharedplugin.store;

public interface IProductDetails
{
    String getTitle();
    String getDescription();
    String getPriceCurrencyCode();
    String getFormattedPrice();
}
