// Stands in for the Paytm PG SDK's PaytmPGService: shows no Paytm page; PaytmPGService.gateway answers the
// transaction, and the only gateway here cancels it.
package com.paytm.pgsdk;

import android.content.Context;
import android.os.Bundle;

public class PaytmPGService {

    public interface Gateway {
        void pay(PaytmOrder order, PaytmPaymentTransactionCallback callback);
    }

    public static Gateway gateway = new Gateway() {
        @Override
        public void pay(PaytmOrder order, PaytmPaymentTransactionCallback callback) {
            callback.onTransactionCancel("Transaction cancelled", new Bundle());
        }
    };

    private PaytmOrder order;

    public static PaytmPGService getStagingService() {
        return new PaytmPGService();
    }

    public void initialize(PaytmOrder order, Object clientCertificate) {
        this.order = order;
    }

    public void startPaymentTransaction(Context context, boolean hideHeader, boolean sendAllChecksumResponseParams,
                                        PaytmPaymentTransactionCallback callback) {
        gateway.pay(order, callback);
    }
}
