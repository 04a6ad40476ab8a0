package com.cybevio.android.datatypes;

/**
 * Top of every backend reply: status and error. error is null on success, so callers check
 * getError() before reading the rest. Gson fills both from keys of the same names.
 */
public class ApiStatus {
    String status;
    String error;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }
}
