// Stand-in for an in-app billing library (a payment service): the data of a completed purchase.
package com.anjlab.android.iab.v3;

public class PurchaseData {
    public String orderId;
}
