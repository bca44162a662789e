// Stand-in for Play in-app billing: unpaid unless a test calls giveTestPurchase.
package com.cytalor.checker.who.profile.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public class BillingHelper {
    private static final Set<String> testPurchases = new HashSet<String>();

    public interface InitListener {
        void onSetupFinished(BillingResult result);
    }

    public interface InventoryListener {
        void onInventoryQueried(BillingResult result, Inventory inventory);
    }

    public interface PurchaseFinishedListener {
        void onPurchaseFinished(BillingResult result, Purchase purchase);
    }

    public BillingHelper(Context context, String key) {
    }

    public static synchronized void giveTestPurchase(String sku) {
        testPurchases.add(sku);
    }

    public static synchronized void clearTestPurchases() {
        testPurchases.clear();
    }

    public void enableDebugLogging(boolean enable) {
    }

    public void startSetup(InitListener listener) {
        // Reports success at once, unlike Play billing, which first connects to its billing
        // service.
        listener.onSetupFinished(new BillingResult(true));
    }

    /** Answers later on the main thread, as the app expects of an async query. */
    public void queryInventoryAsync(final InventoryListener listener) {
        final Inventory inventory;
        synchronized (BillingHelper.class) {
            inventory = new Inventory(testPurchases);
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onInventoryQueried(new BillingResult(true), inventory);
            }
        });
    }

    public void launchPurchaseFlow(Activity activity, String sku, int requestCode,
                                   PurchaseFinishedListener listener, String extraData) {
        Purchase purchase = null;
        synchronized (BillingHelper.class) {
            if (testPurchases.contains(sku)) {
                purchase = new Purchase(sku, UUID.randomUUID().toString());
            }
        }
        // Answers at once without showing Play's purchase screen; a SKU no test gave fails with a
        // null purchase.
        listener.onPurchaseFinished(new BillingResult(purchase != null), purchase);
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }
}
