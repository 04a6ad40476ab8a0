/*
 * Callbacks the payment flows use for completion and progress dialogs.
 */
package com.cybevio.android.utils;

public interface PaymentProcessListner {

    public void onPaymentCompleted();
    public void showProgressDialog(String message);
    public void hideProgressDialog();
}
