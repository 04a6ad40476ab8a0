package com.cybevio.android.datatypes;

/**
 * Reply of an image upload (SendFileTask), read by Gson: the stored image's URLs under "data".
 */
public class ImageUploadResult extends ApiStatus {
    ImageType data;

    public ImageType getData() {
        return data;
    }
}
