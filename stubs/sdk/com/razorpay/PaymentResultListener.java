// Stands in for Razorpay checkout's PaymentResultListener: the outcome of a checkout.
package com.razorpay;

public interface PaymentResultListener {

    void onPaymentSuccess(String razorpayPaymentID);

    void onPaymentError(int code, String response);
}
