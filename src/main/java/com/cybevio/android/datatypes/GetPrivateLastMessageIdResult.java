/*
 * Holds status and error plus a nested data object carrying a last private message id and a
 * private chat count. It declares no JSON parsing of its own, so values arrive only through the
 * setters.
 */
package com.cybevio.android.datatypes;

public class GetPrivateLastMessageIdResult extends ApiStatus {

    GetPrivateLastMessageIdResultData data;

    public GetPrivateLastMessageIdResultData getData() {
        return data;
    }

    public void setData(GetPrivateLastMessageIdResultData data) {
        this.data = data;
    }


    public static class GetPrivateLastMessageIdResultData {

        /**
         * Both values are kept as strings, so a caller that needs numbers must parse them itself.
         */
        String privatelastmessageid;
        String privatechatcount;

        public String getPrivatelastmessageid() {
            return privatelastmessageid;
        }

        public void setPrivatelastmessageid(String privatelastmessageid) {
            this.privatelastmessageid = privatelastmessageid;
        }

        public String getPrivatechatcount() {
            return privatechatcount;
        }

        public void setPrivatechatcount(String privatechatcount) {
            this.privatechatcount = privatechatcount;
        }
    }

}
