// Stands in for Razorpay's Checkout: shows no checkout sheet; Checkout.gateway answers the listener, and
// the only gateway here reports the payment cancelled.
package com.razorpay;

import org.json.JSONObject;

public class Checkout {

    public interface Gateway {
        void pay(String keyId, JSONObject options, PaymentResultListener listener);
    }

    public static Gateway gateway = new Gateway() {
        @Override
        public void pay(String keyId, JSONObject options, PaymentResultListener listener) {
            listener.onPaymentError(0, "Payment cancelled");
        }
    };

    private String keyId;

    public void setKeyID(String keyId) {
        this.keyId = keyId;
    }

    /**
     * The listener is passed here rather than found on the host activity.
     */
    public void open(JSONObject options, PaymentResultListener listener) {
        gateway.pay(keyId, options, listener);
    }
}
