/*
 * Collects a country code and phone number in a dialog that cannot be cancelled, and posts them as
 * a user profile update. init fills the code field with "+" plus the device's country code and
 * attaches a watcher that keeps a single leading "+". handleSubmitAction checks both fields,
 * strips the "+", sends the request, and shows "Submitting..." with the button disabled. The
 * callbacks enable the button again, and a reply with no error updates the stored user info,
 * dismisses the dialog and notifies the listener.
 */
package com.cybevio.android.widgets;

import android.app.Dialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.cybevio.android.R;
import com.cybevio.android.activity.LocationActivity;
import com.cybevio.android.datatypes.GetUserAllInfoResult;
import com.cybevio.android.service.ServiceTask;
import com.cybevio.android.utils.AppUtils;

import java.util.HashMap;

public class UserPhoneNumberDialog extends Dialog {

	EditText mEtCountryCode;
	EditText mEtUserPhone;
	TextView mTvSubmit;
	UserPhoneSubmitListener mListener;
	
	public interface UserPhoneSubmitListener{
		void onPhoneSubmit();
	}

	/**
	 * This constructor alone does not call init, so the dialog has no content view set and
	 * setTitleMessage finds no title view.
	 */
	public UserPhoneNumberDialog(Context context) {
		super(context);
	}
	
	public UserPhoneNumberDialog(Context context, UserPhoneSubmitListener listener){
		this(context);
		mListener = listener;
		init();
	}
	
	public void setTitleMessage(String title){
		TextView tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText(title);
	}
	
	private void init(){
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.user_phone_number_dialog);
		mEtCountryCode = (EditText) findViewById(R.id.et_country_code);
		mEtUserPhone = (EditText) findViewById(R.id.et_phone_number);
		mEtCountryCode.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {}
			
			@Override
			public void afterTextChanged(Editable s) {
				invalidateText();
			}
		});
		// Setting the text fires the watcher, which leaves a value such as "+1" unchanged.
		mEtCountryCode.setText("+"+getCountryCode());
		mTvSubmit = (TextView) findViewById(R.id.tv_submit);
		mTvSubmit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				handleSubmitAction();
			}
		});
		setTitleMessage("We need your phone number to update you on your tickets");
		// Neither back nor an outside tap closes the dialog; only a successful submit dismisses
		// it.
		this.setCancelable(false);
		this.setCanceledOnTouchOutside(false);
	}
	
	/**
	 * Returns true for any input while LocationActivity.isLocationNotActive is true for the
	 * field's context. Otherwise only exactly 10 characters pass, e.g. "9876543210" passes and
	 * "98765" fails.
	 */
	public static boolean isValidPhone(EditText et){
		if(LocationActivity.isLocationNotActive(et.getContext())
				|| et.getText().toString().length() == 10){
			return true;
		}
		return false;
	}
	
	private String getCountryCode(){
		return AppUtils.getCountryZipCode(getContext());
	}
	
	private void handleSubmitAction(){
		if(mEtCountryCode.getText().length() == 0){
			AppUtils.showToast(getContext(), "Invalid country code");
		} else if(!Patterns.PHONE.matcher(mEtUserPhone.getText()).matches() || !isValidPhone(mEtUserPhone)){
			AppUtils.showToast(getContext(), "Invalid mobile number");
		} else {
			HashMap<String, String> param = AppUtils.getApiRequestMap();
			
			// Drop the leading "+" from the country code
			String code = mEtCountryCode.getText().toString();
			if(!code.isEmpty()){
				// substring(1) drops the leading "+" that the watcher keeps in place, e.g. "+1"
				// sends "1".
				code = code.substring(1);
				param.put("countrycode", code);
			}
			if(!mEtUserPhone.getText().toString().isEmpty())
			param.put("phone", mEtUserPhone.getText().toString());
			
			ServiceTask serviceTask = new ServiceTask(
					"updateUserMeta", param,
					GetUserAllInfoResult.class, ServiceTask.ServiceReqeustType.POST, 0,
					new ServiceTask.ServiceResultListener() {

						@Override
						public void result(Object resultObj, int requestCode) {
							
							mTvSubmit.setEnabled(true);
							GetUserAllInfoResult phoneResult = (GetUserAllInfoResult) resultObj;
							// A null result only resets the label and leaves the dialog open.
							if(phoneResult == null){
								mTvSubmit.setText("Submit");
							} else if(phoneResult!=null && phoneResult.getError()!=null){
								AppUtils.showToast(UserPhoneNumberDialog.this.getContext(), phoneResult.getError());
								mTvSubmit.setText("Submit");
							} else {
								AppUtils.updateUserInfo(phoneResult.getData());
								UserPhoneNumberDialog.this.dismiss();
								if(mListener != null)
									mListener.onPhoneSubmit();
								
							}
						}

						@Override
						public void error(String error, int requestcode) {
							mTvSubmit.setEnabled(true);
							AppUtils.showToast(UserPhoneNumberDialog.this.getContext(), error);
							mTvSubmit.setText("Submit");
						}
					});
			serviceTask.execute();
			// The label and enabled state are set after execute; both callbacks reset them.
			mTvSubmit.setText("Submitting...");
			mTvSubmit.setEnabled(false);
		}
	}
	
	// Keeps the country code field prefixed with a single leading "+"
	private void invalidateText(){
		// Read once per call, because each setText below triggers this watcher again.
		String country_code = mEtCountryCode.getText().toString();
		// A lone "+" is emptied, so deleting back to the prefix leaves an empty field, which
		// handleSubmitAction rejects.
		if(country_code.equals("+")){
			mEtCountryCode.setText("");
		}
		// When a "+" is present but not first, the first character is dropped and the watcher runs
		// again, e.g. "1+2" becomes "+2".
		if(country_code.contains("+") && !country_code.startsWith("+")){
			mEtCountryCode.setText(country_code.substring(1));
		} else if(country_code.length() > 0 && country_code.startsWith("+")==false) {
			mEtCountryCode.setText("+"+country_code);
			mEtCountryCode.setSelection(country_code.length()+1);
		}
	}
}
