// Plain stand-in for Google Play Billing 3.x (billing is not rebuilt): it answers unpaid unless a test has set the next purchase paid.
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult result);

    void onBillingServiceDisconnected();
}
