// Stands in for the PayPal SDK's PaymentActivity: shows no PayPal sheet; PaymentActivity.gateway decides
// the result, and the only gateway here cancels.
package com.paypal.android.sdk.payments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class PaymentActivity extends Activity {

    public interface Gateway {
        /**
         * Null: the payment was cancelled.
         */
        PaymentConfirmation pay(PayPalPayment payment);
    }

    public static Gateway gateway = new Gateway() {
        @Override
        public PaymentConfirmation pay(PayPalPayment payment) {
            return null;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PaymentConfirmation confirmation = gateway.pay((PayPalPayment) getIntent().getSerializableExtra("com.paypal.android.sdk.payment"));
        if (confirmation == null) {
            setResult(RESULT_CANCELED);
        } else {
            setResult(RESULT_OK, new Intent().putExtra("com.paypal.android.sdk.paymentConfirmation", confirmation));
        }
        finish();
    }
}
