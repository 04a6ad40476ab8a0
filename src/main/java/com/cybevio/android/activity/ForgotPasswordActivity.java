/*
 * Checks the typed address with Patterns.EMAIL_ADDRESS, then posts it with the platform name to
 * the "forgotPassword" service through ServiceTask. A progress overlay stays visible until one of
 * the listener callbacks hides it.
 */
package com.cybevio.android.activity;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.Patterns;
import android.view.View;
import android.widget.EditText;

import com.cybevio.android.R;
import com.cybevio.android.datatypes.ApiStatus;
import com.cybevio.android.service.ServiceTask;
import com.cybevio.android.utils.AppUtils;

import java.util.HashMap;

/**
 * Asks the server to send a password reset to an e-mail address and shows its answer.
 */
public class ForgotPasswordActivity extends SuperActivity {

    EditText mEtEmail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.init(R.layout.activity_forgot_password);
    }

    @Override
    void getExtras() {

    }

    @Override
    void initializeComponents() {
        mEtEmail = (EditText) findViewById(R.id.et_forgot_password_email);
    }

    @Override
    void setUpComponents() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.forgot_password_toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.tv_forgot_password_submit).setOnClickListener(this);
    }

    @Override
    void setUpVariables() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_forgot_password_submit:
                handleSubmitAction();
                break;
        }
    }

    /**
     * On success the server's status text is shown and the screen closes; an error keeps it open.
     */
    private void handleSubmitAction() {
        if (!Patterns.EMAIL_ADDRESS.matcher(mEtEmail.getText()).matches()) {
            AppUtils.showToast(this, "Please write a valid email");
            return;
        }
        AppUtils.hideKeyboard(mEtEmail, this);
        // A plain map is built rather than the shared API request map, so only email and platform
        // are sent.
        HashMap<String, String> map = new HashMap<>();
        map.put("email", mEtEmail.getText().toString());
        map.put("platform", "android");
        ServiceTask task = new ServiceTask("forgotPassword", map, ApiStatus.class,
                ServiceTask.ServiceReqeustType.POST, 0, new ServiceTask.ServiceResultListener() {
            @Override
            public void error(String error, int requestcode) {
                AppUtils.showErrorMessage(error);
                hideProgressLayout();
            }

            @Override
            public void result(Object resultObj, int requestCode) {
                ApiStatus status = (ApiStatus) resultObj;
                hideProgressLayout();
                // An error field takes precedence over the status text. A null status only hides
                // the overlay and shows nothing.
                if (status != null && status.getError() != null) {
                    AppUtils.showErrorMessage(status.getError());
                } else if (status != null) {
                    // The application context is used because this activity finishes on the next
                    // line while the toast is still showing.
                    AppUtils.showToast(getApplicationContext(), status.getStatus());
                    finish();
                }
            }
        });
        task.execute();
        // The overlay is shown after the request starts and is hidden in both callbacks.
        showProgressLayout();
    }

    private void showProgressLayout() {
        findViewById(R.id.forgot_password_progress).setVisibility(View.VISIBLE);
    }

    private void hideProgressLayout() {
        findViewById(R.id.forgot_password_progress).setVisibility(View.GONE);
    }
}
