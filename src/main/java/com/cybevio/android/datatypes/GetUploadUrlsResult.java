package com.cybevio.android.datatypes;

/**
 * Reply of getuploadurls, read by Gson: the upload and share URLs under "data".
 */
public class GetUploadUrlsResult extends ApiStatus {
    GetUploadUrlsData data;

    public GetUploadUrlsData getData() {
        return data;
    }
}
