// Stands in for the PayU India SDK's PaymentParams: the payment a PayU checkout is opened for.
package com.payu.india.Model;

import java.io.Serializable;

/**
 * Only setters exist in this stub, so nothing can read these fields back, unlike the PayU SDK
 * class, which also offers getters such as getKey.
 */
public class PaymentParams implements Serializable {

    private String key;

    private String amount;

    private String productInfo;

    private String firstName;

    private String email;

    private String txnId;

    private String surl;

    private String furl;

    private String phone;

    private String udf1;

    private String udf2;

    private String udf3;

    private String udf4;

    private String udf5;

    private int enableOneClickPayment;

    private String userCredentials;

    public void setKey(String key) {
        this.key = key;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setProductInfo(String productInfo) {
        this.productInfo = productInfo;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setTxnId(String txnId) {
        this.txnId = txnId;
    }

    public void setSurl(String surl) {
        this.surl = surl;
    }

    public void setFurl(String furl) {
        this.furl = furl;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setUdf1(String udf1) {
        this.udf1 = udf1;
    }

    public void setUdf2(String udf2) {
        this.udf2 = udf2;
    }

    public void setUdf3(String udf3) {
        this.udf3 = udf3;
    }

    public void setUdf4(String udf4) {
        this.udf4 = udf4;
    }

    public void setUdf5(String udf5) {
        this.udf5 = udf5;
    }

    public void setEnableOneClickPayment(int enableOneClickPayment) {
        this.enableOneClickPayment = enableOneClickPayment;
    }

    public void setUserCredentials(String userCredentials) {
        this.userCredentials = userCredentials;
    }
}
