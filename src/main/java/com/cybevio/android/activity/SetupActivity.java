/*
 * Runs the sign-in screen: a background of topic labels that scrolls by itself, an email and
 * password form that slides into view, and Facebook, Google and guest entry points. Every login
 * path sends a POST through ServiceTask that carries the device id and token read via AppUtils. On
 * success, the returned data goes to SplashScreen, which picks the next screen. mIsSigninRequest,
 * read from the launching intent, decides whether the activity finishes after login and what Skip
 * does. A countdown timer keeps the background moving, reverses direction every minute, and is
 * paused and resumed with the activity.
 */
package com.cybevio.android.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.AlertDialog;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.util.Patterns;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ScrollView;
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
import com.cybevio.android.application.CybevioApplication;
import com.cybevio.android.datatypes.RegisterUserResult;
import com.cybevio.android.datatypes.SkipUserResult;
import com.cybevio.android.datatypes.SlugHolder;
import com.cybevio.android.datatypes.Topic;
import com.cybevio.android.service.GoogleAnalyticsCustom;
import com.cybevio.android.service.ServiceTask;
import com.cybevio.android.utils.AppUtils;
import com.cybevio.android.utils.DeviceConfiguration;
import com.cybevio.android.utils.JsonUtils;
import com.cybevio.android.utils.Logger;
import com.cybevio.android.widgets.CollectionPicker;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * Implements the GoogleApiClient callbacks because setUpGooglePlus registers this activity as the
 * connection-failure listener through enableAutoManage.
 */
public class SetupActivity extends SuperActivity implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
    CollectionPicker mSlidingTopics;
    FrameLayout mRootView;
    View mSetupHome;
    ImageView mIvSetupBackground;
    TextView mTvDoNotHaveAccount;
    TextView mTvGettingStarted;
    ScrollView mSvMovieView;
    int mCurrentSlide;
    /**
     * Set only when the Google button is tapped and cleared after a successful server call, so
     * handleSignInResult ignores results that no user tap started, such as silent sign-in.
     */
    boolean mIsTapped;
    Point mSize;
    View mGooglePlusLogin;
    View mFbLogin;

    View mLoginDivider;

    TextView mTvSkip;

    public static boolean mIsInForegroundMode = false;

    /**
     * Holds the timer currently driving the background scroll; scrollScroller replaces it every
     * minute, so onPause, onResume and onDestroy always act on the latest instance.
     */
    CountDownTimer mCountDownTimer;
    /**
     * Guards against starting a second resolution while one is in progress, and is reset when
     * starting one fails.
     */
    private boolean mIsResolving = false;
    private boolean mShouldResolve = false;

    private GoogleApiClient mGoogleApiClient;
    private boolean mIsPromo;
    private boolean mIsSetup;
    /**
     * A single request code shared by the Google sign-in intent, connection resolution and the
     * Play services error dialog, so all their results reach the RC_SIGN_IN branch of
     * onActivityResult.
     */
    private static final int RC_SIGN_IN = 9001;
    /**
     * Intent extra key written by createSignInRequestIntent and read back in getExtras.
     */
    private static final String SIGNIN_REQUEST = "signin_request";
    private static final String KEY_IS_RESOLVING = "is_resolving";
    private static final String KEY_SHOULD_RESOLVE = "should_resolve";
    private static final String TAG = SetupActivity.class.getSimpleName();
    /**
     * True when the activity was opened through createSignInRequestIntent. A successful login then
     * opens the guest-appropriate screen and finishes this activity, and Skip simply closes it.
     */
    private boolean mIsSigninRequest;

    @Override
    protected void onResume() {
        super.onResume();
        // mCountDownTimer is assigned only in scrollScroller, so setUpVariables must have run
        // before the first resume; start begins a fresh 60-second run in the current direction.
        mCountDownTimer.start();
    }


    @Override
    protected void onPause() {

        // Cancelling stops the per-tick scrollBy calls while the screen is not visible.
        mCountDownTimer.cancel();

        super.onPause();
    }

    /**
     * Created in setupFBLogin; onActivityResult forwards every result to it so the Facebook SDK
     * can complete its login flow.
     */
    CallbackManager callbackManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Initialises the SDK before super.init and before any Facebook login setup in this class.
        FacebookSdk.sdkInitialize(this);
        super.init(R.layout.activity_setup);
        // The analytics category used by every tapped() call in the click handlers below.
        GA_TAG_CATEGORY = "Login";
        GoogleAnalyticsCustom.setScreen(GA_TAG_CATEGORY);
    }

    @Override
    void initializeComponents() {
        mRootView = (FrameLayout) findViewById(R.id.setup_root);
        mSetupHome = findViewById(R.id.setup_home);
        mIvSetupBackground = (ImageView) mSetupHome.findViewById(R.id.iv_home_enter);
        mTvGettingStarted = (TextView) mSetupHome.findViewById(R.id.tv_get_started);
        mTvDoNotHaveAccount = (TextView) mSetupHome.findViewById(R.id.tv_donot_have_account);
        mSvMovieView = (ScrollView) mSetupHome.findViewById(R.id.sv_movie_view);
        mSlidingTopics = (CollectionPicker) mSetupHome.findViewById(R.id.sliding_topics);
        mGooglePlusLogin = findViewById(R.id.gplus_sign_in_button);
        mFbLogin = findViewById(R.id.fb_login_button);
        mTvSkip = (TextView) findViewById(R.id.tv_skip);
        // Forgot password, Google, Facebook and Skip share this activity as their click listener
        // and are routed by view id in onClick.
        findViewById(R.id.tv_forgot_password).setOnClickListener(this);
        mGooglePlusLogin.setOnClickListener(this);
        mFbLogin.setOnClickListener(this);
        mTvSkip.setOnClickListener(this);
    }

    @Override
    void setUpComponents() {
        mTvGettingStarted.setOnClickListener(this);
        mTvDoNotHaveAccount.setOnClickListener(this);

        // The touch listener below consumes every event, so the scroll view moves only through the
        // timer's scrollBy calls.
        mSetupHome.setVisibility(View.VISIBLE);
        // Swallow touches so the background scroller can't be moved by the user
        mSvMovieView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        final View edit_view = findViewById(R.id.sign_in_layout);
        // Starts the sign-in block 30 DPI units down, which matches the offset that
        // showEditBoxAndAnimate applies at time 0, so the slide begins without a jump.
        edit_view.setTranslationY(DeviceConfiguration.DPI * 30);
        // The form fields and the two links stay invisible until the first tap on Get Started;
        // handleLoginAction uses the visibility of edit_field_view to tell that tap from a submit.
        findViewById(R.id.edit_field_view).setVisibility(View.INVISIBLE);
        findViewById(R.id.tv_forgot_password).setVisibility(View.INVISIBLE);
        findViewById(R.id.tv_donot_have_account).setVisibility(View.INVISIBLE);
        EditText mEtPassword = (EditText) findViewById(R.id.et_password);
        // Keeps the default typeface while PasswordTransformationMethod masks the typed
        // characters.
        mEtPassword.setTypeface(Typeface.DEFAULT);
        mEtPassword.setTransformationMethod(new PasswordTransformationMethod());

    }

    @Override
    void setUpVariables() {
        ArrayList<Topic> topics = getMovingTopics();
        // One SlugHolder per slug. getMovingTopics repeats slugs, so a later put replaces the
        // earlier entry: the 60 topics produce 36 keys, "1" to "36".
        HashMap<String, SlugHolder> mCheckedItems = new HashMap<>();
        for (int i = 0; i < topics.size(); i++) {
            mCheckedItems.put(topics.get(i).getSlug(), new SlugHolder());
        }
        mSlidingTopics.setCheckedItems(mCheckedItems);
        // The picker lays the topics out against the screen width, the x of the returned point.
        mSlidingTopics.addTopics(topics, AppUtils.getScreenWidthHeight(this).x);
        // Begins the endless background scroll, moving down the content first; this also creates
        // the timer that onResume restarts.
        scrollScroller(true);
        mCurrentSlide = 0;
        this.mSize = AppUtils.getScreenWidthHeight(this);
        // Decodes the background sampled down to the screen size rather than at full resource
        // resolution.
        mIvSetupBackground.setImageBitmap(AppUtils.decodeSampledBitmapFromResource(getResources(),
                R.drawable.home_enter, mSize.x, mSize.y));

        // Facebook callbacks and the Google client must exist before any login button can be used,
        // because the click handlers dereference mGoogleApiClient and the login flow reports
        // through callbackManager.
        setupFBLogin();
        setUpGooglePlus();
    }

    @Override
    void getExtras() {
        // Each flag defaults to false when the extra is absent.
        mIsPromo = getIntent().getBooleanExtra("promo", false);
        mIsSetup = getIntent().getBooleanExtra("setup", false);
        mIsSigninRequest = getIntent().getBooleanExtra(SIGNIN_REQUEST, false);
    }

    @Override
    public void onClick(View v) {
        // Ids not listed here are ignored.
        switch (v.getId()) {
            case R.id.gplus_sign_in_button:
                handleGplusLoginAction();
                break;
            case R.id.fb_login_button:
                handleFbLoginAction();
                break;
            case R.id.tv_forgot_password:
                handleForgotPasswordAction();
                break;
            case R.id.tv_skip:
                handleSkipAction();
                break;
            case R.id.tv_get_started:
                handleLoginAction();
                break;
            case R.id.tv_donot_have_account:
                handleDoNotHasAccountAction();
                break;
        }
    }

    private void handleGplusLoginAction() {
        mIsTapped = true;
        GoogleAnalyticsCustom.tapped(GA_TAG_CATEGORY, GA_TAG_CATEGORY, "Login_with_gmail", "Login_with_gmail");

        // The result comes back in onActivityResult under RC_SIGN_IN.
        Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
        startActivityForResult(signInIntent, RC_SIGN_IN);
    }

    private void handleFbLoginAction() {
        GoogleAnalyticsCustom.tapped(GA_TAG_CATEGORY, GA_TAG_CATEGORY, "Login_with_facebook", "Login_with_facebook");
        doFacebookLogin(this, "public_profile, email, user_friends, user_events");
    }

    public static void doFacebookLogin(final Activity activity, String fbPermissionString) {
        // Splits on commas only, so "a,b" gives the two permissions "a" and "b", and each entry is
        // logged before the request.
        String[] permission = fbPermissionString.split(",");
        for (String str : permission) {
            Logger.log(TAG, str);
        }
        // Static so other activities can start the same Facebook login; the result is delivered to
        // whichever CallbackManager the running activity registered with LoginManager.
        LoginManager.getInstance().logInWithReadPermissions(activity,
                Arrays.asList(permission));
    }

    private void handleForgotPasswordAction() {
        GoogleAnalyticsCustom.tapped(GA_TAG_CATEGORY, GA_TAG_CATEGORY, "Forgot password", "Forgot password");
        Intent intent = new Intent(this, ForgotPasswordActivity.class);
        startActivity(intent);
    }

    private boolean isValidUserInput() {
        EditText mEtEmail = (EditText) findViewById(R.id.et_email);
        EditText mEtPassword = (EditText) findViewById(R.id.et_password);

        // Checks run in order and only the first failure is shown: empty email, then email format,
        // then password length; true is returned only when all three pass.
        if (mEtEmail.getText().toString().isEmpty()) {
            AppUtils.showToast(this, "Please write email");
        } else if (!Patterns.EMAIL_ADDRESS.matcher(mEtEmail.getText()).matches()) {
            AppUtils.showToast(this, "Please write a valid email");
        } else if (mEtPassword.getText().length() <= 5) {
            AppUtils.showToast(this, "Incorrect password");
        } else {
            return true;
        }
        return false;
    }

    private void handleLoginAction() {

        // The same button has two roles. While the form is hidden, a tap reveals it, and once it
        // is visible a tap submits the credentials.
        if (findViewById(R.id.edit_field_view).getVisibility() != View.VISIBLE) {
            GoogleAnalyticsCustom.tapped(GA_TAG_CATEGORY, GA_TAG_CATEGORY, "Login_with_email", "Login_with_email");
            showEditBoxAndAnimate();
        } else {
            GoogleAnalyticsCustom.tapped(GA_TAG_CATEGORY, GA_TAG_CATEGORY, "Login", "Login");
            doLogin();
        }
    }

    private void showEditBoxAndAnimate() {

        findViewById(R.id.edit_field_view).setVisibility(View.VISIBLE);
        final View view = findViewById(R.id.sign_in_layout);
        Logger.log(TAG, " y cordinate " + view.getTranslationY() + " target " + view.getMeasuredHeight());

        // Total travel is the block's measured height plus 20 DPI units. With a measured height of
        // 400 and DPI 2, height is 440, so translation moves from 60 at t=0 to -380 at the end.
        final int height = view.getMeasuredHeight() + DeviceConfiguration.DPI * 20;

        Animation transationAnimation = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {

                // The final frame pins the exact end position and only then shows the links and
                // restyles and relabels the button, so these changes happen once, after the slide.
                if (interpolatedTime == 1) {
                    view.setTranslationY(-height + DeviceConfiguration.DPI * 30);
                    findViewById(R.id.tv_forgot_password).setVisibility(View.VISIBLE);
                    findViewById(R.id.tv_donot_have_account).setVisibility(View.VISIBLE);
                    AppUtils.setBackground(mTvGettingStarted, AppUtils.getStateListDrawable(0xffff404d, 0xccff404d, 0x00000000,
                            0xccff404d, 0x00000000));
                    mTvGettingStarted.setText("Sign in");
                } else {
                    // Linear in interpolatedTime. With the numbers above, t=0.5 gives -220 + 60 =
                    // -160.
                    view.setTranslationY(-height * interpolatedTime + DeviceConfiguration.DPI * 30);

                }
            }
        };
        // The slide lasts one second; startAnimation drives applyTransformation with times from 0
        // to 1.
        transationAnimation.setDuration(1000);
        view.startAnimation(transationAnimation);
    }

    private void doLogin() {
        final boolean valid = isValidUserInput();
        if (valid) {
            EditText mEtEmail = (EditText) findViewById(R.id.et_email);
            EditText mEtPassword = (EditText) findViewById(R.id.et_password);
            AppUtils.hideKeyboard(mEtEmail, this);
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("email", mEtEmail.getText().toString());
            map.put("password", mEtPassword.getText().toString());
            map.put("platform", "android");
            // Read from the application context. A guest session sends its id and token under
            // guest keys; otherwise they are sent only when both values are present.
            String device_id = AppUtils.getValue("deviceid", CybevioApplication.mContext);
            String token = AppUtils.getValue("token", CybevioApplication.mContext);
            if (AppUtils.isGuestUser()) {
                map.put("guestdeviceId", device_id);
                map.put("guesttoken", token);
            } else if (device_id != null && token != null) {
                map.put("deviceId", device_id);
                map.put("token", token);
            }

            // POSTs to the signinUser service and expects a RegisterUserResult. The listener runs
            // later, so the progress layout shown after execute is hidden by both error and
            // result.
            ServiceTask task = new ServiceTask("signinUser", map,
                    RegisterUserResult.class, ServiceTask.ServiceReqeustType.POST, 0,
                    new ServiceTask.ServiceResultListener() {
                        @Override
                        public void error(String errorString, int requestcode) {
                            AppUtils.showErrorMessage(errorString);
                            hideProgressDialog();
                        }

                        @Override
                        public void result(Object result, int requestCode) {
                            RegisterUserResult resultObj = (RegisterUserResult) result;

                            hideProgressDialog();
                            // A null result only hides the progress layout, and a server error
                            // message is shown instead of navigating.
                            if (resultObj != null) {
                                if (resultObj.getError() != null) {
                                    AppUtils.showErrorMessage(resultObj.getError());
                                } else {
                                    SplashScreen.handleRegisterUserResult(resultObj.getData(), SetupActivity.this);
                                    // A sign-in request returns to the guest-appropriate flow and
                                    // closes this screen; otherwise SplashScreen chooses the next
                                    // screen and this activity stays in the back stack.
                                    if (mIsSigninRequest) {
                                        SplashScreen.startGuestAppropriateScreen(SetupActivity.this);
                                        SetupActivity.this.finish();
                                    } else {
                                        SplashScreen.startAppropriateScreen(SetupActivity.this);
                                    }
                                }
                            }
                        }

                    });
            task.execute();
            showProgressDialog();
        }
    }
    private void handleDoNotHasAccountAction() {
        GoogleAnalyticsCustom.tapped(GA_TAG_CATEGORY, GA_TAG_CATEGORY, "Signup", "Signup");
        SplashScreen.startRegistrationScreen(this);
    }

    // Scrolls the background view continuously, reversing direction every minute
    private void scrollScroller(final boolean isUp) {

        // Runs for 60 seconds with a tick every 20 ms, so each run scrolls about 3000 pixels one
        // way before onFinish builds a timer for the other direction.
        mCountDownTimer = new CountDownTimer(60 * 1000, 20) {
            @Override
            public void onTick(long millisUntilFinished) {
                // isUp true moves the content by +1 pixel per tick and false by -1; scrollBy stops
                // at the content edges.
                mSvMovieView.scrollBy(0, isUp ? 1 : -1);
            }

            @Override
            public void onFinish() {
                Logger.log(TAG, "finished ");

                // Recursion through a new timer reverses the direction each minute and replaces
                // mCountDownTimer, so the loop only ends when the current timer is cancelled.
                scrollScroller(!isUp);
            }
        };
        mCountDownTimer.start();
        Logger.log(TAG, "started  ");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null check covers a destroy that happens before setUpVariables created the timer;
        // cancelling stops the ticks and the chained restart in onFinish.
        if (mCountDownTimer != null)
            mCountDownTimer.cancel();

    }

    /**
     * Builds a fixed list of 60 display topics for the moving background. The first 36 use slugs
     * "1" to "36", and the later entries reuse slugs from "23" to "35" and repeat some labels.
     */
    private ArrayList<Topic> getMovingTopics() {
        ArrayList<Topic> topics = new ArrayList<Topic>();

        topics.add(new Topic("1", "Party"));
        topics.add(new Topic("2", "Theatre"));
        topics.add(new Topic("3", "Festivals"));
        topics.add(new Topic("4", "Business"));
        topics.add(new Topic("5", "Technology"));
        topics.add(new Topic("6", "Lifestyle"));

        topics.add(new Topic("7", "Photography"));
        topics.add(new Topic("8", "Dance"));
        topics.add(new Topic("9", "Social Cause"));
        topics.add(new Topic("10", "Spirituality"));
        topics.add(new Topic("11", "Sports"));
        topics.add(new Topic("12", "Humanities"));

        topics.add(new Topic("13", "Movie"));
        topics.add(new Topic("14", "Food"));
        topics.add(new Topic("15", "Kids"));
        topics.add(new Topic("16", "Workshops"));
        topics.add(new Topic("17", "Tourism & Outdoors"));
        topics.add(new Topic("18", "Live DJ"));

        topics.add(new Topic("19", "Theatre"));
        topics.add(new Topic("20", "Festivals"));
        topics.add(new Topic("21", "Digital Marketing"));
        topics.add(new Topic("22", "Web Technologies"));
        topics.add(new Topic("23", "Lifestyle"));
        topics.add(new Topic("24", "Street Photography"));

        topics.add(new Topic("25", "Pottery"));
        topics.add(new Topic("26", "Gender Issues"));
        topics.add(new Topic("27", "Meditation"));
        topics.add(new Topic("28", "Dance Performance"));
        topics.add(new Topic("29", "Water Sports"));
        topics.add(new Topic("30", "Sports"));

        topics.add(new Topic("31", "Culture & Humanities"));
        topics.add(new Topic("32", "Documentary"));
        topics.add(new Topic("33", "Food"));
        topics.add(new Topic("34", "Kids Hobby Class"));
        topics.add(new Topic("35", "General Workshops"));
        topics.add(new Topic("36", "Nature Reserve"));

        topics.add(new Topic("23", "Pub Crawl"));
        topics.add(new Topic("24", "Musical Theatre"));
        topics.add(new Topic("25", "Music Festival"));
        topics.add(new Topic("26", "Startups"));
        topics.add(new Topic("27", "Big Data"));
        topics.add(new Topic("28", "Health"));

        topics.add(new Topic("29", "Photography Workshop"));
        topics.add(new Topic("30", "Art Installation"));
        topics.add(new Topic("31", "Policy & Polity"));
        topics.add(new Topic("32", "Yoga Class"));
        topics.add(new Topic("33", "Classical Dance"));
        topics.add(new Topic("34", "Kids Hobby Class"));

        topics.add(new Topic("23", "Lifestyle"));
        topics.add(new Topic("24", "Motorcycling"));
        topics.add(new Topic("25", "Marathon"));
        topics.add(new Topic("26", "Literature"));
        topics.add(new Topic("27", "European Movie"));
        topics.add(new Topic("28", "Mixology"));

        topics.add(new Topic("29", "Science for Kids"));
        topics.add(new Topic("30", "Photography Workshop"));
        topics.add(new Topic("31", "Culture & Humanities"));
        topics.add(new Topic("32", "Documentary"));
        topics.add(new Topic("34", "Kids Hobby Class"));
        topics.add(new Topic("35", "Walking Tour"));

        return topics;
    }


    private void setUpGooglePlus() {

        String clientID = getString(R.string.gp_clinetid);
        // Configure sign-in to request the user's ID, email address, and basic
        // profile. ID and basic profile are included in DEFAULT_SIGN_IN.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken("YOUR_GOOGLE_CLIENT_ID.apps.googleusercontent.com")
                .requestEmail()
                .build();

        // Build a GoogleApiClient with access to the Google Sign-In API and the
        // options specified by gso.
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .enableAutoManage(this /* FragmentActivity */, this /* OnConnectionFailedListener */)
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso).build();
    }

    public void setupFBLogin() {

        callbackManager = CallbackManager.Factory.create();

        // Registered on the shared LoginManager, so results of doFacebookLogin are delivered here
        // once onActivityResult passes them to callbackManager.
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {

                Logger.log(TAG, "Login result received");
                // Success only starts a profile request; the server login happens in
                // getDataFromFB's callback.
                getDataFromFB();
            }

            @Override
            public void onCancel() {

                Logger.log(TAG, "cancel");
            }

            @Override
            public void onError(FacebookException error) {

                Logger.log(TAG, "onError ");
                error.printStackTrace();
            }
        });
    }

    private void getDataFromFB() {
        // Uses the access token the SDK just stored and reads profile fields through JsonUtils
        // when the response arrives.
        GraphRequest request = GraphRequest.newMeRequest(AccessToken.getCurrentAccessToken(), new GraphRequest.GraphJSONObjectCallback() {
            @Override
            public void onCompleted(JSONObject object, GraphResponse response) {
                Log.v("SetupActivity", response.toString());
                String name = JsonUtils.getString(object, "name");
                String email = JsonUtils.getString(object, "email");
                String gender = JsonUtils.getString(object, "gender");
                String birthday = JsonUtils.getString(object, "birthday");
                String picture = JsonUtils.getString(object, "picture");

                Log.v("SetupActivity", "birthday "
                        + birthday + "  picture " + picture);

                // Without an email the backend login cannot be made, so the user is sent to the
                // registration screen instead.
                if (email == null) {
                    handleDoNotHasAccountAction();
                } else {

                    // Sends the Facebook access token to the setFacebookSession service through
                    // the same path the Google login uses.
                    updateData(name, email, gender, "setFacebookSession", AccessToken.getCurrentAccessToken().getToken(), picture);
                }
            }
        });
        FacebookSdk.addLoggingBehavior(LoggingBehavior.REQUESTS);
        Bundle parameters = new Bundle();
        // Limits the response to these fields.
        parameters.putString("fields", "id,name,email,gender,birthday,picture");
        request.setParameters(parameters);
        request.executeAsync();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result goes to the Facebook callback manager first, and the RC_SIGN_IN branch
        // below parses the data as a Google sign-in result.
        super.onActivityResult(requestCode, resultCode, data);

        // Pass the activity result back to the Facebook SDK
        callbackManager.onActivityResult(requestCode, resultCode, data);
        Log.d(TAG, "onActivityResult:" + requestCode + ":" + resultCode + ":" + data);
        if (requestCode == RC_SIGN_IN) {
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            // A failed or cancelled Google sign-in shows a generic error message; a success still
            // has to pass the mIsTapped check in handleSignInResult.
            if (result.isSuccess()) {
                handleSignInResult(result);
            } else {
                //show error message

                AppUtils.showErrorMessage("Error logging in. Please try again.");
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Disconnects the client created in setUpGooglePlus when the activity stops.
        mGoogleApiClient.disconnect();
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Silent sign-in runs on every start.
        OptionalPendingResult<GoogleSignInResult> opr = Auth.GoogleSignInApi.silentSignIn(mGoogleApiClient);
        if (opr.isDone()) {
            // If the user's cached credentials are valid, the OptionalPendingResult will be "done"
            // and the GoogleSignInResult will be available instantly.
            Log.d(TAG, "Got cached sign-in");
            GoogleSignInResult result = opr.get();
        } else {
            // If the user has not previously signed in on this device or the sign-in has expired,
            // this asynchronous branch will attempt to sign in the user silently.
            showProgressDialog();
            // The asynchronous branch shows the progress layout until the result arrives; because
            // mIsTapped is false here unless the user tapped, a silent result alone does not log
            // in to the server.
            opr.setResultCallback(new ResultCallback<GoogleSignInResult>() {
                @Override
                public void onResult(GoogleSignInResult googleSignInResult) {
                    hideProgressDialog();
                    handleSignInResult(googleSignInResult);
                }
            });
        }
    }

    /**
     * The progress UI is a layout inside this screen, not a dialog; show and hide only change its
     * visibility.
     */
    private void hideProgressDialog() {
        findViewById(R.id.progress_layout).setVisibility(View.GONE);
    }

    private void showProgressDialog() {
        findViewById(R.id.progress_layout).setVisibility(View.VISIBLE);

    }

    private void updateUI(boolean signedIn) {
    }

    private void handleSignInResult(GoogleSignInResult result) {
        Log.d(TAG, "handleSignInResult:" + result.isSuccess());
        // Both a successful result and a prior tap on the Google button are required; anything
        // else leaves the user on this screen.
        if (result.isSuccess() && mIsTapped) {
            // Signed in successfully, show authenticated UI.
            GoogleSignInAccount acct = result.getSignInAccount();
            String name = acct.getDisplayName();
            String email = acct.getEmail();
            String gender = "female";
            String idtoken = acct.getIdToken();
            // Sends the Google ID token to the setGoogleSession service; clearing mIsTapped
            // afterwards means later silent results are ignored.
            updateData(name, email, gender, "setGoogleSession", acct.getIdToken(), null);
            updateUI(true);
            mIsTapped = false;
        } else {
            // Signed out, show unauthenticated UI.
            updateUI(false);
        }
    }


    /**
     * Shared server login for the Facebook and Google paths: serviceName picks the endpoint and
     * token is sent as access_token alongside email, name and platform.
     */
    private void updateData(String name, String email, String gender, String serviceName, String token, String pictureUrl) {
        HashMap<String, String> map = new HashMap<>();
        map.put("email", email);
        map.put("name", name);
        map.put("platform", "android");


        map.put("access_token", token);
        String device_id = AppUtils.getValue("deviceid", this);
        String xToken = AppUtils.getValue("token", this);
        // Same device and token rules as doLogin, here read through this activity as the context.
        if (AppUtils.isGuestUser()) {
            map.put("guestdeviceId", device_id);
            map.put("guesttoken", xToken);
        } else if (device_id != null && xToken != null) {
            map.put("deviceId", device_id);
            map.put("token", xToken);
        }

        // The response handling matches doLogin: hide progress, show any server error, otherwise
        // hand the data to SplashScreen and navigate according to mIsSigninRequest.
        ServiceTask task = new ServiceTask(serviceName, map,
                RegisterUserResult.class, ServiceTask.ServiceReqeustType.POST, 0,
                new ServiceTask.ServiceResultListener() {
                    @Override
                    public void error(String errorString, int requestcode) {
                        AppUtils.showErrorMessage(errorString);
                        hideProgressDialog();
                    }

                    @Override
                    public void result(Object result, int requestCode) {
                        RegisterUserResult resultObj = (RegisterUserResult) result;
                        hideProgressDialog();
                        if (resultObj != null) {
                            if (resultObj.getError() != null) {
                                AppUtils.showErrorMessage(resultObj.getError());
                            } else {
                                SplashScreen.handleRegisterUserResult(resultObj.getData(), SetupActivity.this);

                                if (mIsSigninRequest) {
                                    SplashScreen.startGuestAppropriateScreen(SetupActivity.this);
                                    SetupActivity.this.finish();
                                } else {
                                    SplashScreen.startAppropriateScreen(SetupActivity.this);
                                }

                            }
                        }
                    }

                });
        task.execute();
        showProgressDialog();
    }

    /**
     * Opens the screen built by UserMetaInformationActivity.createIntent and finishes this one, so
     * Back does not return to it.
     */
    private void finishLogin() {
        final Intent intent = UserMetaInformationActivity.createIntent(this, false);
        startActivity(intent);
        finish();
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
        Log.d(TAG, "onConnectionFailed:" + connectionResult);

        // A resolution is attempted only when one is wanted and none is already running; otherwise
        // the signed-out path is taken.
        if (!mIsResolving && mShouldResolve) {
            if (connectionResult.hasResolution()) {
                try {
                    connectionResult.startResolutionForResult(this, RC_SIGN_IN);
                    // The flag is set after the call, so if the launch throws it stays false and
                    // the catch reconnects.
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
        // Runs on every branch, so a failed connection never leaves the progress layout showing.
        hideProgressDialog();
    }

    private void showErrorDialog(ConnectionResult connectionResult) {
        int errorCode = connectionResult.getErrorCode();

        // Recoverable errors get the Play services dialog, which reports back under RC_SIGN_IN.
        // Other errors get a formatted toast, and no further resolution is attempted.
        if (GooglePlayServicesUtil.isUserRecoverableError(errorCode)) {
            // Show the default Google Play services error dialog which may still start an intent
            // on our behalf if the user can resolve the issue.
            GooglePlayServicesUtil.getErrorDialog(errorCode, this, RC_SIGN_IN, new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    // Cancelling the dialog clears the resolve request, so later failures go to
                    // the signed-out path.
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

    private void handleSkipAction() {

        // When opened as a sign-in request, Skip just closes the screen and returns to the caller;
        // otherwise the user must confirm entering as a guest.
        if (mIsSigninRequest) {
            finish();
        } else {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
            alertDialog.setTitle("Enter as guest");
            alertDialog
                    .setMessage("As guest, you will be unable to save your settings and personalize your Cybevio experience");
            alertDialog.setPositiveButton("Enter as Guest",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Only the positive button calls the guest login; Cancel only
                            // dismisses the dialog.
                            performSkip();
                            Logger.log(TAG, "Login Skipped");
                        }
                    });

            alertDialog.setNegativeButton("Cancel",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
            alertDialog.show();
        }

    }

    private void performSkip() {
        HashMap<String, String> map = new HashMap<>();
        // Guest login sends the platform and, only when both are stored, the device id and token.
        map.put("platform", "android");
        String device_id = AppUtils.getValue("deviceid", CybevioApplication.mContext);
        String xToken = AppUtils.getValue("token", CybevioApplication.mContext);
        if (device_id != null && xToken != null) {
            map.put("deviceId", device_id);
            map.put("token", xToken);

        }

        ServiceTask task = new ServiceTask("loginGuest", map,
                SkipUserResult.class, ServiceTask.ServiceReqeustType.POST, 0,
                new ServiceTask.ServiceResultListener() {
                    @Override
                    public void error(String errorString, int requestcode) {
                        AppUtils.showErrorMessage(errorString);
                        hideProgressDialog();
                    }

                    @Override
                    public void result(Object result, int requestCode) {
                        SkipUserResult resultObj = (SkipUserResult) result;

                        hideProgressDialog();
                        if (resultObj != null) {
                            if (resultObj.getError() != null) {
                                AppUtils.showErrorMessage(resultObj.getError());
                            } else {
                                // Guest data is stored by its own SplashScreen handler, and
                                // navigation always uses startAppropriateScreen, since this path
                                // runs only when mIsSigninRequest is false.
                                SplashScreen.handleGuestRegisterUserResult(resultObj.getData(), SetupActivity.this);
                                SplashScreen.startAppropriateScreen(SetupActivity.this);
                            }
                        }
                    }

                });
        task.execute();
        showProgressDialog();

    }

    /**
     * Builds the intent that opens this screen with the sign-in request flag set, which changes
     * what Skip and a successful login do.
     */
    public static Intent createSignInRequestIntent(Activity activity) {
        Intent intent = new Intent(activity, SetupActivity.class);
        intent.putExtra(SIGNIN_REQUEST, true);
        return intent;
    }
}
