/*
 * Stand-in for Google Play billing (a billing service that can't be had here). A purchase is
 * answered unpaid (null data) unless a test called grantNextPurchase() since the last purchase;
 * then it is paid, with fresh purchase data. The answer comes on the activity's UI thread.
 */
package com.android.billingclient.api;

import android.app.Activity;

import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

public class BillingClient {

    public interface PurchaseListener {
        /** purchaseData null = unpaid. */
        void onPurchaseResult(String productId, String purchaseData);
    }

    private static final AtomicBoolean nextPurchasePaid = new AtomicBoolean(false);
    private static final Random random = new Random();

    /** A test's own call: the next purchase is paid. */
    public static void grantNextPurchase() {
        nextPurchasePaid.set(true);
    }

    public static void purchase(Activity activity, final String productId, final PurchaseListener listener) {
        final String purchaseData = nextPurchasePaid.getAndSet(false) ? purchaseData(productId) : null;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                listener.onPurchaseResult(productId, purchaseData);
            }
        });
    }

    /** {"productId":..,"orderId":"GPA.<random>","purchaseToken":"<random uuid>"} */
    private static String purchaseData(String productId) {
        Map<String, Object> data = new LinkedHashMap<String, Object>();
        data.put("productId", productId);
        data.put("orderId", String.format(Locale.US, "GPA.%04d-%04d-%04d-%05d",
                random.nextInt(10000), random.nextInt(10000), random.nextInt(10000), random.nextInt(100000)));
        data.put("purchaseToken", UUID.randomUUID().toString());
        return new JSONObject(data).toString();
    }
}
