// Stands in for Play services' GoogleSignInAccount: the signed-in Google account.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInAccount {

    private final String displayName;

    private final String email;

    private final String idToken;

    /**
     * Public here so a run can build its own account; Play services gives apps no public
     * constructor.
     */
    public GoogleSignInAccount(String displayName, String email, String idToken) {
        this.displayName = displayName;
        this.email = email;
        this.idToken = idToken;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getEmail() {
        return email;
    }

    public String getIdToken() {
        return idToken;
    }
}
