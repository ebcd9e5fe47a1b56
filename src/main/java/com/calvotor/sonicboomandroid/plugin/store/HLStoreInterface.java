/*
 * Static bridge that passes Unity-named store calls to one shared billing service.
 * initialiseBilling must run first, because every other method except the direct-payment stub uses
 * s_billingService. Product info takes two steps. Unity_GetProductInfo returns the request state
 * and caches that product's details. The price, currency, name and description getters read only
 * that cached entry and return an empty string when it is null.
 */
package com.calvotor.sonicboomandroid.plugin.store;

import android.app.Activity;

import com.calvotor.googleplugin.store.HLBillingService;
import com.calvotor.sharedplugin.store.IProductDetails;
import com.calvotor.sharedplugin.store.ProductStateCode;

import hardlight.hlcore.HLOutput;

public class HLStoreInterface
{
    private static final String TAG_STORE = "HL_STORE";

    /**
     * Null until initialiseBilling creates it.
     */
    private static HLBillingService s_billingService;

    /**
     * Replaced on each Unity_GetProductInfo call, so only one product's details are held at a
     * time.
     */
    private static IProductDetails s_lastProductQuery;

    /*
     * Standard support
     */
    public static void Unity_Start()
    {
        HLOutput.Log(TAG_STORE, "HLStoreInterface Start");

        // Polls the service once at start, as Unity_Update does on each call.
        s_billingService.update();
    }

    public static void Unity_Update()
    {
        //Tell the billing service to update its state
        s_billingService.update();
    }

    /*
     * Product info
     */
    public static int Unity_GetProductInfo(String productID)
    {
        HLOutput.Log(TAG_STORE, "GetProductInfo(" + productID + ")");

        ProductStateCode productState = s_billingService.requestProductInfo(productID);

        //flag this as last acquired product query
        //todo - support multiple
        s_lastProductQuery = s_billingService.getProductDetails(productID);

        // For example, Done returns 2 and DoneRefreshing returns 5, following declaration order in
        // ProductStateCode.
        return productState.ordinal();
    }
    public static String Unity_GetProductInfoPrice()
    {
        HLOutput.Log(TAG_STORE, "GetProductInfoPrice()");

        if (s_lastProductQuery == null)
        {
            return "";
        }

        return s_lastProductQuery.getFormattedPrice();
    }
    public static String Unity_GetProductInfoCurrencyCode()
    {
        HLOutput.Log(TAG_STORE, "GetProductInfoCurrencyCode()");

        if (s_lastProductQuery == null)
        {
            return "";
        }

        return s_lastProductQuery.getPriceCurrencyCode();
    }
    public static String Unity_GetProductInfoName()
    {
        HLOutput.Log(TAG_STORE, "GetProductInfoName()");

        if (s_lastProductQuery == null)
        {
            return "";
        }

        return s_lastProductQuery.getTitle();
    }
    public static String Unity_GetProductInfoDesc()
    {
        HLOutput.Log(TAG_STORE, "GetProductInfoDesc()");

        if (s_lastProductQuery == null)
        {
            return "";
        }

        return s_lastProductQuery.getDescription();
    }
    public static void Unity_StoreReset()
    {
        HLOutput.Log(TAG_STORE, "StoreReset()");
        // Only the service's data is reset; s_lastProductQuery is kept, so the getters still
        // return the last cached details.
        s_billingService.resetProductInfo();
    }

    /*
     * Purchase attempt
     */

    public static void Unity_RequestPurchase(String productID, int quantity, String data)
    {
        HLOutput.Log(TAG_STORE, "RequestPayment(" + productID + ", " + quantity + ")");

        // The data argument is passed on but left out of the log line.
        s_billingService.requestPurchase(productID, quantity, data);
    }

    public static void Unity_RestorePurchases()
    {
        s_billingService.restorePurchases();
    }

    /*
     * Direct payment support
     */
    public static void Unity_DirectPaymentResult(String p_param, boolean result)
    {
        // Logged at error level only; nothing is sent to the billing service.
        HLOutput.LogError(TAG_STORE, "DirectPaymentResult(" + p_param + ", " + result + ")");
    }

    /*
     * Product reward support
     */
    public static void Unity_ProvideReward(String productID, int quantity)
    {
        s_billingService.provideContentReward(productID, quantity);
    }

    /*
     * Activity related
     */
    public static void initialiseBilling(Activity activity)
    {
        // Each call creates a new service and replaces any earlier one.
        s_billingService = new HLBillingService();
        s_billingService.initialise(activity);
    }

    public static void Resume()
    {
        // Lifecycle events go straight to the service and need initialiseBilling to have run.
        s_billingService.resume();
    }

    public static void ShutDown()
    {
        s_billingService.shutDown();
    }
}
