package com.cybevio.android.datatypes;

import java.util.ArrayList;

/**
 * Reply of getBanksList, read by Gson: the bank names under "data".
 */
public class GetBankListResult extends ApiStatus {
    ArrayList<String> data;

    public ArrayList<String> getData() {
        return data;
    }
}
