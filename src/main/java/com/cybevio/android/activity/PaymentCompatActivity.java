package com.cybevio.android.activity;

import android.content.Intent;
import android.os.Bundle;

import com.cybevio.android.datatypes.ChatType;
import com.cybevio.android.utils.PaymentProcessListner;
import com.cybevio.android.utils.PayuPaymentProcess;
import com.cybevio.android.utils.RajorpayPaymentProcess;

/**
 * Base of the screens that can start a payment from a razorpay or payu data url. The subclass
 * implements the PaymentProcessListner callbacks. Activity results are passed on to the PayU
 * process; the Razorpay checkout answers its process directly.
 */
public abstract class PaymentCompatActivity extends SuperActivity implements PaymentProcessListner {

    protected RajorpayPaymentProcess mRajorPayPaymentProcess;

    protected PayuPaymentProcess mPayuPaymentProcess;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mRajorPayPaymentProcess = RajorpayPaymentProcess.with(this).setPaymentListener(this);
        mPayuPaymentProcess = PayuPaymentProcess.with(this).setPaymentListener(this);
    }

    /**
     * Starts the gateway named by the datatype with the payment info the server sent in datainfo.
     * Other datatypes are ignored.
     */
    public void handlePayNowAction(ChatType data) {
        if (data.getDatatype().equals("razorpay")) {
            mRajorPayPaymentProcess.startProcess(data.getDatainfo());
        } else if (data.getDatatype().equals("payu")) {
            mPayuPaymentProcess.startProcess(data.getDatainfo());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        mPayuPaymentProcess.handleActivityResult(requestCode, resultCode, data);
    }
}
