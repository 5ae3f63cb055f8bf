// Stand-in for Play Billing's BillingClient (not served here): answers unpaid, owns nothing, every purchase flow ends canceled.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class BillingClient {

    public static class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    private final PurchasesUpdatedListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean ready;

    protected BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    /**
     * Reports success at once on the main looper; the real client binds to the Play billing
     * service, which can fail or disconnect.
     */
    public void startConnection(BillingClientStateListener stateListener) {
        ready = true;
        handler.post(() -> stateListener.onBillingSetupFinished(result()));
    }

    public boolean isReady() {
        return ready;
    }

    public void endConnection() {
        ready = false;
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (ready && listener != null)
            handler.post(() -> listener.onPurchasesUpdated(new BillingResult(1, "User canceled"), null));
        return result();
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener ackListener) {
        handler.post(() -> ackListener.onAcknowledgePurchaseResponse(new BillingResult(ready ? 8 : -1, "Item not owned")));
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener detailsListener) {
        List<ProductDetails> details = new ArrayList<>();
        if (ready)
            for (QueryProductDetailsParams.Product p : params.products)
                details.add(new ProductDetails(p.productId, p.productType));
        handler.post(() -> detailsListener.onProductDetailsResponse(result(), details));
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener purchasesListener) {
        // Always returns an empty list, where the real client returns the account's purchases.
        handler.post(() -> purchasesListener.onQueryPurchasesResponse(result(), new ArrayList<Purchase>()));
    }

    private BillingResult result() {
        return ready ? new BillingResult(0, "") : new BillingResult(-1, "Service disconnected");
    }
}
