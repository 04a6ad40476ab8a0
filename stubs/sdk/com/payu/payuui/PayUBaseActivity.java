// Stands in for PayU's checkout screen (payuui PayUBaseActivity): shows no PayU page; PayUBaseActivity.gateway
// decides the result, and the only gateway here cancels.
package com.payu.payuui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.payu.india.Model.PaymentParams;

public class PayUBaseActivity extends Activity {

    public interface Gateway {
        /**
         * The payu_response JSON handed back to the caller, or null: the payment was cancelled.
         */
        String pay(PaymentParams params);
    }

    public static Gateway gateway = new Gateway() {
        @Override
        public String pay(PaymentParams params) {
            return null;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String response = gateway.pay((PaymentParams) getIntent().getSerializableExtra("payment_params"));
        if (response == null) {
            setResult(RESULT_CANCELED);
        } else {
            setResult(RESULT_OK, new Intent().putExtra("payu_response", response));
        }
        finish();
    }
}
