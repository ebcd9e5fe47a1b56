/*
 * Contract for a store billing backend: initialised with an Activity, polled with update(),
 * queried for product state and details, asked to purchase, reward or restore, then resumed or
 * shut down.
 */
package com.calvotor.sharedplugin.store;

import android.app.Activity;

public interface IBillingInterface
{
    void        initialise(Activity activity);

    void        update();

    ProductStateCode    requestProductInfo(String productID);
    IProductDetails     getProductDetails(String productID);
    void                resetProductInfo();

    void        requestPurchase(String productID, int quantity, String data);
    void        provideContentReward(String productID, int quantity);

    void        restorePurchases();

    void        resume();
    void        shutDown();
}
