/*
 * Wraps one Play Billing client for the game: build connects and, once setup succeeds, fetches
 * product details and purchase history for both product types and lists owned in-app purchases,
 * while purchaseInApp opens a flow whose outcome arrives in onPurchasesUpdated. Options and
 * listeners go in through the chained setters on the shared instance and must all be in place
 * before build, since every callback calls its listener without a null check. Details fetched
 * during setup are cached and are what purchaseInApp needs to open a flow. Consuming completed
 * purchases from either path goes through consume, which keeps a token from being consumed twice
 * at once.
 */
package com.fennenor.traffic.fever.racing.purchase;

import android.app.Activity;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.fennenor.traffic.fever.racing.utils.DLog;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Google Play Billing for the game: connects, looks up the products, unconsumed orders and the
 * history, buys, and reports each step to its listener. A completed purchase goes to
 * VerifyPurchaseUtil and, with auto-consume on, is consumed.
 */
public class GoogleBillingUtil implements PurchasesUpdatedListener {
    private static final String TAG = "GoogleBillingUtil";
    /**
     * Eagerly created; every caller shares this one client, its cache and its listeners.
     */
    private static final GoogleBillingUtil INSTANCE = new GoogleBillingUtil();

    /**
     * Only gates log(); exceptions still go to DLog.
     */
    private boolean debug;
    /**
     * An empty array makes query skip that product type entirely, details and history both.
     */
    private String[] inAppSKUS = {};
    private String[] subsSKUS = {};
    /**
     * When true, every PURCHASED purchase seen by the unconsumed-order query or a purchase flow is
     * consumed right after being reported.
     */
    private boolean autoConsume;
    private OnStartSetupFinishedListener setupListener;
    private OnQueryFinishedListener queryListener;
    private OnQueryUnConsumeOrderListener unConsumeListener;
    private OnPurchaseFinishedListener purchaseListener;
    private OnConsumeFinishedListener consumeListener;
    private OnQueryHistoryQurchaseListener historyListener;
    /**
     * Replaced on each build and null until the first one, so purchaseInApp needs build to have
     * run.
     */
    private BillingClient billingClient;
    /**
     * Product id to details, filled by the details query and read by purchaseInApp; a product
     * missing here cannot be bought.
     */
    private final Map<String, SkuDetails> skuDetails = new HashMap<String, SkuDetails>();
    /**
     * Tokens with a consume request in flight; a token leaves the set when its callback arrives,
     * whatever the result, so a failed consume can be tried again.
     */
    private final Set<String> consuming = new HashSet<String>();

    public static GoogleBillingUtil getInstance() {
        return INSTANCE;
    }

    /**
     * Each setter returns this so setup can be chained before build.
     */
    public GoogleBillingUtil setDebugAble(boolean debug) { this.debug = debug; return this; }
    public GoogleBillingUtil setInAppSKUS(String[] skus) { inAppSKUS = skus; return this; }
    public GoogleBillingUtil setSubsSKUS(String[] skus) { subsSKUS = skus; return this; }
    public GoogleBillingUtil setAutoConsumeAsync(boolean auto) { autoConsume = auto; return this; }
    public GoogleBillingUtil setOnStartSetupFinishedListener(OnStartSetupFinishedListener l) { setupListener = l; return this; }
    public GoogleBillingUtil setOnQueryFinishedListener(OnQueryFinishedListener l) { queryListener = l; return this; }
    public GoogleBillingUtil setOnQueryUnConsumeOrderListener(OnQueryUnConsumeOrderListener l) { unConsumeListener = l; return this; }
    public GoogleBillingUtil setOnPurchaseFinishedListener(OnPurchaseFinishedListener l) { purchaseListener = l; return this; }
    public GoogleBillingUtil setOnConsumeFinishedListener(OnConsumeFinishedListener l) { consumeListener = l; return this; }
    public GoogleBillingUtil setOnQueryHistoryQurchaseListener(OnQueryHistoryQurchaseListener l) { historyListener = l; return this; }

    /** Connects to the store; on success looks up the products, the unconsumed orders and the history. */
    public GoogleBillingUtil build(Activity activity) {
        // Ends any earlier connection so a rebuild leaves only one client reporting to this
        // listener.
        if (billingClient != null) billingClient.endConnection();
        // Drops details cached for an earlier client; purchases fail until the new queries answer.
        skuDetails.clear();
        // The util itself receives purchase-flow results; pending purchases are enabled so PENDING
        // states can reach onPurchasesUpdated.
        billingClient = BillingClient.newBuilder(activity).setListener(this).enablePendingPurchases().build();
        try {
            billingClient.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingSetupFinished(BillingResult result) {
                    log("setup " + result.getResponseCode() + " " + result.getDebugMessage());
                    // On a failed setup nothing is queried, so the query, history and
                    // unconsumed-order listeners never hear anything.
                    if (result.getResponseCode() != BillingResponseCode.OK) {
                        setupListener.onSetupFail(result.getResponseCode());
                        return;
                    }
                    setupListener.onSetupSuccess();
                    // Details and history are requested for both types, but only in-app products
                    // are checked for unconsumed orders below.
                    query(BillingClient.SkuType.INAPP, inAppSKUS);
                    query(BillingClient.SkuType.SUBS, subsSKUS);
                    billingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP, (r, purchases) -> {
                        if (r.getResponseCode() != BillingResponseCode.OK) {
                            unConsumeListener.onQueryUnConsumeFail(r.getResponseCode(), r.getDebugMessage());
                            return;
                        }
                        List<GooglePurchase> owned = new ArrayList<GooglePurchase>();
                        for (Purchase p : purchases) {
                            // Pending or unknown purchases are left out and not consumed.
                            if (p.getPurchaseState() != Purchase.PurchaseState.PURCHASED) continue;
                            owned.add(new GooglePurchase(p));
                            if (autoConsume) consume(p.getPurchaseToken());
                        }
                        unConsumeListener.onQueryUnConsumeSuccess(r.getResponseCode(), owned);
                    });
                }

                @Override
                public void onBillingServiceDisconnected() {
                    // A dropped connection is only reported; nothing here reconnects, so build has
                    // to be called again.
                    setupListener.onSetupError();
                }
            });
        } catch (Exception e) {
            DLog.e(e);
            setupListener.onSetupError();
        }
        return this;
    }

    /**
     * Both lookups are sent together and answer through separate listeners, once per product type.
     */
    private void query(final String type, String[] skus) {
        if (skus.length == 0) return;
        try {
            SkuDetailsParams params = SkuDetailsParams.newBuilder().setSkusList(Arrays.asList(skus)).setType(type).build();
            billingClient.querySkuDetailsAsync(params, (r, list) -> {
                if (r.getResponseCode() != BillingResponseCode.OK) {
                    queryListener.onQueryFail(r.getResponseCode(), type, list);
                    return;
                }
                // Details are cached by product id, so a later answer replaces an earlier entry
                // for the same id.
                for (SkuDetails d : list) skuDetails.put(d.getSku(), d);
                queryListener.onQuerySuccess(type, list);
            });
            // History is requested even when the details query fails, and its listener gets the
            // response code along with whatever records could be read.
            billingClient.queryPurchaseHistoryAsync(type, (r, records) -> {
                List<Purchase> list = new ArrayList<Purchase>();
                // A null record list yields an empty list; a record whose JSON won't parse is
                // logged and skipped, so the list may be shorter than the records.
                if (records != null) {
                    for (PurchaseHistoryRecord rec : records) {
                        try {
                            list.add(new Purchase(rec.getOriginalJson(), rec.getSignature()));
                        } catch (JSONException e) {
                            DLog.e(e);
                        }
                    }
                }
                historyListener.onPurchaseHistoryResponse(type, r.getResponseCode(), list);
            });
        } catch (Exception e) {
            DLog.e(e);
            queryListener.onQueryError();
        }
    }

    /** Opens the store's purchase flow; without a store connection or product details it fails. */
    public void purchaseInApp(Activity activity, String sku) {
        // Only products whose details the setup query returned can be bought; an id absent from
        // inAppSKUS and subsSKUS is never cached.
        SkuDetails details = skuDetails.get(sku);
        if (!billingClient.isReady() || details == null) {
            log("cannot buy " + sku + ", store ready: " + billingClient.isReady());
            // A connected client without details reports ITEM_UNAVAILABLE; a disconnected one
            // reports SERVICE_DISCONNECTED whether or not details exist.
            purchaseListener.onPurchaseFailed(billingClient.isReady() ? BillingResponseCode.ITEM_UNAVAILABLE
                    : BillingResponseCode.SERVICE_DISCONNECTED);
            return;
        }
        try {
            BillingResult r = billingClient.launchBillingFlow(activity,
                    BillingFlowParams.newBuilder().setSkuDetails(details).build());
            // An OK launch reports nothing here; the outcome arrives later in onPurchasesUpdated.
            if (r.getResponseCode() != BillingResponseCode.OK) purchaseListener.onPurchaseFailed(r.getResponseCode());
        } catch (Exception e) {
            DLog.e(e);
            // A thrown exception goes to onPurchaseError with its message, not to onPurchaseFailed
            // with a code.
            purchaseListener.onPurchaseError(e.getMessage());
        }
    }

    /** The store's answer to a purchase flow. */
    @Override
    public void onPurchasesUpdated(BillingResult result, List<Purchase> purchases) {
        int code = result.getResponseCode();
        // Cancel is checked first so it never reaches onPurchaseFailed.
        if (code == BillingResponseCode.USER_CANCELED) {
            purchaseListener.onPurchaseCanceled();
            return;
        }
        // An OK code with no purchase list still counts as a failure, reported with code OK.
        if (code != BillingResponseCode.OK || purchases == null) {
            purchaseListener.onPurchaseFailed(code);
            return;
        }
        for (Purchase p : purchases) {
            // Each purchase in the list is handled on its own; states other than PENDING and
            // PURCHASED are ignored.
            if (p.getPurchaseState() == Purchase.PurchaseState.PENDING) {
                purchaseListener.onPurchasePending(code, p);
            } else if (p.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                purchaseListener.onPurchaseCompleted(code, p);
                // The listener hears of the purchase before it is verified and consumed; a pending
                // purchase is neither verified nor consumed.
                VerifyPurchaseUtil.getInstance().verifyPurchase(new GooglePurchase(p));
                if (autoConsume) consume(p.getPurchaseToken());
            }
        }
    }

    private void consume(final String token) {
        // Set.add is false for a token already in flight, e.g. when the unconsumed-order query and
        // a purchase flow both see the same purchase; the second call only reports
        // onRepeatConsume.
        if (!consuming.add(token)) {
            consumeListener.onRepeatConsume(token);
            return;
        }
        billingClient.consumeAsync(ConsumeParams.newBuilder().setPurchaseToken(token).build(), (r, t) -> {
            // Removed before the listener runs, so a listener may request the same token again.
            consuming.remove(token);
            if (r.getResponseCode() == BillingResponseCode.OK) consumeListener.onConsumeSuccess(t);
            else consumeListener.onConsumeFail(r.getResponseCode(), t);
        });
    }

    private void log(String msg) {
        if (debug) Log.d(TAG, msg);
    }

    /**
     * Fail carries the store's response code; error means the connection dropped or could not
     * start.
     */
    public interface OnStartSetupFinishedListener {
        void onSetupSuccess();
        void onSetupFail(int responseCode);
        void onSetupError();
    }

    /**
     * Success and fail fire once per product type queried; error fires when sending the requests
     * threw.
     */
    public interface OnQueryFinishedListener {
        void onQuerySuccess(String skuType, List<SkuDetails> list);
        void onQueryFail(int responseCode, String skuType, List<SkuDetails> list);
        void onQueryError();
    }

    public interface OnQueryUnConsumeOrderListener {
        void onQueryUnConsumeSuccess(int responseCode, List<GooglePurchase> purchases);
        void onQueryUnConsumeFail(int responseCode, String msg);
    }

    public interface OnQueryHistoryQurchaseListener {
        void onPurchaseHistoryResponse(String skuType, int responseCode, List<Purchase> purchases);
    }

    public interface OnPurchaseFinishedListener {
        void onPurchaseCompleted(int responseCode, Purchase purchase);
        void onPurchaseFailed(int responseCode);
        void onPurchasePending(int responseCode, Purchase purchase);
        void onPurchaseError(String msg);
        void onPurchaseCanceled();
    }

    /**
     * onRepeatConsume is handed the purchase token that is already being consumed.
     */
    public interface OnConsumeFinishedListener {
        void onConsumeSuccess(String purchaseToken);
        void onConsumeFail(int responseCode, String purchaseToken);
        void onRepeatConsume(String msg);
    }
}
