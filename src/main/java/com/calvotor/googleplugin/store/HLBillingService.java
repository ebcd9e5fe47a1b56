/*
 * Drives Google Play in-app billing for a Unity game and reports results through UnitySendMessage
 * to the object named by PluginName. Callers register product ids with requestProductInfo. When
 * update() is called, it sends one details query for the registered ids, but only if a sync has
 * been requested and no query is outstanding; the response fills the two product maps.
 * requestPurchase launches the purchase flow. Purchases arriving through onPurchasesUpdated or a
 * purchases query are acknowledged if needed, consumed, and then reported as ProvideContent
 * messages. Lost connections are retried with a doubling delay, and failed consumes re-query
 * purchases with a growing delay.
 */
package com.calvotor.googleplugin.store;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.BillingResponseCode;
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
import com.calvotor.sharedplugin.playutils.Base64;
import com.calvotor.sharedplugin.store.IBillingInterface;
import com.calvotor.sharedplugin.store.IProductDetails;
import com.calvotor.sharedplugin.store.ProductStateCode;
import com.calvotor.sonicboomandroid.plugin.extensions.MapExtensions;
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

public class HLBillingService implements
        IBillingInterface,
        PurchasesUpdatedListener,
        ProductDetailsResponseListener,
        BillingClientStateListener,
        PurchasesResponseListener{

    /**
     * GameObject name that every UnitySendMessage call in this class targets.
     */
    private static final String PluginName = "Plugin Controller";

    private static final String TAG_BILLING = "HL_BILLING";
    /**
     * Upper bound on the recheck step; the delay is the step squared in seconds, so it never
     * exceeds 36 s.
     */
    private static final int RecheckPurchasesBackoffMax = 6;
    /**
     * Posts reconnect attempts and purchase rechecks onto the main looper; it is static, so every
     * instance shares it.
     */
    private static final Handler Handler = new Handler(Looper.getMainLooper());

    private BillingClient m_billingClient;
    private Activity m_activity;
    private GoogleProductDetails m_lastGoogleProductDetails;
    /**
     * BUSY while a details query is outstanding, which blocks further ReSyncInventory runs until
     * onProductDetailsResponse, a failed query start or a failed purchase launch sets it back to
     * INACTIVE.
     */
    private AsyncHandlerState m_aSyncHandlerState = AsyncHandlerState.STATE_INACTIVE;

    private boolean m_initialised = false;
    /**
     * Set by RequestInventorySync and cleared by ReSyncInventory once it has walked the product
     * states; update() does nothing while it is false.
     */
    private boolean m_requireInventorySync = false;
    /**
     * Incremented once per requestPurchase that has product details; the failure and consume paths
     * look up only the record for this latest id.
     */
    private int     m_currentRequestId = 0;
    private long    m_reconnectMilliseconds = ReconnectTimer.StartTimeMs;
    /**
     * Current recheck step, from 1 up to RecheckPurchasesBackoffMax; it is reset to 1 when a
     * purchases query returns an empty list.
     */
    private int     m_recheckPurchasesBackoff = 1;

    /**
     * Purchases with a consume call in flight, so a second consume is not started for an equal
     * purchase while the first is pending.
     */
    private final Set<Purchase> m_purchaseConsumptionInProcess = new HashSet<>();
    /**
     * Product id to fetched details; a registered id maps to null until its details arrive.
     */
    private final Map<String, ProductDetails> m_productList = new HashMap<>(64);
    /**
     * Product id to fetch state: None waits for the next sync, Fetching is part of a query, and
     * Done has stored details.
     */
    private final Map<String, ProductStateCode> m_productCodeList = new HashMap<>(64);

    /**
     * Request id to the pair of product id and developer payload for each purchase request;
     * entries are kept after use.
     */
    private final ConcurrentHashMap<Integer, StringPair> m_purchaseRequestRecords = new ConcurrentHashMap<>();

    @Override
    public void initialise(Activity activity) {

        // The activity is replaced on every call, even a repeated one, so later purchase flows and
        // connectivity checks use the latest activity.
        m_activity = activity;

        if(m_initialised)
            return;

        // This object is registered as the purchases listener, so results of purchase flows arrive
        // in onPurchasesUpdated.
        m_billingClient = BillingClient.newBuilder(activity.getApplicationContext())
                .setListener(this)
                .enablePendingPurchases()
                .build();
        m_billingClient.startConnection(this);

        // Marked initialised as soon as the connection starts. update() still waits for the client
        // to be ready, so the first sync may run on a later update call.
        m_initialised = true;
        RequestInventorySync();
        update();
    }

    @Override
    public void onBillingSetupFinished(BillingResult billingResult) {
        int responseCode = billingResult.getResponseCode();

        HLOutput.Log(TAG_BILLING, "[onBillingSetupFinished] ResponseCode=" + responseCode + ". Message=" + billingResult.getDebugMessage());

        // A successful setup resets the reconnect delay to one second; any other code schedules
        // another startConnection after the current delay.
        if(responseCode == BillingResponseCode.OK)
            m_reconnectMilliseconds = ReconnectTimer.StartTimeMs;
        else
            RetryBillingServiceConnection();
    }

    @Override
    public void onBillingServiceDisconnected() {
        // Reconnects after the current delay; each further retry doubles the delay up to
        // ReconnectTimer.MaxTimeMs.
        RetryBillingServiceConnection();
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list) {
        int responseCode = billingResult.getResponseCode();

        switch(responseCode){

            case BillingResponseCode.OK:
                // An OK result with no purchases sends nothing to Unity.
                if(list == null || list.isEmpty()){
                    HLOutput.Log(TAG_BILLING, "[onPurchasesUpdated] List of purchases is null or empty and billing response was OK.");
                    break;
                }

                // PurchasesUpdated is sent as soon as processing has started; acknowledging and
                // consuming complete asynchronously, so the matching ProvideContent messages
                // arrive after it.
                ProcessPurchases(list);
                UnityPlayer.UnitySendMessage(PluginName, "PurchasesUpdated", "");
                break;

            // Each failure case sends StoreTransactionFailed through HandleFailedPayment, tagged
            // with the product of the latest purchase request and the error code's ordinal.
            case BillingResponseCode.USER_CANCELED:
                HandleFailedPayment(PaymentErrorCode.PaymentCancelled);

                HLOutput.Log(TAG_BILLING, "[onPurchasesUpdated] User canceled the purchase.");
                break;

            case BillingResponseCode.ITEM_ALREADY_OWNED:
                HandleFailedPayment(PaymentErrorCode.PaymentNotAllowed);
                HLOutput.Log(TAG_BILLING, "[onPurchasesUpdated] User already owns this item.");
                break;

            case BillingResponseCode.BILLING_UNAVAILABLE:
                HandleFailedPayment(PaymentErrorCode.PaymentInvalid);

                HLOutput.Log(TAG_BILLING, "[onPurchasesUpdated] Billing is not available.");
                break;

            case BillingResponseCode.DEVELOPER_ERROR:
                HandleFailedPayment(PaymentErrorCode.PaymentInvalid);

                HLOutput.LogError(TAG_BILLING, "[onPurchasesUpdated] Developer error. Google Play does not recognize this configuration." +
                        "Make sure you have configured the application correctly in the \n" +
                        "Google Play Console. The product ID must match and the APK you \n" +
                        "are using must be signed with release keys.");
                break;

            default:
                HandleFailedPayment(PaymentErrorCode.Unknown);

                HLOutput.Log(TAG_BILLING, "[onPurchasesUpdated] BillingResult ResponseCode=" + responseCode + ". Message=" + billingResult.getDebugMessage() + ".");
                break;
        }
    }

    @Override
    public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> productDetailsList) {
        int responseCode = billingResult.getResponseCode();
        String message = billingResult.getDebugMessage();

        switch(responseCode){
            case BillingResponseCode.OK:
                HLOutput.Log(TAG_BILLING, "[onProductDetailsResponse] ResponseCode=" + responseCode + " Message=" + message);

                if(productDetailsList.isEmpty()){
                    HLOutput.Log(TAG_BILLING, "[onProductDetailsResponse] Product details list is null or empty. Validate if the requested products are correctly set-up in the Google Play back-end.");
                }else{
                    for (ProductDetails productDetail:
                            productDetailsList) {
                        String productId = productDetail.getProductId();

                        // Only ids registered through requestProductInfo are stored and marked
                        // Done, and each one sends ProductStateChanged carrying its id;
                        // unrequested ids are logged and dropped.
                        if(m_productList.containsKey(productId)){
                            m_productCodeList.put(productId, ProductStateCode.Done);
                            m_productList.put(productId, productDetail);
                            UnityPlayer.UnitySendMessage(PluginName, "ProductStateChanged", productId);
                        }else{
                            HLOutput.LogWarning(TAG_BILLING, "[onProductDetailsResponse] Unknown Product Id " + productId);
                        }
                    }
                }
                break;

            case BillingResponseCode.ERROR:
                HLOutput.LogError(TAG_BILLING, "[onProductDetailsResponse] ResponseCode=" + responseCode + " Message=" + message);
                break;
            default:
                HLOutput.Log(TAG_BILLING, "[onProductDetailsResponse] ResponseCode=" + responseCode + " Message=" + message);
                break;
        }
        // Cleared for every response code so a later update() can start another sync. Ids left in
        // Fetching after an error are not picked up by ReSyncInventory, which collects only None
        // entries.
        m_aSyncHandlerState = AsyncHandlerState.STATE_INACTIVE;
    }

    @Override
    public void update() {
        // A sync runs only when all four conditions hold: initialised, client ready, a sync
        // requested, and no query outstanding.
        if(!m_initialised || !IsBillingClientConnected() || !m_requireInventorySync || m_aSyncHandlerState != AsyncHandlerState.STATE_INACTIVE)
            return;

        ReSyncInventory();
    }

    @Override
    public void shutDown() {
        // m_initialised stays true after shutdown, so a later initialise call returns early and
        // keeps this client.
        if(m_billingClient == null)
            return;

        m_billingClient.endConnection();
    }

    @Override
    public IProductDetails getProductDetails(String sku) {

        // An unknown or not-yet-fetched id yields a wrapper around null, whose getters return
        // empty strings.
        ProductDetails skuDetails = m_productList.get(sku);

        return new GoogleProductDetails(skuDetails);
    }

    /**
     * Returns null both for unknown ids and for registered ids whose details have not arrived.
     */
    private ProductDetails GetProductDetailsInternal(String sku) {
        return m_productList.get(sku);
    }

    @Override
    public void resume() {
        HLOutput.Log(TAG_BILLING, "Resuming.");
        // Re-queries owned in-app purchases; any returned purchase goes through ProcessPurchases,
        // where only PURCHASED ones are acknowledged and consumed.
        QueryPurchases();
    }

    private void QueryPurchases() {
        // Does nothing until initialise has built the client.
        if(m_billingClient == null) return;

        QueryPurchasesParams params = QueryPurchasesParams.newBuilder()
                .setProductType(BillingClient.ProductType.INAPP)
                .build();

        m_billingClient.queryPurchasesAsync(params, this);
    }

    @Override
    public void restorePurchases() {
        HLOutput.Log(TAG_BILLING, "Refreshing purchases.");
        QueryPurchases();
        // Sent immediately, before the asynchronous query answers; any restored items reach Unity
        // later as ProvideContent messages.
        UnityPlayer.UnitySendMessage(PluginName, "StoreRestoreComplete", "0\n0");
    }

    @Override
    public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases) {
        int responseCode = billingResult.getResponseCode();

        // A non-OK result is dropped without rescheduling. The backoff step is reset only when the
        // query finds no purchases, so a non-empty result keeps the step and the next failed
        // consume waits longer.
        if(responseCode != BillingResponseCode.OK)
            return;
        if(purchases.isEmpty()) {
            resetPurchaseBackoff();
            HLOutput.Log(TAG_BILLING, "[onQueryPurchasesResponse] List of purchases is null or empty and billing response was OK.");
            return;
        }

        ProcessPurchases(purchases);
    }

    @Override
    public ProductStateCode requestProductInfo(final String sku) {
        // Returns Error without recording the id if there is no usable network or initialise has
        // not run. isConnected reads m_activity, so initialise must be called before this.
        if(!isConnected() || !m_initialised) {
            return ProductStateCode.Error;
        }

        // A known id returns its stored state: None, Fetching or Done.
        if(m_productCodeList.containsKey(sku)) {
            return m_productCodeList.get(sku);
        }

        // A new id is registered as None with null details. It is fetched only on a sync, which
        // runs only after RequestInventorySync has set the flag, for example through initialise or
        // resetProductInfo.
        m_productCodeList.put(sku, ProductStateCode.None);
        m_productList.put(sku, null);
        return ProductStateCode.None;
    }

    @Override
    public synchronized void resetProductInfo() {
        // Marks every known id None, including Done ones, so the next sync fetches all of them
        // again.
        for (Map.Entry<String, ProductStateCode> entry: m_productCodeList.entrySet()) {
            entry.setValue(ProductStateCode.None);
        }

        RequestInventorySync();
    }

    protected void RequestInventorySync() {
        if(m_requireInventorySync){
            return;
        }
        m_requireInventorySync = true;
    }

    @Override
    public void provideContentReward(String productId, int quantity) {
        // Rewards use the same ProvideContent message with the given quantity, empty purchase
        // fields and an event time of 0; nothing is sent unless the product's details have been
        // fetched.
        ProvideContent(productId, quantity, ProvideContentSource.Reward, "", "", "", 0, "");
    }

    @Override
    public void requestPurchase(String sku, int quantity, String developerPayload) {
        // A purchase can start only once the product's details have arrived. Otherwise only an
        // error is logged, and Unity receives no failure message.
        ProductDetails skuDetails = GetProductDetailsInternal(sku);
        if(skuDetails == null) {
            HLOutput.LogError(TAG_BILLING, "The details for product: " + sku + " could not be retrieved.");
            return;
        }

        // The record is stored before the launch so that HandleFailedPayment and the consume
        // callback can find it through m_currentRequestId.
        m_currentRequestId++;
        StringPair pair = new StringPair(sku, developerPayload);
        m_purchaseRequestRecords.put(m_currentRequestId, pair);

        int responseCode = LaunchPurchaseFlow(skuDetails);

        // On a launch failure the async state is set back to INACTIVE; the outcome of a launched
        // flow arrives later in onPurchasesUpdated.
        if(responseCode != BillingResponseCode.OK) {
            m_aSyncHandlerState = AsyncHandlerState.STATE_INACTIVE;
        }
    }

    private int LaunchPurchaseFlow(ProductDetails skuDetails) {
        // Builds a flow for this single product and returns the launch response code;
        // launchBillingFlow uses the activity stored by initialise.
        List<BillingFlowParams.ProductDetailsParams> productDetailsParamsList = Collections.singletonList(BillingFlowParams.ProductDetailsParams.newBuilder()
                .setProductDetails(skuDetails)
                .build());

        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(productDetailsParamsList)
                .build();

        BillingResult billingResult = m_billingClient.launchBillingFlow(m_activity, billingFlowParams);
        int responseCode = billingResult.getResponseCode();
        String debugMessage = billingResult.getDebugMessage();

        if(responseCode == BillingResponseCode.OK) {
            HLOutput.Log(TAG_BILLING, "Billing flow launched successfully with response code OK");
        } else {
            HLOutput.LogWarning(TAG_BILLING, "Unable to launch purchase flow. Response code=" + responseCode + ". Message=" + debugMessage);
        }

        return responseCode;
    }

    private void ProcessPurchases(List<Purchase> purchases) {
        if(purchases == null || purchases.isEmpty()) {
            HLOutput.Log(TAG_BILLING, "[processPurchases] Process purchases is called on an empty or null list.");
            return;
        }


        for (final Purchase purchase : purchases) {
            // Only PURCHASED purchases are handled; pending ones are skipped here.
            if(purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
                continue;
            }

            // An unacknowledged purchase is consumed only after its acknowledge call returns OK; a
            // failed acknowledge is logged per product and not retried here.
            if(!purchase.isAcknowledged()) {
                AcknowledgePurchaseParams acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
                        .setPurchaseToken(purchase.getPurchaseToken())
                        .build();

                m_billingClient.acknowledgePurchase(acknowledgePurchaseParams, billingResult -> {
                    int responseCode = billingResult.getResponseCode();

                    if (responseCode == BillingResponseCode.OK) {
                        ConsumePurchase(purchase);
                    } else {
                        for (String product:
                                purchase.getProducts()) {
                            HLOutput.LogWarning(TAG_BILLING, "Acknowledging purchase [" + product + "] has failed. Response code=" + responseCode + ". Message=" + billingResult.getDebugMessage());
                        }
                    }
                });
            } else {
                HLOutput.Log(TAG_BILLING, "The purchase is already acknowledged. Granting the user their content.");
                // Purchases that are already acknowledged go straight to consumption.
                ConsumePurchase(purchase);
            }
        }
    }

    /**
     * Uses the current step for the delay, then raises the step by one up to the cap, so
     * successive calls wait 1, 4, 9, 16, 25 and then 36 s each time.
     */
    private void recheckPurchasesWithBackoff() {
        int backoff = m_recheckPurchasesBackoff;
        m_recheckPurchasesBackoff = Math.min(backoff + 1, RecheckPurchasesBackoffMax);

        // Delay grows with the square of the current backoff step.
        Handler.postDelayed(this::QueryPurchases, (backoff * backoff) * 1000);
    }

    private void resetPurchaseBackoff() {
        m_recheckPurchasesBackoff = 1;
    }

    private void RetryBillingServiceConnection() {
        // Waits the current delay, then doubles it for the next attempt, giving 1000, 2000, 4000
        // ms and so on until it is capped at 900000 ms. A successful setup resets it.
        Handler.postDelayed(()->m_billingClient.startConnection(this), m_reconnectMilliseconds);

        m_reconnectMilliseconds = Math.min(m_reconnectMilliseconds * 2, ReconnectTimer.MaxTimeMs);
    }

    private void HandleFailedPayment(PaymentErrorCode errorCode) {
        // Uses the record of the latest request id, so the failure is reported for the most recent
        // requestPurchase; before any purchase request the id is 0, no record exists and nothing
        // is sent.
        final StringPair purchaseRequestRecord = m_purchaseRequestRecords.get(m_currentRequestId);

        if(purchaseRequestRecord == null) {
            HLOutput.LogWarning(TAG_BILLING, "Failed to retrieve the product pair from the purchase records using the current request ID.");
            return;
        }

        // The message is the product id and the error ordinal separated by a newline, for example
        // coins, newline, 2 for PaymentCancelled.
        UnityPlayer.UnitySendMessage(PluginName, "StoreTransactionFailed", purchaseRequestRecord.getKey() + "\n" + errorCode.ordinal());
    }

    private synchronized void ReSyncInventory() {
        // Checks the busy flag again because update() tests it outside this lock.
        if(m_aSyncHandlerState != AsyncHandlerState.STATE_INACTIVE) return;

        List<String> skuList = new ArrayList<>(64);

        // Moves every None entry to Fetching and collects its id. The sync flag is cleared when
        // the last entry is reached, so an empty map leaves the flag set and update() keeps
        // calling here.
        for (Iterator<Map.Entry<String, ProductStateCode>> it = m_productCodeList.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<String, ProductStateCode> entry = it.next();

            if(entry.getValue() == ProductStateCode.None) {
                entry.setValue(ProductStateCode.Fetching);
                skuList.add(entry.getKey());
            }

            if(!it.hasNext()) {
                m_requireInventorySync = false;
            }
        }

        if(!skuList.isEmpty()) {
            HLOutput.Log(TAG_BILLING, "Queued up " + skuList.size() + " entries.");
            m_aSyncHandlerState = AsyncHandlerState.STATE_BUSY;

            // The query lists every registered id, not just the collected None ones, so ids
            // already Done or Fetching are requested again and their details are replaced when the
            // answer arrives.
            List<QueryProductDetailsParams.Product> productList = new ArrayList<>(m_productList.size());

            for (String productId : m_productList.keySet()) {

                productList.add(
                        QueryProductDetailsParams.Product.newBuilder()
                                .setProductId(productId)
                                .setProductType(BillingClient.ProductType.INAPP)
                                .build());


            }

            List<QueryProductDetailsParams.Product> unmodifiableProductList = Collections.unmodifiableList(productList);

            // If building the params or starting the query throws IllegalStateException, the
            // collected ids go back to None and the busy flag is cleared. The sync flag stays
            // cleared, so those ids wait for the next RequestInventorySync.
            try {
                QueryProductDetailsParams queryProductDetailsParams =
                        QueryProductDetailsParams.newBuilder()
                                .setProductList(unmodifiableProductList)
                                .build();

                m_billingClient.queryProductDetailsAsync(queryProductDetailsParams, this);
            } catch (IllegalStateException e) {
                for (String productId: skuList) {
                    HLOutput.Log(TAG_BILLING, "Error starting ASync Store update of product id " + productId + " - " + e.getMessage());
                    m_productCodeList.put(productId, ProductStateCode.None);
                }
                m_aSyncHandlerState = AsyncHandlerState.STATE_INACTIVE;
            }
        }
    }

    /**
     * Sends Unity a newline-separated record in this order: sku, quantity, source ordinal,
     * developer payload, order id, base64 receipt, formatted price, currency code, event time,
     * signature. This order differs from the parameter order. Nothing is sent if the product's
     * details were never fetched.
     */
    private void ProvideContent(String sku,
                                int quantity,
                                ProvideContentSource source,
                                String signature,
                                String orderId,
                                String developerPayload,
                                long eventTime,
                                String base64Purchase) {

        ProductDetails skuDetails = GetProductDetailsInternal(sku);

        if(skuDetails == null) {
            HLOutput.LogError(TAG_BILLING, "Unable to retrieve product details from the product list.");
            return;
        }

        String price = "";
        String currencyCode = "";

        ProductDetails.OneTimePurchaseOfferDetails priceObject = skuDetails.getOneTimePurchaseOfferDetails();

        // Price and currency code stay empty when the product has no one-time offer.
        if(priceObject != null){
            price = priceObject.getFormattedPrice();
            currencyCode = priceObject.getPriceCurrencyCode();
        }

        String provideContentMessage = sku + "\n" + quantity + "\n" + source.ordinal() + "\n" + developerPayload + "\n" + orderId + "\n" + base64Purchase + "\n" + price + "\n" + currencyCode + "\n" + eventTime + "\n" + signature;

        HLOutput.Log(TAG_BILLING, "ProvideContent - " + sku);

        UnityPlayer.UnitySendMessage(PluginName, "ProvideContent", provideContentMessage);
    }

    private void ConsumePurchase(final Purchase purchase) {

        // Returns early while an equal purchase still has a consume call pending; that entry is
        // removed when the call answers, whatever the result.
        if(m_purchaseConsumptionInProcess.contains(purchase)) {
            for (String product: purchase.getProducts()) {
                HLOutput.LogWarning(TAG_BILLING, "Purchase is already being consumed. product=" + product);
            }
            return;
        }

        m_purchaseConsumptionInProcess.add(purchase);
        String purchaseToken = purchase.getPurchaseToken();

        ConsumeParams consumeParams = ConsumeParams.newBuilder()
                .setPurchaseToken(purchaseToken)
                .build();

        m_billingClient.consumeAsync(consumeParams, (billingResult, consumedToken) -> {
            m_purchaseConsumptionInProcess.remove(purchase);
            int responseCode = billingResult.getResponseCode();
            String debugMessage = billingResult.getDebugMessage();

            switch (responseCode) {
                case BillingResponseCode.OK:
                    // Each product in the purchase is granted as its own ProvideContent message
                    // with quantity 1.
                    for (String product: purchase.getProducts()) {
                        long purchaseTimeMillis = purchase.getPurchaseTime();
                        String signature = purchase.getSignature();
                        String orderId = purchase.getOrderId();
                        // The receipt is the purchase's original JSON, encoded to Base64.
                        String receipt = Base64.encode(purchase.getOriginalJson().getBytes());
                        StringPair pair = new StringPair(product, "");
                        // The payload comes from the latest purchase request record, whatever
                        // product that record names; if no record exists for that id, the payload
                        // is empty.
                        StringPair productPair = MapExtensions.getOrDefault(m_purchaseRequestRecords, m_currentRequestId, pair);
                        String developerPayload = productPair.getValue();

                        ProvideContent(product, 1, ProvideContentSource.Purchase, signature, orderId, developerPayload, purchaseTimeMillis, receipt);
                    }
                    break;
                // Transient failures re-query purchases after the backoff delay, so the
                // still-unconsumed purchase is found and consumption is tried again.
                case BillingResponseCode.SERVICE_DISCONNECTED:
                case BillingResponseCode.ERROR:
                case BillingResponseCode.SERVICE_TIMEOUT:
                case BillingResponseCode.SERVICE_UNAVAILABLE:
                    recheckPurchasesWithBackoff();
                    break;
                // Other codes are only logged, and the purchase stays unconsumed until a later
                // query returns it.
                default:
                    HLOutput.LogWarning("Unable to consume purchase. Response code=" + responseCode + ". Message=" + debugMessage);
            }
        });
    }

    /**
     * update() checks this before starting any details query.
     */
    private boolean IsBillingClientConnected() {
        return m_billingClient != null && m_billingClient.isReady();
    }

    private boolean isConnected()
    {
        // True when the active network is connected, connecting or available; it reads m_activity,
        // which is set only by initialise.
        ConnectivityManager connectivityManager = (ConnectivityManager) m_activity.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        return activeNetwork != null && (activeNetwork.isConnectedOrConnecting() || activeNetwork.isAvailable());
    }
}
