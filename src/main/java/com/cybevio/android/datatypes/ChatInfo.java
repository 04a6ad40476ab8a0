package com.cybevio.android.datatypes;

import com.cybevio.android.utils.JsonUtils;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * The "datainfo" of a dataurl item whose datatype has no type of its own, and the "userinfo" of a
 * private chat. For a user it is the UserInfo itself; a static alert adds content and imageurl,
 * a payment object the gateway's values (PayU hashes and parameters, PayPal's clientId).
 * The Paytm values are static: MerchantActivity and CybevioEventDetailActivity read them later
 * from the class.
 */
public class ChatInfo extends UserInfo {
    int unreadCount;
    String content, imageurl;
    String description, environment, clientId;
    String key, productinfo, txnId, surl, furl, usercredentials;
    int onetapenabled;
    HashMap<String, String> usercards;
    String payment_hash, get_merchant_ibibo_codes_hash, vas_for_mobile_sdk_hash,
            payment_related_details_for_mobile_sdk_hash, delete_user_card_hash, get_user_cards_hash,
            edit_user_card_hash, save_user_card_hash, check_offer_status_hash, check_isDomestic_hash;

    static String amount;
    static String callBackUrl, channelId, checkSum, custId, industryTypeId, MID, orderId, website, wellatId;

    /**
     * Returns null for null input. Gson reads the instance fields, UserInfo's included, from keys
     * of the same names; it skips static fields, so those are read here. A static value is
     * replaced only by a datainfo that carries it ("amount", or "MID" for the Paytm set) and
     * otherwise kept from the last payment object.
     */
    public static ChatInfo getNewInstance(JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }
        ChatInfo chatInfo = (ChatInfo) JsonUtils.getObject(jsonObject.toString(), ChatInfo.class);
        if (jsonObject.has("amount")) {
            amount = JsonUtils.getString(jsonObject, "amount");
        }
        if (jsonObject.has("MID")) {
            MID = JsonUtils.getString(jsonObject, "MID");
            callBackUrl = JsonUtils.getString(jsonObject, "callBackUrl");
            channelId = JsonUtils.getString(jsonObject, "channelId");
            checkSum = JsonUtils.getString(jsonObject, "checkSum");
            custId = JsonUtils.getString(jsonObject, "custId");
            industryTypeId = JsonUtils.getString(jsonObject, "industryTypeId");
            orderId = JsonUtils.getString(jsonObject, "orderId");
            website = JsonUtils.getString(jsonObject, "website");
            wellatId = JsonUtils.getString(jsonObject, "wellatId");
        }
        return chatInfo;
    }

    public int getUnreadCount() {
        return unreadCount;
    }

    public String getContent() {
        return content;
    }

    public String getImageurl() {
        return imageurl;
    }

    public String getDescription() {
        return description;
    }

    public String getEnvironment() {
        return environment;
    }

    public String getClientId() {
        return clientId;
    }

    public String getKey() {
        return key;
    }

    public String getProductinfo() {
        return productinfo;
    }

    public String getTxnId() {
        return txnId;
    }

    public String getSurl() {
        return surl;
    }

    public String getFurl() {
        return furl;
    }

    public String getUsercredentials() {
        return usercredentials;
    }

    public int getOnetapenabled() {
        return onetapenabled;
    }

    public HashMap<String, String> getUsercards() {
        return usercards;
    }

    public String getPayment_hash() {
        return payment_hash;
    }

    public String getGet_merchant_ibibo_codes_hash() {
        return get_merchant_ibibo_codes_hash;
    }

    public String getVas_for_mobile_sdk_hash() {
        return vas_for_mobile_sdk_hash;
    }

    public String getPayment_related_details_for_mobile_sdk_hash() {
        return payment_related_details_for_mobile_sdk_hash;
    }

    public String getDelete_user_card_hash() {
        return delete_user_card_hash;
    }

    public String getGet_user_cards_hash() {
        return get_user_cards_hash;
    }

    public String getEdit_user_card_hash() {
        return edit_user_card_hash;
    }

    public String getSave_user_card_hash() {
        return save_user_card_hash;
    }

    public String getCheck_offer_status_hash() {
        return check_offer_status_hash;
    }

    public String getCheck_isDomestic_hash() {
        return check_isDomestic_hash;
    }

    public static String getAmount() {
        return amount;
    }

    public static String getCallBackUrl() {
        return callBackUrl;
    }

    public static String getChannelId() {
        return channelId;
    }

    public static String getCheckSum() {
        return checkSum;
    }

    public static String getCustId() {
        return custId;
    }

    public static String getIndustryTypeId() {
        return industryTypeId;
    }

    public static String getMID() {
        return MID;
    }

    public static String getOrderId() {
        return orderId;
    }

    public static String getWebsite() {
        return website;
    }

    public static String getWellatId() {
        return wellatId;
    }
}
