/*
 * Signs up a new user. isValidUserInput checks the three fields, and handleRegisterAction builds
 * the registerUser request with the device keys and posts it. Its listener hides the progress
 * view, then either shows the server's error or passes the returned data to SplashScreen to store
 * and route to the next screen. The "setup" extra marks that the screen was opened during setup,
 * which changes where back leads.
 */
package com.cybevio.android.activity;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.Patterns;
import android.view.View;
import android.widget.EditText;

import com.cybevio.android.R;
import com.cybevio.android.application.CybevioApplication;
import com.cybevio.android.datatypes.RegisterUserResult;
import com.cybevio.android.service.GoogleAnalyticsCustom;
import com.cybevio.android.service.ServiceTask;
import com.cybevio.android.utils.AppUtils;

import java.util.HashMap;

/**
 * Sign-up with name, e-mail and password. A successful "registerUser" is handled like a sign-in:
 * the user is stored and the setup router picks the next screen.
 */
public class RegistrationActivity extends SuperActivity {

    EditText mEtName;
    EditText mEtEmail;
    EditText mEtPassword;
    /**
     * True when opened during setup; decides whether back reopens the setup screen or just closes
     * this one.
     */
    private boolean mIsSetup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The category is set before the analytics screen call and is reused later for the
        // Register tap event.
        GA_TAG_CATEGORY = "Signup";
        GoogleAnalyticsCustom.setScreen(GA_TAG_CATEGORY);
        super.init(R.layout.activity_registration);
    }

    @Override
    void getExtras() {
        mIsSetup = getIntent().getBooleanExtra("setup", false);
    }

    @Override
    void initializeComponents() {
        mEtName = (EditText) findViewById(R.id.et_registration_name);
        mEtEmail = (EditText) findViewById(R.id.et_registration_email);
        mEtPassword = (EditText) findViewById(R.id.et_registration_password);
    }

    @Override
    void setUpComponents() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.registration_toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goes through onBackPressed so the toolbar arrow follows the same setup rule as
                // the back key.
                onBackPressed();
            }
        });
        findViewById(R.id.tv_registration_submit).setOnClickListener(this);
    }

    @Override
    void setUpVariables() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_registration_submit:
                handleRegisterAction();
                break;
        }
    }

    /**
     * The caller finished the sign-in screen when it opened this one, so during setup back opens
     * it again.
     */
    @Override
    public void onBackPressed() {
        if (mIsSetup) {
            SplashScreen.startSetupScreen(this);
        } else {
            finish();
        }
    }

    private boolean isValidUserInput() {
        if (mEtName.getText().toString().trim().isEmpty()) {
            AppUtils.showToast(this, "Please write your name");
        } else if (!Patterns.EMAIL_ADDRESS.matcher(mEtEmail.getText()).matches()) {
            AppUtils.showToast(this, "Please write a valid email");
        } else if (mEtPassword.getText().length() <= 5) {
            AppUtils.showToast(this, "Password must have at least 6 characters");
        } else {
            return true;
        }
        // Each failing check has already shown its own message, so the caller only needs the
        // boolean.
        return false;
    }

    private void handleRegisterAction() {
        if (!isValidUserInput()) {
            return;
        }
        GoogleAnalyticsCustom.tapped(GA_TAG_CATEGORY, GA_TAG_CATEGORY, "Register", "Register");
        AppUtils.hideKeyboard(mEtEmail, this);
        HashMap<String, String> map = new HashMap<>();
        // Only the name is trimmed; the e-mail and password are sent exactly as they were checked.
        map.put("name", mEtName.getText().toString().trim());
        map.put("email", mEtEmail.getText().toString());
        map.put("password", mEtPassword.getText().toString());
        map.put("platform", "android");
        // Both values come from stored preferences; the check below allows for either being null.
        String device_id = AppUtils.getValue("deviceid", CybevioApplication.mContext);
        String token = AppUtils.getValue("token", CybevioApplication.mContext);
        // Same device keys as the e-mail sign-in: guest keys for a guest, otherwise the pair when
        // both are stored.
        if (AppUtils.isGuestUser()) {
            map.put("guestdeviceId", device_id);
            map.put("guesttoken", token);
        } else if (device_id != null && token != null) {
            map.put("deviceId", device_id);
            map.put("token", token);
        }

        ServiceTask task = new ServiceTask("registerUser", map, RegisterUserResult.class,
                ServiceTask.ServiceReqeustType.POST, 0, new ServiceTask.ServiceResultListener() {
            @Override
            public void error(String error, int requestcode) {
                AppUtils.showErrorMessage(error);
                hideProgressLayout();
            }

            @Override
            public void result(Object resultObj, int requestCode) {
                RegisterUserResult result = (RegisterUserResult) resultObj;
                // The progress view is hidden before the result is examined, so a null result also
                // hides it and shows nothing else.
                hideProgressLayout();
                if (result != null) {
                    if (result.getError() != null) {
                        AppUtils.showErrorMessage(result.getError());
                    } else {
                        // Stores the returned user first, then lets the router pick the next
                        // screen.
                        SplashScreen.handleRegisterUserResult(result.getData(), RegistrationActivity.this);
                        SplashScreen.startAppropriateScreen(RegistrationActivity.this);
                    }
                }
            }
        });
        task.execute();
        // Shown after the task starts; the listener hides it on both error and result.
        showProgressLayout();
    }

    private void showProgressLayout() {
        findViewById(R.id.registration_progress).setVisibility(View.VISIBLE);
    }

    private void hideProgressLayout() {
        findViewById(R.id.registration_progress).setVisibility(View.GONE);
    }
}
