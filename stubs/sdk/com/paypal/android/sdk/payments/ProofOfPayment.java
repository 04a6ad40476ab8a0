// Stands in for the PayPal SDK's ProofOfPayment: PayPal's record of a completed payment.
package com.paypal.android.sdk.payments;

import org.json.JSONObject;

public class ProofOfPayment {

    private final JSONObject json;

    public ProofOfPayment(JSONObject json) {
        this.json = json;
    }

    public JSONObject toJSONObject() {
        return json;
    }
}
