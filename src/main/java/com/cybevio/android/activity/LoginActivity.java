/*
 * Runs the sign-in screen, where users log in with email and password, Google or Facebook. Each
 * route posts credentials to the backend through ServiceTask. On success it stores the returned
 * device id, token and user info, opens UserMetaInformationActivity and finishes. Google silent
 * sign-in runs in onStart, and its result, cached or asynchronous, reaches handleSignInResult.
 * Facebook outcomes reach the registered callback because onActivityResult forwards every result
 * to callbackManager. Both social routes meet in updateData, and all three routes share mTvNext,
 * which reads "Logging in..." and is disabled while a request is in flight.
 */
package com.cybevio.android.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.LoggingBehavior;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.OptionalPendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.cybevio.android.R;
import com.cybevio.android.datatypes.RegisterUserResult;
import com.cybevio.android.service.ServiceTask;
import com.cybevio.android.utils.AppUtils;
import com.cybevio.android.utils.JsonUtils;
import com.cybevio.android.utils.Logger;

import java.util.Arrays;
import java.util.HashMap;

import org.json.JSONObject;

public class LoginActivity extends SuperActivity implements View.OnFocusChangeListener,
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
    EditText mEtEmail;
    EditText mEtPassword;
    TextView mTvNext;
    private static final String TAG = LoginActivity.class.getSimpleName();
    /**
     * Label and divider colors for the input fields; set in setUpVariables and applied by
     * handleFocus depending on focus and emptiness.
     */
    int mHighLightColor;
    int mNormalColor;

    /**
     * Google plus variables
     */

    private static final int RC_SIGN_IN = 9001;

    // Keys for storing activity state in the Bundle.
    private static final String KEY_IS_RESOLVING = "is_resolving";
    private static final String KEY_SHOULD_RESOLVE = "should_resolve";
    /**
     * Built in setUpGooglePlus; onStart uses it for silent sign-in, signIn builds the sign-in
     * intent from it, and onStop disconnects it.
     */
    private GoogleApiClient mGoogleApiClient;

    /**
     * Both flags are written to the saved-state bundle; onConnectionFailed starts a resolution
     * only when mShouldResolve is true and mIsResolving is false, so at most one resolution runs
     * at a time.
     */
    private boolean mIsResolving = false;
    private boolean mShouldResolve = false;
    View mGooglePlusLogin;
    View mFbLogin;
    View mLoginDivider;
    /**
     * Created in setupFBLogin; onActivityResult passes every result to it so the Facebook SDK can
     * call the callback registered with LoginManager.
     */
    CallbackManager callbackManager;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The SDK is initialized ahead of init so that Facebook calls made while setting up the
        // screen, such as reading the current access token, find it ready.
        FacebookSdk.sdkInitialize(this);
        init(R.layout.activity_login);
    }

    @Override
    void initializeComponents() {
        mEtEmail = (EditText) findViewById(R.id.et_email);
        mEtPassword = (EditText) findViewById(R.id.et_password);
        mTvNext = (TextView) findViewById(R.id.tv_next);
        mGooglePlusLogin = findViewById(R.id.gplus_sign_in_button);
        mFbLogin = findViewById(R.id.fb_login_button);
        mLoginDivider = findViewById(R.id.login_divider);
    }


    @Override
    void setUpComponents() {
        // Clicks from all of these views go to this activity's onClick, which dispatches on view
        // id.
        mTvNext.setOnClickListener(this);
        findViewById(R.id.iv_back_icon).setOnClickListener(this);
        findViewById(R.id.tv_forgot_password).setOnClickListener(this);
        mGooglePlusLogin.setOnClickListener(this);
        mFbLogin.setOnClickListener(this);
        // Focus changes on both fields drive the floating-label animation and recoloring in
        // handleFocus.
        mEtEmail.setOnFocusChangeListener(this);
        mEtPassword.setOnFocusChangeListener(this);
    }

    @Override
    void setUpVariables() {
        mHighLightColor = ContextCompat.getColor(this, R.color.highlightcolor_fixed);
        mNormalColor = ContextCompat.getColor(this, R.color.grey);
        // The Google client is built here, so it already exists when onStart calls silentSignIn on
        // it.
        setUpGooglePlus();
        setupFBLogin();

    }

    public void setupFBLogin() {

        callbackManager = CallbackManager.Factory.create();

        //set data if facebook logged in
        if (AccessToken.getCurrentAccessToken() != null) {
            mFbLogin.setVisibility(View.GONE);
            getDataFromFB();
        }

        // Callback registration
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {

            @Override
            public void onSuccess(LoginResult loginResult) {

                Logger.log(TAG, "Login result");

                //store data accordingly
                getDataFromFB();

            }

            @Override
            public void onCancel() {
                Logger.log(TAG, "cancel");
            }

            @Override
            public void onError(FacebookException exception) {
                Logger.log(TAG, "onError ");
                exception.printStackTrace();
            }
        });

    }

    /**
     * gets the user data from the facebook graph api
     */


    private void getDataFromFB() {
        // Asynchronous Graph "me" request; the callback reads the profile fields, posts name,
        // email and the current token to the server with the method "setFacebookSession", then
        // hides the Facebook button and rechecks the divider.
        GraphRequest request = GraphRequest.newMeRequest(
                AccessToken.getCurrentAccessToken(),
                new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(
                            JSONObject object,
                            GraphResponse response) {
                        Log.v("LoginActivity", response.toString());
                        // Each field is read through JsonUtils.getString; gender and birthday are
                        // read as well, but birthday is only logged.
                        String name = JsonUtils.getString(object,"name");
                        String email = JsonUtils.getString(object,"email");
                        String gender = JsonUtils.getString(object,"gender");
                        String birthday = JsonUtils.getString(object,"birthday");
                        Log.v("LoginActivity", "birthday " + birthday);
                        updateData(name, email, gender, "setFacebookSession", AccessToken.getCurrentAccessToken().getToken());
                        mFbLogin.setVisibility(View.GONE);
                        updateLoginDivider();
                    }
                });

        FacebookSdk.addLoggingBehavior(LoggingBehavior.REQUESTS);

        Bundle parameters = new Bundle();
        // The fields parameter limits the Graph response to these five fields, which are the ones
        // the callback reads.
        parameters.putString("fields", "id,name,email,gender,birthday");
        request.setParameters(parameters);
        request.executeAsync();
    }


    @Override
    void getExtras() {

    }

    @Override
    protected void onStop() {
        super.onStop();
        // Disconnects the Google client each time the activity stops; onStart issues a fresh
        // silent sign-in on the next start.
        mGoogleApiClient.disconnect();
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(KEY_IS_RESOLVING, mIsResolving);
        outState.putBoolean(KEY_SHOULD_RESOLVE, mShouldResolve);
        Logger.log(TAG, "onSaved instance");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The Facebook callback manager sees every result first; Google sign-in results are then
        // picked out by RC_SIGN_IN, which is also the request code used for connection resolution
        // and the Play services error dialog.
        callbackManager.onActivityResult(requestCode, resultCode, data);

        Log.d(TAG, "onActivityResult:" + requestCode + ":" + resultCode + ":" + data);
        if (requestCode == RC_SIGN_IN) {
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            handleSignInResult(result);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back_icon:
                handleBackAction();
                break;
            case R.id.tv_next:
                handleLoginAction();
                break;
            case R.id.gplus_sign_in_button:
                handleGplusLoginAction();
                break;
            case R.id.fb_login_button:
                handleFbLoginAction();
                break;
            case R.id.tv_forgot_password:
                handleForgotPasswordAction();
            default:
                break;
        }
    }

    private void handleGplusLoginAction() {
        signIn();
    }


    private void signIn() {
        Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
        startActivityForResult(signInIntent, RC_SIGN_IN);
    }

    private void handleFbLoginAction() {
        // The comma-separated permission list is split by doFacebookLogin into the array passed to
        // LoginManager.
        doFacebookLogin(this, "user_likes, friends_likes, user_education_history, friends_education_history, user_work_history, friends_work_history, user_about_me, friends_about_me, user_status, friends_status, email, user_birthday, friends_birthday, user_hometown, friends_hometown, user_relationships, friends_relationships, user_interests, friends_interests, user_location, friends_location, user_website, friends_website, read_stream, user_events, friends_events");
    }

    public static void doFacebookLogin(Activity activity, String fbPermissionString) {
        String[] permission = fbPermissionString.split(",");
        for (String permissionName : permission) {
            Logger.log(TAG, permissionName);
        }
        // Starts the Facebook login UI; its outcome comes back through onActivityResult to the
        // callback registered in setupFBLogin.
        LoginManager.getInstance().logInWithReadPermissions(activity, Arrays.asList(permission));
    }


    private void handleForgotPasswordAction() {
        Intent intent = new Intent(this, ForgotPasswordActivity.class);
        startActivity(intent);
    }

    /**
     * Handle login action
     */
    private void handleLoginAction() {
        // Nothing is sent unless validation passes; isValidUserInput shows a toast for the first
        // failing check.
        boolean valid = isValidUserInput();
        if (valid) {
            HashMap<String, String> map = new HashMap<>();
            map.put("email", mEtEmail.getText().toString());
            map.put("password", mEtPassword.getText().toString());
            map.put("platform", "android");
            // POSTs to the "signinUser" method with request code 0. A result carrying an error
            // shows it and restores the button. Otherwise the device id, token and user id are
            // saved, the user info is stored as JSON under "user_info", a current Facebook token
            // is also pushed through FacebookLogin.setFacebookSession, and finishLogin runs.
            ServiceTask st = new ServiceTask("signinUser", map, RegisterUserResult.class, ServiceTask.ServiceReqeustType.POST, 0, new ServiceTask.ServiceResultListener() {
                @Override
                public void result(Object resultObj, int requestCode) {
                    RegisterUserResult result = (RegisterUserResult) resultObj;
                    if (result != null) {
                        if (result.getError() != null) {
                            AppUtils.showErrorMessage(result.getError());
                            mTvNext.setText("NEXT");
                            mTvNext.setEnabled(true);

                        } else {
                            mTvNext.setEnabled(true);
                            AppUtils.saveDeviceIdToken(result.getData().getDeviceId(), result.getData().getToken(),
                                    result.getData().getUserInfo().getUserid());
                            AppUtils.saveValue("user_info",AppUtils.convertToJson(result.getData().getUserInfo()),LoginActivity.this);
                            Logger.log(TAG, AppUtils.getValue("deviceid", LoginActivity.this));
                            Logger.log(TAG, "Userid " + result.getData().getUserInfo().getUserid());
                            if (AccessToken.getCurrentAccessToken() != null) {
                                FacebookLogin.setFacebookSession(AccessToken.getCurrentAccessToken().getToken(), null);
                            }
                            finishLogin();
                        }
                    }
                }
                @Override
                public void error(String error, int requestcode) {
                    AppUtils.showErrorMessage(error);
                    mTvNext.setText("NEXT");
                    mTvNext.setEnabled(true);
                }
            });
            st.execute();
            // Button state is set right after execute and restored to "NEXT" and enabled by the
            // error paths of the listener.
            mTvNext.setText("Logging in...");
            mTvNext.setEnabled(false);
        }
    }

    private void finishLogin() {
        // Opens the user meta screen with false as its flag, then finish removes this screen from
        // the back stack.
        Intent intent = UserMetaInformationActivity.createIntent(LoginActivity.this,
                false);
        startActivity(intent);
        finish();
    }


    private boolean isValidUserInput() {
        boolean isTrue = false;

        // Checks run in order: empty email, email pattern, then password length. For example
        // "abc12" (5 chars) is rejected as incorrect and "abc123" (6 chars) passes.
        if (mEtEmail.getText().toString().isEmpty()) {
            AppUtils.showToast(this, "Please write email");
        } else if (!Patterns.EMAIL_ADDRESS.matcher(mEtEmail.getText()).matches()) {
            AppUtils.showToast(this, "Please write a valid email");
        } else if (mEtPassword.getText().length() <= 5) {
            AppUtils.showToast(this, "Incorrect password");
        } else {
            isTrue = true;
        }
        return isTrue;
    }

    private void handleBackAction() {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // Back goes to the setup screen through SplashScreen instead of the default behaviour of
        // finishing this activity.
        SplashScreen.startSetupScreen(this);
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        v.getId();
        // Expects each field's grandparent to be a LinearLayout whose child 1 is a divider and
        // that contains a FrameLayout with id edit_view holding the label at index 0 and the
        // EditText at index 1.
        handleFocus((LinearLayout) v.getParent().getParent(), hasFocus);
    }

    private void handleFocus(LinearLayout parent, final boolean hasFocus) {
        FrameLayout frameLayout = (FrameLayout) parent.findViewById(R.id.edit_view);
        final TextView textView = (TextView) frameLayout.getChildAt(0);
        EditText editText = (EditText) frameLayout.getChildAt(1);
        final View divider = parent.getChildAt(1);
        // The EditText's measured height is the distance the label slides upward.
        final int height = editText.getMeasuredHeight();


        // Slides the hint label above the field on focus and back when focus is lost
        Animation a = new Animation() {

            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // With height 60: on focus the label is at -30 at half time and -60 at the end; on
                // losing focus it is at -30 at half time and back at 0 at the end.
                if (interpolatedTime == 1) {
                    textView.setTranslationY(hasFocus ? -height : 0);
                } else {
                    textView.setTranslationY(hasFocus ? -height * interpolatedTime : -height * (1 - interpolatedTime));
                }
            }
        };

        a.setDuration(100);

        // The slide runs only for an empty field, so a field with text keeps its label raised when
        // focus changes.
        if (editText.getText().toString().isEmpty()) {
            textView.startAnimation(a);
        }


        // Normal color only when the field is unfocused and empty; a focused field or one holding
        // text stays highlighted.
        if (!hasFocus && editText.getText().toString().isEmpty()) {
            divider.setBackgroundColor(mNormalColor);
            textView.setTextColor(mNormalColor);
        } else {
            divider.setBackgroundColor(mHighLightColor);
            textView.setTextColor(mHighLightColor);
        }


        Logger.log(TAG, "Animate");
    }


    private void setUpGooglePlus() {
        // Requests an ID token and the email; handleSignInResult later sends the ID token as
        // access_token in updateData.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken("YOUR_GOOGLE_CLIENT_ID.apps.googleusercontent.com")
                .requestEmail()
                .build();
        // enableAutoManage ties the client's connection to this activity's lifecycle and reports
        // connection failures to onConnectionFailed.
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .enableAutoManage(this, this)
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .build();
    }


    @Override
    protected void onStart() {
        super.onStart();

        // Runs on every start; a cached result is handled at once, otherwise the progress layout
        // shows until the callback delivers the result, and a success in either case posts to the
        // server.
        OptionalPendingResult<GoogleSignInResult> opr = Auth.GoogleSignInApi.silentSignIn(mGoogleApiClient);
        if (opr.isDone()) {
            // If the user's cached credentials are valid, the OptionalPendingResult will be "done"
            // and the GoogleSignInResult will be available instantly.
            Log.d(TAG, "Got cached sign-in");
            GoogleSignInResult result = opr.get();
            handleSignInResult(result);
        } else {
            // If the user has not previously signed in on this device or the sign-in has expired,
            // this asynchronous branch will attempt to sign in the user silently.  Cross-device
            // single sign-on will occur in this branch.
            showProgressDialog();
            opr.setResultCallback(new ResultCallback<GoogleSignInResult>() {
                @Override
                public void onResult(GoogleSignInResult googleSignInResult) {
                    hideProgressDialog();
                    handleSignInResult(googleSignInResult);
                }
            });
        }
    }

    private void hideProgressDialog() {
        // The progress indicator is a layout toggled between GONE and VISIBLE, not a dialog.
        findViewById(R.id.progress_layout).setVisibility(View.GONE);
    }

    private void showProgressDialog() {
        findViewById(R.id.progress_layout).setVisibility(View.VISIBLE);
    }


    /**
     * handles the google login response
     *
     * @param result
     */
    private void handleSignInResult(GoogleSignInResult result) {
        Log.d(TAG, "handleSignInResult:" + result.isSuccess());
        // On success the account's name and email, the fixed gender "female", the method
        // "setGoogleSession" and the ID token go to updateData, and the Google button is hidden.
        if (result.isSuccess()) {
            // Signed in successfully, show authenticated UI.
            GoogleSignInAccount acct = result.getSignInAccount();
            String name = acct.getDisplayName();
            String email = acct.getEmail();
            updateData(name, email, "female", "setGoogleSession", acct.getIdToken());
            updateUI(true);
            mGooglePlusLogin.setVisibility(View.GONE);
        } else {
            // Signed out, show unauthenticated UI.
            updateUI(false);
        }

        // Runs after both outcomes so the divider is hidden once the Facebook button is also gone.
        updateLoginDivider();
    }

    /**
     * sends the social login data to the server and stores the returned user information
     * @param name
     * @param email
     * @param gender
     * @param method
     * @param access_token
     */

    private void updateData(String name, String email, String gender, String method, String access_token) {
        HashMap<String, String> map = new HashMap<>();
        map.put("email", email);
        map.put("name", name);
        map.put("platform", "android");
        map.put("access_token", access_token);
        // The server method is chosen by the caller ("setFacebookSession" or "setGoogleSession").
        // The result handling matches handleLoginAction except that there is no extra Facebook
        // session call.
        ServiceTask st = new ServiceTask(method, map, RegisterUserResult.class, ServiceTask.ServiceReqeustType.POST, 0, new ServiceTask.ServiceResultListener() {
            @Override
            public void result(Object resultObj, int requestCode) {
                RegisterUserResult result = (RegisterUserResult) resultObj;
                if (result != null) {
                    if (result.getError() != null) {
                        AppUtils.showErrorMessage(result.getError());
                        mTvNext.setText("NEXT");
                        mTvNext.setEnabled(true);

                    } else {
                        mTvNext.setEnabled(true);
                        AppUtils.saveDeviceIdToken(result.getData().getDeviceId(), result.getData().getToken(),
                                result.getData().getUserInfo().getUserid());
                        AppUtils.saveValue("user_info",AppUtils.convertToJson(result.getData().getUserInfo()),LoginActivity.this);
                        Logger.log(TAG, AppUtils.getValue("deviceid", LoginActivity.this));
                        Logger.log(TAG, "Userid " + result.getData().getUserInfo().getUserid());
                        finishLogin();
                    }
                }
            }

            @Override
            public void error(String error, int requestcode) {
                AppUtils.showErrorMessage(error);
                mTvNext.setText("NEXT");
                mTvNext.setEnabled(true);
            }
        });
        st.execute();
        mTvNext.setText("Logging in...");
        mTvNext.setEnabled(false);
    }

    private void updateLoginDivider() {
        // The divider is hidden only when both social buttons are gone, and nothing shown makes it
        // visible again.
        if (mGooglePlusLogin.getVisibility() == View.GONE && mFbLogin.getVisibility() == View.GONE ) {
            mLoginDivider.setVisibility(View.GONE);
        }
    }

    private void updateUI(boolean b) {
    }

    @Override
    public void onConnected(Bundle bundle) {
        Log.d(TAG, "onConnected:" + bundle);
        updateUI(true);
    }

    @Override
    public void onConnectionSuspended(int i) {
        Log.w(TAG, "onConnectionSuspended:" + i);
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // Could not connect to Google Play Services.  The user needs to select an account,
        // grant permissions or resolve an error in order to sign in. Refer to the javadoc for
        // ConnectionResult to see possible error codes.
        Log.d(TAG, "onConnectionFailed:" + connectionResult);

        // Resolution uses RC_SIGN_IN; if the resolution intent cannot be sent, the flag is reset
        // and the client reconnects, which can bring the flow back here.
        if (!mIsResolving && mShouldResolve) {
            if (connectionResult.hasResolution()) {
                try {
                    connectionResult.startResolutionForResult(this, RC_SIGN_IN);
                    mIsResolving = true;
                } catch (IntentSender.SendIntentException e) {
                    Log.e(TAG, "Could not resolve ConnectionResult.", e);
                    mIsResolving = false;
                    mGoogleApiClient.connect();
                }
            } else {
                // Could not resolve the connection result, show the user an
                // error dialog.
                showErrorDialog(connectionResult);
            }
        } else {
            // Show the signed-out UI
            updateUI(false);
        }
    }

    private void showErrorDialog(ConnectionResult connectionResult) {
        int errorCode = connectionResult.getErrorCode();

        // A recoverable error gets the Play services dialog, whose cancel clears mShouldResolve;
        // any other error shows a toast built from the error code and also clears mShouldResolve.
        if (GooglePlayServicesUtil.isUserRecoverableError(errorCode)) {
            // Show the default Google Play services error dialog which may still start an intent
            // on our behalf if the user can resolve the issue.
            GooglePlayServicesUtil.getErrorDialog(errorCode, this, RC_SIGN_IN,
                    new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            mShouldResolve = false;
                            updateUI(false);
                        }
                    }).show();
        } else {
            // No default Google Play Services error, display a message to the user.
            String errorString = getString(R.string.play_services_error_fmt, errorCode);
            Toast.makeText(this, errorString, Toast.LENGTH_SHORT).show();
            mShouldResolve = false;
            updateUI(false);
        }
    }
}
