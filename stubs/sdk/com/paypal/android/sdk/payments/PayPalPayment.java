// Stands in for the PayPal SDK's PayPalPayment: what is to be paid.
package com.paypal.android.sdk.payments;

import java.io.Serializable;
import java.math.BigDecimal;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serializable in this stub, whereas the PayPal SDK's payment is Parcelable.
 */
public class PayPalPayment implements Serializable {

    private final BigDecimal amount;

    private final String currencyCode;

    private final String shortDescription;

    private final String paymentIntent;

    private String custom;

    public PayPalPayment(BigDecimal amount, String currencyCode, String shortDescription, String paymentIntent) {
        this.amount = amount;
        this.currencyCode = currencyCode;
        this.shortDescription = shortDescription;
        this.paymentIntent = paymentIntent;
    }

    public PayPalPayment custom(String custom) {
        this.custom = custom;
        return this;
    }

    public JSONObject toJSONObject() throws JSONException {
        return new JSONObject()
                .put("amount", amount.toPlainString())
                .put("currency_code", currencyCode)
                .put("short_description", shortDescription)
                .put("intent", paymentIntent)
                .put("custom", custom);
    }
}
