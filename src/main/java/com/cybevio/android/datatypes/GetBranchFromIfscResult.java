package com.cybevio.android.datatypes;

/**
 * Reply of getBranchFromIfsc, read by Gson.
 */
public class GetBranchFromIfscResult extends ApiStatus {
    GetBranchFromIfscResultData data;

    public GetBranchFromIfscResultData getData() {
        return data;
    }

    /**
     * A bank account: the lookup fills bankname, branch and ifsc, the bank screen adds the
     * holder's accountname, accountno and accounttype. These are UserInfo's bank fields, with the
     * same keys.
     */
    public static class GetBranchFromIfscResultData extends UserInfo {
    }
}
