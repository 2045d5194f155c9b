// Plain stand-in for Google Play Billing 3.x (billing is not rebuilt): it answers unpaid unless a test has set the next purchase paid.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

/**
 * The store: a small product table, and the purchases owned on this device (kept across clients, as the
 * Play Store keeps them). A billing flow completes no purchase: the player cancels, unless a test's own call
 * to {@link #setNextPurchasePaid()} has set the next one paid.
 */
public class BillingClient {
    public static class BillingResponseCode {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int SERVICE_UNAVAILABLE = 2;
        public static final int ITEM_UNAVAILABLE = 4;
        public static final int DEVELOPER_ERROR = 5;
        public static final int ITEM_ALREADY_OWNED = 7;
        public static final int ITEM_NOT_OWNED = 8;
    }

    public static class SkuType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";
    }

    private static final String[][] PRODUCTS = {
            {"com.neo.gem60", "60 Gems", "0.99", "990000"},
            {"com.neo.gem300", "300 Gems", "4.99", "4990000"},
            {"com.neo.gem980", "980 Gems", "14.99", "14990000"},
            {"com.neo.pre.reward", "Pre-registration reward", "0.00", "0"}};
    static final List<Purchase> owned = Collections.synchronizedList(new ArrayList<Purchase>());
    private static boolean nextPaid;

    private final PurchasesUpdatedListener listener;
    private final Handler main = new Handler(Looper.getMainLooper());

    private BillingClient(Context context, PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    /** For tests only: the next billing flow completes as paid. */
    public static void setNextPurchasePaid() {
        nextPaid = true;
    }

    /** For tests only: a purchase the store holds with no order id, as a redeemed code or pre-registration gives. */
    public static void grantWithoutOrder(String sku) throws Exception {
        owned.add(purchase(sku, "", ""));
    }

    /** For tests only: a purchase paid for this order in an earlier run of the program and never consumed. */
    public static void grantPaid(String sku, String orderId) throws Exception {
        owned.add(purchase(sku, "", orderId));
    }

    /** For tests only: forget every purchase. */
    public static void reset() {
        owned.clear();
        nextPaid = false;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public static class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Builds with no checks; the library's build throws when enablePendingPurchases was not
         * called.
         */
        public BillingClient build() {
            return new BillingClient(context, listener);
        }
    }

    private static BillingResult result(int code, String message) {
        return new BillingResult(code, message);
    }

    /**
     * Always reports OK on the main thread without connecting; the library can report setup
     * failures such as BILLING_UNAVAILABLE.
     */
    public void startConnection(final BillingClientStateListener stateListener) {
        main.post(new Runnable() {
            @Override
            public void run() {
                stateListener.onBillingSetupFinished(result(BillingResponseCode.OK, ""));
            }
        });
    }

    /**
     * Does nothing here, while the library closes its connection to the Play service.
     */
    public void endConnection() {
    }

    /**
     * Answers from the fixed PRODUCTS table as inapp USD items whatever sku type the params name;
     * unknown skus are left out, not queried from the store.
     */
    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener detailsListener) {
        final List<SkuDetails> details = new ArrayList<>();
        try {
            for (String[] p : PRODUCTS) {
                if (!params.skus.contains(p[0])) continue;
                JSONObject json = new JSONObject().put("productId", p[0]).put("type", SkuType.INAPP).put("price", "$" + p[2])
                        .put("price_amount_micros", Long.parseLong(p[3])).put("price_currency_code", "USD")
                        .put("title", p[1]).put("description", p[1]);
                details.add(new SkuDetails(json.toString()));
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        main.post(new Runnable() {
            @Override
            public void run() {
                detailsListener.onSkuDetailsResponse(result(BillingResponseCode.OK, ""), details);
            }
        });
    }

    /**
     * Shows no purchase screen, unlike the library; the listener gets USER_CANCELED unless
     * setNextPurchasePaid was called first.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (params.skuDetails == null) return result(BillingResponseCode.DEVELOPER_ERROR, "SKU details are missing");
        final boolean paid = nextPaid;
        nextPaid = false;
        final List<Purchase> bought = new ArrayList<>();
        if (paid) {
            try {
                Purchase p = purchase(params.skuDetails.getSku(), params.accountId, params.profileId);
                owned.add(p);
                bought.add(p);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
        main.post(new Runnable() {
            @Override
            public void run() {
                if (paid) listener.onPurchasesUpdated(result(BillingResponseCode.OK, ""), bought);
                else listener.onPurchasesUpdated(result(BillingResponseCode.USER_CANCELED, "User canceled"), null);
            }
        });
        return result(BillingResponseCode.OK, "");
    }

    /**
     * The signature is not the RSA signature Google Play gives, so checking it against the app's
     * public key fails.
     */
    private static Purchase purchase(String sku, String accountId, String profileId) throws Exception {
        JSONObject json = new JSONObject().put("orderId", "GPA.standin-" + UUID.randomUUID()).put("packageName", "com.game.sdk")
                .put("productId", sku).put("purchaseTime", System.currentTimeMillis()).put("purchaseState", 0)
                .put("purchaseToken", "token-" + UUID.randomUUID()).put("quantity", 1).put("acknowledged", false);
        if (accountId != null && !accountId.isEmpty()) json.put("obfuscatedAccountId", accountId);
        if (profileId != null && !profileId.isEmpty()) json.put("obfuscatedProfileId", profileId);
        String json1 = json.toString();
        return new Purchase(json1, android.util.Base64.encodeToString(("signed:" + json1.hashCode()).getBytes(), android.util.Base64.NO_WRAP));
    }

    private static Purchase find(String token) {
        synchronized (owned) {
            for (Purchase p : owned) if (p.getPurchaseToken().equals(token)) return p;
        }
        return null;
    }

    public Purchase.PurchasesResult queryPurchases(String skuType) {
        List<Purchase> list = SkuType.INAPP.equals(skuType) ? new ArrayList<>(owned) : new ArrayList<Purchase>();
        return new Purchase.PurchasesResult(result(BillingResponseCode.OK, ""), list);
    }

    public void consumeAsync(final ConsumeParams params, final ConsumeResponseListener consumeListener) {
        final Purchase p = find(params.purchaseToken);
        if (p != null) owned.remove(p);
        main.post(new Runnable() {
            @Override
            public void run() {
                consumeListener.onConsumeResponse(p != null ? result(BillingResponseCode.OK, "")
                        : result(BillingResponseCode.ITEM_NOT_OWNED, "Item not owned"), params.purchaseToken);
            }
        });
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, final AcknowledgePurchaseResponseListener ackListener) {
        final Purchase p = find(params.purchaseToken);
        if (p != null) p.acknowledged = true;
        main.post(new Runnable() {
            @Override
            public void run() {
                ackListener.onAcknowledgePurchaseResponse(p != null ? result(BillingResponseCode.OK, "")
                        : result(BillingResponseCode.ITEM_NOT_OWNED, "Item not owned"));
            }
        });
    }
}
