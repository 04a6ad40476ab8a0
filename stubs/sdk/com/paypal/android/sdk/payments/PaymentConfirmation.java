// Stands in for the PayPal SDK's PaymentConfirmation: the result extra of a completed payment.
package com.paypal.android.sdk.payments;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class PaymentConfirmation implements Parcelable {

    private final PayPalPayment payment;

    private final ProofOfPayment proofOfPayment;

    public PaymentConfirmation(PayPalPayment payment, ProofOfPayment proofOfPayment) {
        this.payment = payment;
        this.proofOfPayment = proofOfPayment;
    }

    public PayPalPayment getPayment() {
        return payment;
    }

    public ProofOfPayment getProofOfPayment() {
        return proofOfPayment;
    }

    /**
     * Holds only response_type and response, whereas the PayPal SDK's confirmation JSON also
     * carries a client object naming the environment, platform and SDK.
     */
    public JSONObject toJSONObject() throws JSONException {
        return new JSONObject().put("response_type", "payment").put("response", proofOfPayment.toJSONObject());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeSerializable(payment);
        dest.writeString(proofOfPayment.toJSONObject().toString());
    }

    public static final Creator<PaymentConfirmation> CREATOR = new Creator<PaymentConfirmation>() {
        @Override
        public PaymentConfirmation createFromParcel(Parcel source) {
            PayPalPayment payment = (PayPalPayment) source.readSerializable();
            try {
                return new PaymentConfirmation(payment, new ProofOfPayment(new JSONObject(source.readString())));
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }

        @Override
        public PaymentConfirmation[] newArray(int size) {
            return new PaymentConfirmation[size];
        }
    };
}
