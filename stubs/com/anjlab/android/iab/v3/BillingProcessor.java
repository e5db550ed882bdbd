// Stand-in for an in-app billing library (a payment service): the service is there but never
// takes payment. purchase() and subscribe() only record a pending purchase; the one way to pay is
// a test's own call to completePendingPurchase(). Callbacks to the app come on the main thread.
package com.anjlab.android.iab.v3;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class BillingProcessor {
    public interface IBillingHandler {
        void onProductPurchased(String productId, PurchaseInfo details);

        void onPurchaseHistoryRestored();

        void onBillingError(int errorCode, Throwable error);

        void onBillingInitialized();
    }

    public interface IPurchasesResponseListener {
        void onPurchasesSuccess();

        void onPurchasesError();
    }

    private static final class Pending {
        final BillingProcessor processor;
        final String productId;

        Pending(BillingProcessor processor, String productId) {
            this.processor = processor;
            this.productId = productId;
        }
    }

    private static final List<Pending> PENDING = new ArrayList<>();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final IBillingHandler handler;
    private final Set<String> owned = new HashSet<>();
    private volatile boolean released;

    public BillingProcessor(Context context, String licenseKey, IBillingHandler handler) {
        this.handler = handler;
    }

    public static boolean isIabServiceAvailable(Context context) {
        return true;
    }

    public void initialize() {
        mainHandler.post(() -> {
            if (!released) {
                handler.onBillingInitialized();
            }
        });
    }

    /** Records a pending purchase of productId; nothing is paid. */
    public boolean purchase(Activity activity, String productId) {
        synchronized (PENDING) {
            if (released) {
                return false;
            }
            PENDING.add(new Pending(this, productId));
            return true;
        }
    }

    /** Records a pending subscription to productId; nothing is paid. */
    public boolean subscribe(Activity activity, String productId) {
        return purchase(activity, productId);
    }

    /** Succeeds only for a product whose purchase was completed and not yet consumed. */
    public void consumePurchaseAsync(String productId, IPurchasesResponseListener listener) {
        boolean consumed;
        synchronized (PENDING) {
            consumed = !released && owned.remove(productId);
        }
        mainHandler.post(() -> {
            if (consumed) {
                listener.onPurchasesSuccess();
            } else {
                listener.onPurchasesError();
            }
        });
    }

    /** Ends this processor: its pending purchases are dropped and its handler hears no more. */
    public void release() {
        synchronized (PENDING) {
            released = true;
            PENDING.removeIf(p -> p.processor == this);
        }
    }

    /**
     * For tests only; nothing in the app or its start calls it. Completes the last pending
     * purchase as paid with the given order id: the product becomes owned and that processor's
     * handler gets onProductPurchased. Returns false, doing nothing, when none is pending.
     */
    public static boolean completePendingPurchase(String orderId) {
        Pending p;
        synchronized (PENDING) {
            if (PENDING.isEmpty()) {
                return false;
            }
            p = PENDING.remove(PENDING.size() - 1);
            p.processor.owned.add(p.productId);
        }
        PurchaseData data = new PurchaseData();
        data.orderId = orderId;
        p.processor.handler.onProductPurchased(p.productId, new PurchaseInfo(data));
        return true;
    }
}
