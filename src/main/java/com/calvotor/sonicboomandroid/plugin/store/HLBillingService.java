/*
 * Connects the game to Google Play Billing and reports results to Unity as newline-separated
 * UnitySendMessage strings. Initialise builds the client with this object as the listener for
 * every callback, and failed or dropped connections are retried with a doubling delay. Products
 * are registered through RequestProductInfo and flagged with RequestInventorySync; a later Update
 * runs ReSyncInventory, whose query answer lands in onProductDetailsResponse and fills
 * m_productList. Purchases flow from onPurchasesUpdated or onQueryPurchasesResponse into
 * ProcessPurchases, then acknowledgement, consumePurchase and finally ProvideContent. Initialise
 * must run before RequestPurchase, RestorePurchases or Resume, since those use m_billingClient
 * directly.
 */
package com.calvotor.sonicboomandroid.plugin.store;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.calvotor.sonicboomandroid.plugin.ActivityGame;
import com.calvotor.sonicboomandroid.plugin.HLUtils;
import com.calvotor.sonicboomandroid.plugin.extensions.MapExtensions;
import com.calvotor.sharedplugin.playutils.Base64;
import com.unity3d.player.UnityPlayer;

import hardlight.hlcore.CoreUtilities.StringPair;
import hardlight.hlcore.HLOutput;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class HLBillingService
        implements
        PurchasesUpdatedListener,
        ProductDetailsResponseListener,
        BillingClientStateListener,
        PurchasesResponseListener
{
    /**
     * Caps the multiplier in ProcessPurchases; because the delay is the multiplier squared in
     * seconds, retries never wait longer than 36 seconds.
     */
    private static final int RecheckPurchasesBackoffMax = 6;

    // Reference to the billing client responsible for all Google Play requests for in-app billing.
    private BillingClient m_billingClient;

    // The current asynchronous handler state.
    private AsyncHandlerState m_aSyncHandlerState = AsyncHandlerState.STATE_INACTIVE;

    // Keep track of whether we should be able to communicate with Google Play.
    private boolean m_initialised = false;

    // Whether any products have become out of sync and we need to refresh them all.
    private boolean m_requireInventorySync = false;

    // This value increases with each purchase request and is used as a lookup ID. Purchases will often complete at different times. Therefore, a collection is used to handle concurrent requests.
    private int m_currentRequestId = 0;

    // This value slowly increases as connection is not possible. Used to reconnect to the billing service with growing intervals.
    private long m_reconnectMilliseconds = ReconnectTimer.StartTimeMs;

    // This value increases each time when the processing of submitting purchases to Google Play did not execute properly. It is used to grow the delay for the next check.
    private int m_recheckPurchasesBackoff = 1;

    // Keep a record of purchase elements that are in the process of being consumed. We require this so that we do not attempt to consume the same purchase twice.
    private final Set<Purchase> m_purchaseConsumptionInProcess = new HashSet<>();

    // Holds all the matched product Ids and their corresponding product details.
    private final Map<String, ProductDetails> m_productList = new HashMap<>(64);

    // Holds the state of all the newProductDetailsRequested SKUs.
    private final Map<String, ProductStateCode> m_productCodeList = new HashMap<>(64);

    // Keep track of pairs of requests Ids and Purchase Ids (SKUs).
    private final ConcurrentHashMap<Integer, StringPair> m_purchaseRequestRecords = new ConcurrentHashMap<>();

    /**
     * Name of the Unity GameObject that every UnitySendMessage call in this class targets, so it
     * must match an object in the running scene.
     */
    private static final String PluginName = "Plugin Controller";

    /**
     * Bound to the main looper, so every delayed retry posted here (consume, acknowledge backoff,
     * reconnect) runs on the main thread; it is static and shared by all instances.
     */
    private static final Handler Handler = new Handler(Looper.getMainLooper());

    /**
     * Consumes one purchase and, on success, grants each product in it through ProvideContent. On
     * failure it reposts itself every 5 seconds with no retry count, so a purchase that keeps
     * failing is retried for as long as the process lives.
     */
    private void consumePurchase(Purchase item) {

        // Guards against a second consume of the same purchase while the first round trip is still
        // pending; membership relies on Purchase equality.
        if (m_purchaseConsumptionInProcess.contains(item))
        {
            for (String prodId : item.getProducts())
            {
               HLOutput.LogWarning("HL_BILLING", "Purchase is already being consumed. product=" + prodId);
            }
            return;
        }

        // Added before the async call, so any call made during the round trip is rejected by the
        // check above.
        m_purchaseConsumptionInProcess.add(item);

        // Consume using the purchase token of the transaction.
        String purchaseToken = item.getPurchaseToken();

        ConsumeParams consumeParams = ConsumeParams.newBuilder().setPurchaseToken(purchaseToken).build();

        m_billingClient.consumeAsync(consumeParams,
                (result, s) ->
                {
                    // Removed first in the callback, on success or failure, so the 5 second retry
                    // below is not blocked by its own guard.
                    m_purchaseConsumptionInProcess.remove(item);

                    int responseCode = result.getResponseCode();
                    String debugMessage = result.getDebugMessage();

                    if (responseCode == BillingClient.BillingResponseCode.OK)
                    {
                        for (String productId : item.getProducts()){
                            // Grant the user their new item.
                            long transactionDate = item.getPurchaseTime();
                            String signature = item.getSignature();
                            String hash = item.getOrderId();
                            // The receipt is the purchase's original JSON, turned into bytes with
                            // the platform default charset and then Base64 encoded.
                            String receipt = Base64.encode(item.getOriginalJson().getBytes());

                            StringPair sPair = new StringPair(productId, "");
                            // The lookup key is m_currentRequestId, the id of the latest
                            // RequestPurchase call, not an id stored with this purchase. When no
                            // record is there, the fallback pair gives an empty payload.
                            sPair =  MapExtensions.getOrDefault(m_purchaseRequestRecords, m_currentRequestId, sPair);
                            String devPayload = sPair.getValue();

                            // Quantity is always 1 per product and the source is always Purchase,
                            // including for purchases that reach here from a purchases query.
                            ProvideContent(productId, 1, ProvideContentSource.Purchase, signature, hash, devPayload, transactionDate, receipt);
                        }
                    }
                    else
                    {
                        // Do not remove the SKU from the list, we will retry the request.
                        // Run the consume function again after 5 seconds.
                        HLOutput.LogWarning("Unable to consume purchase. Response code=" + responseCode + ". Message=" + debugMessage);
                        // Retries the whole consume on the main thread after 5000 ms.
                        Handler.postDelayed(() -> consumePurchase(item), 5000);
                    }
                });
    }

    /**
     * Reports a failed payment to Unity as "productId\nordinal". For example, a user cancel sends
     * PaymentCancelled, ordinal 2, giving "sku\n2". The product id comes from the record of the
     * latest request id.
     */
    private void HandleFailedPayment(PaymentErrorCode errorCode) {

        // Grab the Product ID from the purchase in-flight information.
        StringPair sPair = m_purchaseRequestRecords.get(m_currentRequestId);

        // Without a record, for example when no purchase was ever requested, nothing is sent to
        // Unity and the failure is only logged.
        if (sPair == null) {
            HLOutput.LogWarning("HL_BILLING", "Failed to retrieve the product pair from the purchase records" +
                    " using the current request ID.");
            return;
        }

        UnityPlayer.UnitySendMessage(PluginName,
                "StoreTransactionFailed",
                sPair.getKey() + "\n" + errorCode.ordinal());
    }

    /**
     * isReady is true only after setup has finished and the connection is up; the null check
     * covers calls made before Initialise.
     */
    private boolean IsBillingClientConnected()
    {
        return (m_billingClient != null) && (m_billingClient.isReady());
    }

    /**
     * Launches the Play purchase UI for one product and returns the immediate response code. OK
     * only means the UI was launched; the actual outcome arrives later in onPurchasesUpdated.
     */
    private int LaunchPurchaseFlow(ProductDetails productDetails) {

        List<BillingFlowParams.ProductDetailsParams> productDetailsParamsList = Collections.singletonList(
                BillingFlowParams.ProductDetailsParams.newBuilder()
                        // retrieve the productDetails object by calling queryProductDetailsAsync()
                        .setProductDetails(productDetails)
                        .build()
        );

        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(productDetailsParamsList)
                .build();

        // Get the Activity and launch the purchase flow
        Activity tempActivity = ActivityGame.GetActivity();

        // launchBillingFlow needs the foreground Activity, which is taken from ActivityGame at
        // call time.
        BillingResult purchaseResult = m_billingClient.launchBillingFlow(tempActivity, billingFlowParams);
        int responseCode = purchaseResult.getResponseCode();
        String debugMessage = purchaseResult.getDebugMessage();

        if(responseCode == BillingClient.BillingResponseCode.OK)
        {
            HLOutput.Log("HL_BILLING", "Billing flow launched successfully with response code OK");
        }
        else
        {
            HLOutput.LogWarning("HL_BILLING","Unable to launch purchase flow. Response code=" + responseCode + ". Message=" + debugMessage);
        }
        return responseCode;
    }

    /**
     * Acknowledges each purchased item if needed and then consumes it. Items whose acknowledgement
     * fails are collected and this method is re-run for just those items after a growing delay.
     */
    private void ProcessPurchases(List<Purchase> purchases)
    {
        // An empty or null list returns at once, so no backoff is scheduled for it.
        if (purchases == null || purchases.isEmpty())
        {
            HLOutput.Log("HL_BILLING", "[processPurchases] Process purchases is called on an empty or null list.");
            return;
        }

        // Filled from inside the acknowledgePurchase callback, so it only receives items once
        // their acknowledgement result has arrived.
        List<Purchase> errorList = new ArrayList<>();

        Iterator<Purchase> it = purchases.iterator();
        while (it.hasNext())
        {
            // Items in any state other than PURCHASED, such as pending, are skipped and get no
            // acknowledgement, consumption or retry here.
            Purchase item = it.next();

            // Only purchases in the purchased state can be processed.
            if (item.getPurchaseState() != Purchase.PurchaseState.PURCHASED)
            {
                continue;
            }

            // Now check to see if this is purchase has been acknowledged.
            if (!item.isAcknowledged()) {

                // This one has not been acknowledged, so do this now.
                AcknowledgePurchaseParams acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
                        .setPurchaseToken(item.getPurchaseToken())
                        .build();

                // Consumption only starts once the acknowledgement succeeds; a failed
                // acknowledgement sends the item to errorList instead of consuming it.
                m_billingClient.acknowledgePurchase(
                        acknowledgePurchaseParams,
                        billingResult ->
                        {
                            int responseCode = billingResult.getResponseCode();

                            if (responseCode == BillingClient.BillingResponseCode.OK)
                            {
                                consumePurchase(item);
                            }
                            else
                            {
                                errorList.add(item);

                                for (String prodId : item.getProducts()){
                                    HLOutput.LogWarning("HL_BILLING", "Acknowledging purchase ["+
                                            prodId + "] has failed. Response code=" + responseCode + ". " +
                                            "Message=" + billingResult.getDebugMessage());
                                }
                            }
                        });
            }
            else
            {
                HLOutput.Log("HL_BILLING", "The purchase is already acknowledged. Granting the user their content.");
                // Grant entitlement to the user.
                consumePurchase(item);
            }

            // The backoff decision is made while handling the last element of the list.
            if (!it.hasNext())
            {
                if (errorList.isEmpty())
                {
                    m_recheckPurchasesBackoff = 1;
                }
                else
                {
                    // Delay in ms is the multiplier squared times 1000: multiplier 1 waits 1000
                    // ms, 2 waits 4000, 3 waits 9000, and the cap of 6 waits 36000.
                    final int delayTime = m_recheckPurchasesBackoff * m_recheckPurchasesBackoff * 1000;
                    // The multiplier is raised after the delay is computed, so each retry uses the
                    // value from before the increment; a clean pass resets it to 1.
                    m_recheckPurchasesBackoff = Math.min(m_recheckPurchasesBackoff + 1, RecheckPurchasesBackoffMax);
                    // Only the failed subset is reprocessed; if that pass finds no failures, the
                    // multiplier returns to 1.
                    Handler.postDelayed(() -> ProcessPurchases(errorList), delayTime);
                }

            }
        }
    }

    /**
     * A call to Unity is performed here.
     * @param productId The produce id of the product purchase/restored.
     * @param quantity The quantity of the product purchase/restored.
     * @param source Tells the source of the content.
     * @param signature The signature of the transaction.
     * @param orderId The unique order identifier for the transaction.
     * @param devPayload Arbitrary data that is returned with the purchase data.
     * @param transactionDate Tells the time of the transaction.
     * @param receiptBase64 The Base64 encoded JSON transaction receipt.
     */
    private void ProvideContent(String productId, int quantity, ProvideContentSource source, String signature,
                               String orderId, String devPayload, long transactionDate, String receiptBase64)
    {

        // Content is only sent when details for the product are stored. A product that was never
        // registered, or whose details have not arrived yet, is dropped with an error log and
        // Unity hears nothing.
        ProductDetails productDetails = GetProductDetails(productId);
        if (productDetails == null)
        {
            HLOutput.LogError("HL_BILLING", "Unable to retrieve product details from the product list.");
            return;
        }

        // Products without one-time offer details send empty price and currency fields rather than
        // being skipped.
        ProductDetails.OneTimePurchaseOfferDetails offerDetails = productDetails.getOneTimePurchaseOfferDetails();

        String localisedPrice = "";
        String currencyCode = "";
        if(offerDetails != null){
            localisedPrice = offerDetails.getFormattedPrice();
            currencyCode = offerDetails.getPriceCurrencyCode();
        }

        // Ten fields in a fixed order form the contract with the Unity side, and fields are not
        // escaped, so a newline inside any value would shift the ones after it. For example, a
        // reward sends "sku\n3\n2\n\n\n\nprice\ncurrency\n0\n", where 2 is the Reward ordinal.
        String message =
                productId + "\n" +
                        quantity + "\n" +
                        source.ordinal() + "\n" +
                        devPayload + "\n" +
                        orderId + "\n" +
                        receiptBase64 + "\n" +
                        localisedPrice + "\n" +
                        currencyCode + "\n" +
                        transactionDate + "\n" +
                        signature;

        HLOutput.Log("HL_BILLING", "ProvideContent - " + productId);
        UnityPlayer.UnitySendMessage(PluginName, "ProvideContent", message);
    }

    /**
     * No call to Unity is performed here.
     */
    synchronized private void ReSyncInventory()
    {
        // Only one product details query may be in flight; onProductDetailsResponse, or the catch
        // block below, sets the state back to inactive.
        if (m_aSyncHandlerState != AsyncHandlerState.STATE_INACTIVE)
        {
            // We've previously run, wait until it is finished.
            return;
        }

        // Enumerate all SKUs needing to be re-fetched.
        List<String> skusNeedingRefresh = new ArrayList<>(64);
        // Moves every entry still in None to Fetching and collects its id. Entries already
        // Fetching or Done are left alone.
        for(Iterator<Map.Entry<String, ProductStateCode>> it = m_productCodeList.entrySet().iterator(); it.hasNext();)
        {
            Map.Entry<String, ProductStateCode> entry = it.next();
            if (entry.getValue() == ProductStateCode.None)
            {
                entry.setValue(ProductStateCode.Fetching);
                skusNeedingRefresh.add(entry.getKey());
            }

            // The sync flag is cleared on the last entry whether or not anything needed a refresh.
            // With an empty map the loop body never runs, so the flag stays set and Update keeps
            // calling here.
            if (!it.hasNext()) {
                m_requireInventorySync = false;
            }
        }

        // If we have 1 (or more) SKU(s) then process an async refresh.
        if (!skusNeedingRefresh.isEmpty())
        {
            HLOutput.Log("HL_BILLING", "Queued up " + skusNeedingRefresh.size() + " entries.");

            // Set the async handler state.
            m_aSyncHandlerState = AsyncHandlerState.STATE_BUSY;

            // The query lists every key in m_productList, not only the ids collected above.
            // RequestProductInfo always adds the same key to both maps, so this covers every
            // registered product.
            List<QueryProductDetailsParams.Product> productList = new ArrayList<>(m_productList.size());
            for (String key : m_productList.keySet())
            {
                productList.add(QueryProductDetailsParams.Product.newBuilder()
                        .setProductId(key)
                        .setProductType(BillingClient.ProductType.INAPP)
                        .build());
            }

            productList = Collections.unmodifiableList(productList);

            try
            {
                QueryProductDetailsParams queryProductDetailsParams =
                        QueryProductDetailsParams.newBuilder()
                                .setProductList(productList)
                                .build();

                // The answer is delivered to onProductDetailsResponse on this same object.
                m_billingClient.queryProductDetailsAsync(queryProductDetailsParams, this);
            }
            catch (IllegalStateException e)
            {
                for (String sku : skusNeedingRefresh)
                {
                    HLOutput.Log("HL_BILLING", "Error starting ASync Store update of product id " + sku + " - " + e.getMessage());
                    // Failed entries return to None so a later sync picks them up again, but the
                    // sync flag was already cleared above, so that needs another
                    // RequestInventorySync.
                    m_productCodeList.put(sku, ProductStateCode.None);
                }

                // Clears the busy state so the next sync is not blocked forever.
                m_aSyncHandlerState = AsyncHandlerState.STATE_INACTIVE;
            }
        }
    }

    /**
     * Schedules another connection attempt, then doubles the wait for the attempt after it.
     * Starting at 1000 ms the waits go 1000, 2000, 4000 and so on up to 512000 ms, after which
     * they stay at the 900000 ms cap until setup succeeds.
     */
    private void RetryBillingServiceConnection()
    {
        // The delay used here is the value before doubling, so the first retry waits 1000 ms.
        Handler.postDelayed(() -> m_billingClient.startConnection(HLBillingService.this), m_reconnectMilliseconds);

        // Increment the wait time in case the service is not available.
        m_reconnectMilliseconds = Math.min(m_reconnectMilliseconds * 2, ReconnectTimer.MaxTimeMs);
    }

    /**
     * Returns null both for unknown ids and for ids registered by RequestProductInfo whose details
     * have not been fetched yet, because registration stores a null placeholder.
     */
    public ProductDetails GetProductDetails(String productId)
    {
        return m_productList.get(productId);
    }

    /**
     * Idempotent: a second call returns early. The flag is set right after starting the connection
     * without waiting for setup, so readiness is checked separately through
     * IsBillingClientConnected.
     */
    public void Initialise(Context context)
    {
        if (m_initialised)
        {
            return;
        }

        m_billingClient = BillingClient.newBuilder(context)
                .setListener(this)
                .enablePendingPurchases()
                .build();

        // Setup results and disconnects come back to onBillingSetupFinished and
        // onBillingServiceDisconnected on this object.
        m_billingClient.startConnection(this);

        m_initialised = true;
    }

    /**
     * Grant the user reward content.
     * @param productId The product ID of the product purchase/restored.
     * @param quantity The quantity of the product purchase/restored.
     */
    protected void ProvideContentReward(String productId, int quantity)
    {
        // Uses empty strings and a zero date for the transaction fields. The product still needs
        // stored details, otherwise ProvideContent drops the reward.
        ProvideContent(productId, quantity, ProvideContentSource.Reward, "", "", "", 0L, "");
    }

    /**
     * Flags the inventory so that the next Update runs an ASync sync.
     * No call to Unity is performed here.
     */
    protected void RequestInventorySync()
    {
        // Only sets the flag; the query itself runs on the next Update once the client is
        // connected and idle.
        if (m_requireInventorySync)
            return;

        m_requireInventorySync = true;
    }

    /**
     * No Call to Unity is performed here. Manually kick back the message using the product ID.
     */
    protected ProductStateCode RequestProductInfo(String productId)
    {
        // Lets the Unity developer know the store is not ready yet.
        if (!HLUtils.IsConnected() || !m_initialised)
        {
            // Error is returned without registering the product, so a call made after connecting
            // registers it normally.
            return ProductStateCode.Error;
        }

        // Check local product list information.
        if (m_productCodeList.containsKey(productId))
        {
            // Known products return their stored state: None until a sync starts, Fetching while
            // queried, Done once details arrive.
            return m_productCodeList.get(productId);
        }

        // Registration alone does not query the store. For example, the first call for "coin_pack"
        // returns None; after RequestInventorySync and an Update the state becomes Fetching, and
        // it becomes Done when the response arrives.
        m_productCodeList.put(productId, ProductStateCode.None);
        m_productList.put(productId, null);

        return ProductStateCode.None;
    }

    protected void RequestPurchase(String productId, int quantity, String developerPayload)
    {
        // Only products whose details have arrived (state Done) can be bought; any other id is
        // logged and ignored, with no failure sent to Unity.
        ProductDetails productDetails = GetProductDetails(productId);

        if (productDetails == null)
        {
            HLOutput.LogError("HL_BILLING", "The details for product: "+ productId + " could not be retrieved.");
            return;
        }

        // Use the request Id to store and match purchase requests with successful payments. Payments can
        // be successful at different times as they process in parallel.
        m_currentRequestId++;

        // Add the product ID and payload to the request records using the current request Id.
        StringPair stringPair = new StringPair(productId, developerPayload);
        // The record is keyed by the newly incremented id, which later lookups in consumePurchase
        // and HandleFailedPayment read through m_currentRequestId.
        m_purchaseRequestRecords.put(m_currentRequestId, stringPair);

        int responseCode = LaunchPurchaseFlow(productDetails);

        // When the launch fails, the async state is reset; the request record stays in the map
        // either way.
        if (responseCode != BillingClient.BillingResponseCode.OK)
        {
            m_aSyncHandlerState = AsyncHandlerState.STATE_INACTIVE;
        }
    }

    /**
     * Reset all products for potential re-querying if there have been changes on Google Play.
     * No call to Unity is performed here.
     */
    protected synchronized void ResetProductInfo()
    {
        // Setting every entry back to None makes the next sync re-query all products. Stored
        // details in m_productList are kept, so GetProductDetails returns the old values until the
        // new response arrives.
        for (Map.Entry<String, ProductStateCode> entry : m_productCodeList.entrySet())
        {
            entry.setValue(ProductStateCode.None);
        }

        RequestInventorySync();
    }

    /**
     * A log is printed out here.
     * A call to Unity is performed here.
     */
    protected void RestorePurchases()
    {
        // Query for any successful purchases that were missed because the app was closed.
        HLOutput.Log("HL_BILLING", "Refreshing purchases.");

        // The results arrive asynchronously in onQueryPurchasesResponse and go through
        // ProcessPurchases.
        m_billingClient.queryPurchasesAsync(
                QueryPurchasesParams.newBuilder()
                        .setProductType(BillingClient.ProductType.INAPP)
                        .build(),
                this);

        // Sent immediately after issuing the query, not from its callback, so Unity receives it
        // before any restored content is provided.
        UnityPlayer.UnitySendMessage(PluginName, "StoreRestoreComplete", "0\n0");
    }

    public void Resume()
    {
        // Issues the same purchases query as RestorePurchases but sends nothing to Unity;
        // Initialise must have run, or m_billingClient is null.
        HLOutput.Log("HL_BILLING", "Resuming.");
        // Query for any successful purchases that were missed because the app was closed.
        m_billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build(), this);
    }

    public void ShutDown()
    {
        // Returns quietly if Initialise never ran. After endConnection the client is no longer
        // ready, so Update stops doing work.
        if (m_billingClient == null)
            return;

        m_billingClient.endConnection();
    }

    /**
     * No call to Unity is performed here.
     */
    public void Update()
    {
        // Don't update if we haven't been initialised.
        if (!m_initialised)
            return;

        // Do not do anything if we're not connected to Google Play Billing.
        if (!IsBillingClientConnected())
            return;

        // Update the store product list if needed.
        if (m_requireInventorySync && (m_aSyncHandlerState == AsyncHandlerState.STATE_INACTIVE))
        {
            // ReSyncInventory rechecks the busy state under its own lock before doing anything.
            ReSyncInventory();
        }
    }

    /**
     * Each disconnect schedules a reconnect with the current backoff delay.
     */
    @Override
    public void onBillingServiceDisconnected() {
        // Call here on disconnect so we can reconnect.
        RetryBillingServiceConnection();
    }

    /**
     * Success resets the reconnect delay to 1000 ms, so the next disconnect starts with a short
     * wait again; any other code schedules another attempt.
     */
    @Override
    public void onBillingSetupFinished(BillingResult billingResult)
    {
        int responseCode = billingResult.getResponseCode();
        HLOutput.Log("HL_BILLING", "[onBillingSetupFinished] ResponseCode=" + responseCode + ". Message=" + billingResult.getDebugMessage());

        if (responseCode ==  BillingClient.BillingResponseCode.OK)
        {
            // Reset the multiplier for our reconnection.
            m_reconnectMilliseconds = ReconnectTimer.StartTimeMs;
        }
        else
        {
            RetryBillingServiceConnection();
        }
    }

    /**
     * Accepts details only for ids already registered in m_productList, marks them Done, stores
     * them and notifies Unity with the product id.
     */
    @Override
    public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> productDetailsList) {

        int responseCode = billingResult.getResponseCode();
        String debugMessage = billingResult.getDebugMessage();

        // Whatever the response code, the busy state is cleared after the switch, which lets the
        // next Update start another sync.
        switch (responseCode) {

            case BillingClient.BillingResponseCode.OK:
                HLOutput.Log("HL_BILLING", "[onProductDetailsResponse] ResponseCode=" + responseCode + " Message=" + debugMessage);

                // The list is assumed non-null on OK.
                if (productDetailsList.isEmpty()) {
                    HLOutput.Log("HL_BILLING", "[onProductDetailsResponse] Product details list is null or empty. Validate if the requested products are correctly set-up in the Google Play back-end.");
                } else {

                    for (ProductDetails item : productDetailsList) {
                        String productId = item.getProductId();

                        // Requested ids missing from the response keep the Fetching state, and
                        // ReSyncInventory only picks None, so they are not queried again until
                        // ResetProductInfo runs.
                        if (m_productList.containsKey(productId)) {
                            // We have a valid item.
                            m_productCodeList.put(productId, ProductStateCode.Done);
                            m_productList.put(productId, item);

                            // Notify Unity that there has been a refresh of the product list.
                            UnityPlayer.UnitySendMessage(PluginName, "ProductStateChanged", productId);
                        } else {

                            HLOutput.LogWarning("HL_BILLING", "[onProductDetailsResponse] Unknown Product Id " + productId);
                        }
                    }
                }
                break;
            case BillingClient.BillingResponseCode.ERROR:
                HLOutput.LogError("HL_BILLING", "[onProductDetailsResponse] ResponseCode=" + responseCode + " Message=" + debugMessage);
                break;
            default:
                HLOutput.Log("HL_BILLING", "[onProductDetailsResponse] ResponseCode=" + responseCode + " Message=" + debugMessage);
                break;
        }

        // Remove the async state, we're no longer busy processing.
        m_aSyncHandlerState = AsyncHandlerState.STATE_INACTIVE;
    }

    @Override
    public void onPurchasesUpdated(BillingResult result, List<Purchase> purchases) {
        int responseCode = result.getResponseCode();

        // Maps failures to PaymentErrorCode: USER_CANCELED to PaymentCancelled, DEVELOPER_ERROR to
        // PaymentInvalid, ITEM_ALREADY_OWNED to PaymentNotAllowed, and any other code to Unknown.
        switch (responseCode)
        {
            case BillingClient.BillingResponseCode.OK:
                if (purchases != null && !purchases.isEmpty())
                {
                    ProcessPurchases(purchases);
                    // Sent right after the async acknowledge and consume calls are started, so it
                    // reaches Unity before the resulting ProvideContent messages.
                    UnityPlayer.UnitySendMessage(PluginName, "PurchasesUpdated", "");
                }
                else
                {
                    HLOutput.Log("HL_BILLING", "[onPurchasesUpdated] List of purchases is null or empty and billing response was OK.");
                }
                break;

            case BillingClient.BillingResponseCode.USER_CANCELED:
                // Handle an error caused by a user cancelling the purchase flow.
                HandleFailedPayment(PaymentErrorCode.PaymentCancelled);
                HLOutput.Log("HL_BILLING", "[onPurchasesUpdated] User canceled the purchase.");
                break;

            case BillingClient.BillingResponseCode.DEVELOPER_ERROR:
                HandleFailedPayment(PaymentErrorCode.PaymentInvalid);

                HLOutput.LogError("HL_BILLING", "[onPurchasesUpdated] Developer error. Google Play does not recognize this configuration." +
                        "Make sure you have configured the application correctly in the +\n" +
                        "Google Play Console. The product ID must match and the APK you +\n" +
                        "are using must be signed with release keys.");
                break;

            case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
                HandleFailedPayment(PaymentErrorCode.PaymentNotAllowed);
                HLOutput.Log("HL_BILLING", "[onPurchasesUpdated] User already owns this item.");
                break;

            default:
                HandleFailedPayment(PaymentErrorCode.Unknown);
                HLOutput.Log("HL_BILLING", "[onPurchasesUpdated] BillingResult ResponseCode=" + responseCode + ". Message=" + result.getDebugMessage() + ".");
                break;
        }
    }

    /**
     * Handles the results of both Resume and RestorePurchases. Non-OK responses are dropped
     * without a log, and the list is assumed non-null on OK.
     */
    @Override
    public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {

        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK)
            return;

        if (list.isEmpty()) {
            HLOutput.Log("HL_BILLING", "[onQueryPurchasesResponse] List of purchases is null or empty and billing response was OK.");
        } else {
            ProcessPurchases(list);
        }
    }
}
