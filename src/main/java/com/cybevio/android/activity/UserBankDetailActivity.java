/*
 * Edits the user's bank account details: bank name, holder name, account number, account type and
 * a server-verified IFSC record. Bank names for autocomplete are fetched once into a static list
 * and pushed into a static adapter owned by the live screen. getExtras prefills the form from the
 * locally stored "bank_account_info" object. The IFSC dialog sends the code to getBranchFromIfsc
 * and replaces mBankDetail with the returned branch. Saving validates the form, copies the fields
 * into that record, posts it, and on success stores it locally and closes the screen.
 */
package com.cybevio.android.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.cybevio.android.R;
import com.cybevio.android.datatypes.ApiStatus;
import com.cybevio.android.datatypes.GetBankListResult;
import com.cybevio.android.datatypes.GetBranchFromIfscResult;
import com.cybevio.android.service.GoogleAnalyticsCustom;
import com.cybevio.android.service.ServiceTask;
import com.cybevio.android.utils.AppUtils;
import com.cybevio.android.utils.DeviceConfiguration;

import java.util.ArrayList;
import java.util.HashMap;

public class UserBankDetailActivity extends SuperActivity {
    EditText mEtAccountHolderName;
    AutoCompleteTextView mActBankName;
    TextView mEtIfscCode;
    EditText mEtAccountNumber;
    RadioGroup mAccountType;
    /**
     * The verified branch record, from local storage or the IFSC lookup; saving requires it
     * non-null with an IFSC, and createBankDetail writes the form values into it in place.
     */
    GetBranchFromIfscResult.GetBranchFromIfscResultData mBankDetail;
    ProgressDialog mProgressDialog;
    /**
     * Static, so the fetched names outlive any one screen; setUpComponents fetches again only
     * while this list is empty.
     */
    static ArrayList<String> mBankNames = new ArrayList<>();
    /**
     * Static so the static getBankNames callback can reach the adapter of whichever screen is
     * showing; onDestroy clears it when its owner goes away.
     */
    static ArrayAdapter<String> mBankNameAdapter;
    String ifsccode;
    TextView mTvSearchBank;

    public static Intent createIntent(Context context){
        Intent intent = new Intent(context,UserBankDetailActivity.class);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.init(R.layout.activity_user_bank_detail);
        GA_TAG_CATEGORY = "Bankdetails";
        GoogleAnalyticsCustom.setScreen(GA_TAG_CATEGORY);
    }

    private void showProgressDialog(String message) {
        mProgressDialog.setMessage(message);
        mProgressDialog.show();
    }

    private void hideProgressDialog() {
        mProgressDialog.dismiss();
    }

    @Override
    void initializeComponents() {
        initToolBar();
        mEtAccountNumber = (EditText) findViewById(R.id.et_account_number);
        mEtAccountHolderName = (EditText) findViewById(R.id.et_account_holder_name);
        mActBankName = (AutoCompleteTextView) findViewById(R.id.act_bank_name);
        mEtIfscCode = (TextView) findViewById(R.id.et_ifsc_code);
        mAccountType = (RadioGroup) findViewById(R.id.rg_account_type);
        mTvSearchBank = (TextView)findViewById(R.id.tv_search_bank);
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setCancelable(false);
    }

    private void initToolBar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    /**
     * Errors are ignored, leaving mBankNames empty, so the next screen to run setUpComponents
     * triggers another fetch. On success the list is replaced, and the names are added to the
     * adapter only if a screen still holds one.
     */
    public static void getBankNames() {
        HashMap<String, Object> requestMap = AppUtils.getApiRequestMap();
        ServiceTask task = new ServiceTask("getBanksList", requestMap
                , GetBankListResult.class, ServiceTask.ServiceReqeustType.POST, 0, new ServiceTask.ServiceResultListener() {
            @Override
            public void error(String error, int requestcode) {

            }

            @Override
            public void result(Object resultObj, int requestCode) {
                if (resultObj != null) {
                    GetBankListResult result = (GetBankListResult) resultObj;
                    if (result.getError() == null) {
                        mBankNames = result.getData();
                        if (mBankNameAdapter != null) {
                            mBankNameAdapter.addAll(mBankNames);
                            mBankNameAdapter.notifyDataSetChanged();
                        }
                    }
                }
            }
        });
        task.execute();
    }

    @Override
    void setUpComponents() {
        mTvSearchBank.setOnClickListener(this);
        mEtIfscCode.setOnClickListener(this);
        // A fresh adapter is created for each screen and seeded with any cached names, so a second
        // visit shows suggestions without a network call.
        mBankNameAdapter = new ArrayAdapter<>(this, R.layout.simple_textview);
        mBankNameAdapter.addAll(mBankNames);
        mActBankName.setAdapter(mBankNameAdapter);
        mBankNameAdapter.notifyDataSetChanged();
        if (mBankNames.size() == 0) {
            getBankNames();
        }
        mEtIfscCode.setAutoLinkMask(0);
        if (mBankDetail != null) {
            mActBankName.setText(mBankDetail.getBankname());
            mEtAccountHolderName.setText(mBankDetail.getAccountname());
            mEtAccountNumber.setText(mBankDetail.getAccountno());
            // The IFSC view shows three lines, code, bank name and branch, in the same format the
            // IFSC lookup writes later.
            mEtIfscCode.setText(mBankDetail.getIfsc() + "\n" + mBankDetail.getBankname() + "\n" + mBankDetail.getBranch());
            ifsccode = mBankDetail.getIfsc();
            // Any stored type other than "savings" checks the second radio button. This mirrors
            // createBankDetail, which writes "current" for anything except saving_account.
            if ("savings".equals(mBankDetail.getAccounttype())) {
                mAccountType.check(R.id.saving_account);
            } else {
                ((RadioButton) mAccountType.getChildAt(1)).setChecked(true);
            }
            // A prefilled record already has a verified IFSC, so its display and label are
            // revealed and the search prompt becomes an edit prompt.
            mEtIfscCode.setVisibility(View.VISIBLE);
            findViewById(R.id.tv_ifsc_code).setVisibility(View.VISIBLE);
            mTvSearchBank.setText("Edit IFSC code");
        }
    }

    @Override
    protected void onDestroy() {
        // Clears the static adapter only if this screen created it. A newer instance may already
        // have installed its own, and nulling that one would stop a pending bank-list fetch from
        // filling the newer screen.
        if (mBankNameAdapter != null && mBankNameAdapter.getContext() == this) {
            mBankNameAdapter = null;
        }
        super.onDestroy();
    }

    @Override
    void setUpVariables() {

    }

    @Override
    void getExtras() {
        // Reads the record stored by a successful save, so a returning user sees the last saved
        // details.
        mBankDetail = (GetBranchFromIfscResult.GetBranchFromIfscResultData) AppUtils.getValueObject("bank_account_info", this, GetBranchFromIfscResult.GetBranchFromIfscResultData.class);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back_icon:
                GoogleAnalyticsCustom.tapped(GA_TAG_CATEGORY,GA_TAG_CATEGORY,GA_TAG_CATEGORY
                        +"_back_button",GA_TAG_CATEGORY+"_back_button");
                onBackPressed();
                break;
            case R.id.tv_search_bank:
            // The search prompt and the IFSC display both open the same IFSC entry dialog.
            case R.id.et_ifsc_code:
                GoogleAnalyticsCustom.tapped(GA_TAG_CATEGORY,GA_TAG_CATEGORY,GA_TAG_CATEGORY
                        +"_ifsc_code",GA_TAG_CATEGORY+"_ifsc_code");
                handleIfscCodeAction();
                break;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_user_bank_detail, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_done:
                GoogleAnalyticsCustom.tapped(GA_TAG_CATEGORY,GA_TAG_CATEGORY,GA_TAG_CATEGORY
                        +"_save_button",GA_TAG_CATEGORY+"_save_button");
                handleSaveBankDetailsAction();
                break;
            case android.R.id.home:
                GoogleAnalyticsCustom.tapped(GA_TAG_CATEGORY,GA_TAG_CATEGORY,GA_TAG_CATEGORY
                        +"_back_button",GA_TAG_CATEGORY+"_back_button");
                onBackPressed();
                break;
        }
        return true;
    }

    private void handleSaveBankDetailsAction() {
        if (isInvalidUserInput()) {
            return;
        }
        HashMap<String, Object> requestMap = AppUtils.getApiRequestMap();
        // Validation above guarantees mBankDetail exists. The bank name sent comes from this
        // record, which holds the verified or stored name, not text typed into the autocomplete
        // field.
        mBankDetail = createBankDetail();
        requestMap.put("bankname", mBankDetail.getBankname());
        requestMap.put("accounttype", mBankDetail.getAccounttype());
        requestMap.put("accountno", mBankDetail.getAccountno());
        requestMap.put("ifsc", mBankDetail.getIfsc());
        requestMap.put("branch", mBankDetail.getBranch());
        requestMap.put("accountname", mBankDetail.getAccountname());
        ServiceTask task = new ServiceTask("postUserBankDetails", requestMap
                , ApiStatus.class, ServiceTask.ServiceReqeustType.POST, 0, new ServiceTask.ServiceResultListener() {
            @Override
            public void error(String error, int requestcode) {
                hideProgressDialog();
                AppUtils.showToast(UserBankDetailActivity.this, error);
            }

            @Override
            public void result(Object resultObj, int requestCode) {
                hideProgressDialog();
                ApiStatus result = (ApiStatus) resultObj;
                if (result != null) {
                    if (result.getError() != null) {
                        AppUtils.showToast(UserBankDetailActivity.this, result.getError());
                    } else {
                        // Persisting only after the server accepts the save keeps the stored copy
                        // in step with what was posted.
                        AppUtils.saveValueObject("bank_account_info", UserBankDetailActivity.this, mBankDetail);
                        AppUtils.showErrorMessage("Bank information updated");
                        finish();
                    }
                }
            }
        });
        task.execute();
        showProgressDialog("Updating your bank information");
    }

    /**
     * Returns true when the input is invalid and reports only the first problem found. For
     * example, with both the bank name and the account number empty, only the bank name field
     * shows an error.
     */
    private boolean isInvalidUserInput() {
        if (mActBankName.getText().length() == 0) {
            mActBankName.setError("Please write bank name");
        } else if (mEtAccountHolderName.getText().length() == 0) {
            mEtAccountHolderName.setError("Please write account holder name");
        } else if (mEtAccountNumber.getText().length() == 0) {
            mEtAccountNumber.setError("Please write account number");
        } else if (mBankDetail == null || mBankDetail.getIfsc() == null) {
            AppUtils.showToast(UserBankDetailActivity.this, "Invalid ifsc code");
        } else {
            return false;
        }
        return true;
    }

    AlertDialog mIfscCodeDialog;

    /**
     * The dialog and its EditText are built once and reused, so reopening it shows the previously
     * typed code.
     */
    private void handleIfscCodeAction() {
        if (mIfscCodeDialog == null) {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
            final EditText input = new EditText(this);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                // setAllCaps only changes how the text is displayed; getText still returns the
                // characters as typed, so the lookup receives the original case.
                input.setAllCaps(true);
            }
            input.setGravity(Gravity.CENTER);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT);
            input.setLayoutParams(lp);
            // Pads the input by 16 times DeviceConfiguration.DPI on each side inside the dialog.
            alertDialogBuilder.setView(input,16 * DeviceConfiguration.DPI,16 * DeviceConfiguration.DPI,16 * DeviceConfiguration.DPI,16 * DeviceConfiguration.DPI);
            alertDialogBuilder.setTitle("Enter IFSC Code");
            alertDialogBuilder.setPositiveButton("SUBMIT", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    handleCheckIfscCodeAction(input.getText().toString());
                    mIfscCodeDialog.dismiss();
                }
            }).setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    mIfscCodeDialog.dismiss();
                }
            });
            mIfscCodeDialog = alertDialogBuilder.create();
        }
        mIfscCodeDialog.show();
    }

    private void handleCheckIfscCodeAction(String ifsccode) {
        // Only an empty string is rejected locally; a code of spaces passes and is left for the
        // server to judge.
        if (isInvalidIfscCode(ifsccode)) {
            AppUtils.showToast(UserBankDetailActivity.this, "Invalid IFSC Code");
            return;
        }
        HashMap<String, Object> requestMap = AppUtils.getApiRequestMap();
        requestMap.put("ifsc", ifsccode);
        ServiceTask task = new ServiceTask("getBranchFromIfsc", requestMap
                , GetBranchFromIfscResult.class, ServiceTask.ServiceReqeustType.POST, 0, new ServiceTask.ServiceResultListener() {
            @Override
            public void error(String error, int requestcode) {
                hideProgressDialog();
                AppUtils.showErrorMessage(error);
            }

            @Override
            public void result(Object resultObj, int requestCode) {
                hideProgressDialog();
                GetBranchFromIfscResult result = (GetBranchFromIfscResult) resultObj;
                if (result != null) {
                    if (result.getError() != null) {
                        AppUtils.showErrorMessage(result.getError());
                    } else {
                        if (result.getData() == null) {
                            return;
                        }
                        // Only a response carrying a branch replaces mBankDetail and refreshes the
                        // views; otherwise the previous record and display stay as they were.
                        if (result.getData().getBranch() != null) {
                            mBankDetail = result.getData();
                            mEtIfscCode.setText(mBankDetail.getIfsc() + "\n" + mBankDetail.getBankname() + "\n" + mBankDetail.getBranch());
                            mActBankName.setText(mBankDetail.getBankname());
                            mEtIfscCode.setVisibility(View.VISIBLE);
                            findViewById(R.id.tv_ifsc_code).setVisibility(View.VISIBLE);
                            mTvSearchBank.setText("Edit IFSC code");
                            // Closes any suggestion popup that setting the bank name text may have
                            // opened.
                            mActBankName.dismissDropDown();
                        }
                    }
                }
            }
        });
        task.execute();
        // The message includes the code being checked; the dialog stays up until one of the
        // callbacks hides it.
        showProgressDialog("Verifying IFSC Code " + ifsccode);
    }

    private boolean isInvalidIfscCode(String ifsccode) {
        return ifsccode.length() == 0;
    }

    /**
     * Mutates mBankDetail rather than creating a new object, so the IFSC, bank name and branch
     * from verification are kept while the holder name, account number and type come from the
     * form.
     */
    private GetBranchFromIfscResult.GetBranchFromIfscResultData createBankDetail() {
        mBankDetail.setAccountname(mEtAccountHolderName.getText().toString());
        mBankDetail.setAccountno(mEtAccountNumber.getText().toString());
        mBankDetail.setAccounttype(mAccountType.getCheckedRadioButtonId() == R.id.saving_account ? "savings" : "current");
        return mBankDetail;
    }
}
