/*
 * Sends a referral code typed by the user to the "postReferee" service and closes the screen once
 * it is accepted. An empty field stops with an "Invalid code" toast before any request is made.
 * Otherwise the code is posted through a ServiceTask whose listener either confirms and finishes,
 * shows the error text from the returned ApiStatus, or toasts the transport error message.
 */
package com.cybevio.android.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.cybevio.android.R;
import com.cybevio.android.datatypes.ApiStatus;
import com.cybevio.android.service.ServiceTask;
import com.cybevio.android.utils.AppUtils;

import java.util.HashMap;

public class ApplyReferralCodeActivity extends SuperActivity {

    boolean isSetup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.init(R.layout.activity_apply_referral_code);
    }

    @Override
    void getExtras() {
        isSetup = getIntent().getBooleanExtra("setup", false);
    }

    @Override
    void setUpComponents() {
        TextView mTextViewNext = (TextView) findViewById(R.id.tv_next);
        AppUtils.setAppTypefaceBold(this, mTextViewNext);
        mTextViewNext.setOnClickListener(this);
        findViewById(R.id.iv_back_icon).setOnClickListener(this);
    }

    @Override
    void setUpVariables() {

    }


    @Override
    void initializeComponents() {

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back_icon:
                handleBackAction();
                break;
            case R.id.tv_next:
                handleContinueButtonClick();
                break;
        }
    }

    private void handleBackAction() {
        finish();
    }

    private void handleContinueButtonClick() {
        EditText referralcode = (EditText) findViewById(R.id.et_referral_code);
        String code = referralcode.getText().toString();
        if(referralcode.getText().toString().isEmpty()){
            AppUtils.showToast(getApplicationContext(), "Invalid code");
            return;
        }

        // Starts from the map AppUtils provides and adds the code under the "referee" key.
        HashMap<String, String> reqData = AppUtils.getApiRequestMap();
        reqData.put("referee", code);
        // The response is parsed as ApiStatus. Request code 0 is passed back to both callbacks but
        // is not used here.
        ServiceTask task = new ServiceTask("postReferee", reqData, ApiStatus.class, ServiceTask.ServiceReqeustType.POST, 0, new ServiceTask.ServiceResultListener() {
            @Override
            public void result(Object resultObj, int requestCode) {
                ApiStatus status = (ApiStatus) resultObj;
                // Success means a non-null status with no error text. A null status shows nothing
                // and keeps the screen open.
                if (status != null && status.getError() == null) {
                    AppUtils.showToast(getApplicationContext(), "Referral code applied");
                    handleRefferalCodeApplied();
                } else if (status != null) {
                    AppUtils.showToast(getApplicationContext(), status.getError());
                }
            }

            @Override
            public void error(String msg, int requestCode) {
                AppUtils.showToast(getApplicationContext(), msg);
            }
        });
        task.execute();
    }

    private void handleRefferalCodeApplied() {
        finish();
    }
}
