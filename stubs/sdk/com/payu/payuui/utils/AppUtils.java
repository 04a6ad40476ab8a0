// Stands in for payuui's AppUtils: formats a rupee price.
package com.payu.payuui.utils;

public class AppUtils {

    public static String getPriceString(int price) {
        return "\u20B9 " + price;
    }
}
