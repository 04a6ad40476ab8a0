// Stands in for Play services' GoogleSignInApi: signs in only the account a run has set on
// GoogleSignInApi.account, and otherwise fails.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.OptionalPendingResult;

public class GoogleSignInApi {

    /**
     * The Google account that signs in. Null: every sign-in fails.
     */
    public static GoogleSignInAccount account;

    /**
     * Nothing in the app handles this intent. The caller starts it for a result, and the result
     * delivered back to its onActivityResult is read by getSignInResultFromIntent.
     */
    public Intent getSignInIntent(GoogleApiClient client) {
        return new Intent("com.google.android.gms.auth.GOOGLE_SIGN_IN");
    }

    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
        return new GoogleSignInResult(account);
    }

    public OptionalPendingResult<GoogleSignInResult> silentSignIn(GoogleApiClient client) {
        return new OptionalPendingResult<>(new GoogleSignInResult(account));
    }
}
