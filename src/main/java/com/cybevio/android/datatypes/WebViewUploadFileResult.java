package com.cybevio.android.datatypes;

/**
 * Reply of a file upload started from a web page, read by Gson. Both values are handed back to
 * the page's script.
 */
public class WebViewUploadFileResult {
    String filename;
    String path;

    public String getFilename() {
        return filename;
    }

    public String getPath() {
        return path;
    }
}
