package com.cybevio.android.datatypes;

/**
 * An app update prompt: title, an HTML body and the URL to open. cancel 1 names the dismiss
 * button "Cancel" (else "Later"), update 1 names the other one "Update" (else "Install").
 */
public class CheckCybevioResult extends ApiStatus {
    String title;
    String html;
    String url;
    int cancel;
    int update;

    public String getTitle() {
        return title;
    }

    public String getHtml() {
        return html;
    }

    public String getUrl() {
        return url;
    }

    public int getCancel() {
        return cancel;
    }

    public int getUpdate() {
        return update;
    }
}
