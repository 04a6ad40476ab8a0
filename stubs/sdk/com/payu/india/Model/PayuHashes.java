// Stands in for the PayU India SDK's PayuHashes: the server-made hashes a PayU checkout is opened with.
package com.payu.india.Model;

import java.io.Serializable;

/**
 * This stub stores each hash but offers no getter to read it back, unlike the PayU SDK class,
 * which provides getters such as getPaymentHash.
 */
public class PayuHashes implements Serializable {

    private String paymentHash;

    private String merchantIbiboCodesHash;

    private String vasForMobileSdkHash;

    private String paymentRelatedDetailsForMobileSdkHash;

    private String deleteCardHash;

    private String storedCardsHash;

    private String editCardHash;

    private String saveCardHash;

    private String checkOfferStatusHash;

    private String checkIsDomesticHash;

    public void setPaymentHash(String paymentHash) {
        this.paymentHash = paymentHash;
    }

    public void setMerchantIbiboCodesHash(String merchantIbiboCodesHash) {
        this.merchantIbiboCodesHash = merchantIbiboCodesHash;
    }

    public void setVasForMobileSdkHash(String vasForMobileSdkHash) {
        this.vasForMobileSdkHash = vasForMobileSdkHash;
    }

    public void setPaymentRelatedDetailsForMobileSdkHash(String paymentRelatedDetailsForMobileSdkHash) {
        this.paymentRelatedDetailsForMobileSdkHash = paymentRelatedDetailsForMobileSdkHash;
    }

    public void setDeleteCardHash(String deleteCardHash) {
        this.deleteCardHash = deleteCardHash;
    }

    public void setStoredCardsHash(String storedCardsHash) {
        this.storedCardsHash = storedCardsHash;
    }

    public void setEditCardHash(String editCardHash) {
        this.editCardHash = editCardHash;
    }

    public void setSaveCardHash(String saveCardHash) {
        this.saveCardHash = saveCardHash;
    }

    public void setCheckOfferStatusHash(String checkOfferStatusHash) {
        this.checkOfferStatusHash = checkOfferStatusHash;
    }

    public void setCheckIsDomesticHash(String checkIsDomesticHash) {
        this.checkIsDomesticHash = checkIsDomesticHash;
    }
}
