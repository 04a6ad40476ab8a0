/*
 * Shows a title-less dialog that collects a free-text reason for reporting an object and posts it
 * to the server. The constructor stores the activity, object id and type, then builds the views.
 * The report button checks the text and calls makeReportObjectCall, which disables the button
 * until the request returns. On a server reply the dialog closes with either the server's error or
 * a confirmation; on a network error it stays open with the button enabled again.
 */
package com.cybevio.android.widgets;

import android.app.Activity;
import android.app.Dialog;
import android.net.Uri;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.cybevio.android.R;
import com.cybevio.android.datatypes.ApiStatus;
import com.cybevio.android.service.ServiceTask;
import com.cybevio.android.utils.AppUtils;

import java.util.HashMap;

public class ReportObjectDialog extends Dialog {
	Activity mActivity;
	String mObjectId;
	String mType;
	private static final String TAG = ReportObjectDialog.class.getSimpleName();
	
	
	/**
	 * init runs from inside the constructor, so type must be non-null here or the equals call in
	 * init throws.
	 */
	public ReportObjectDialog(Activity activity, String id, String type) {
		super(activity);
		this.mActivity=activity;
		this.mObjectId = id;
		this.mType = type;
		init();		
	}
	
	
	private void init() {
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.report_object_layout);
		TextView title = (TextView) findViewById(R.id.tv_title);
		final EditText et_tag = (EditText) findViewById(R.id.et_report);
		// Both branches set the same title and hint, so type changes only the request payload.
		if(mType.equals("userid")) {
			title.setText("Report");
			et_tag.setHint("Explain reason why you want to report this");
		}
		else
		{
			et_tag.setHint("Explain reason why you want to report this");
			title.setText("Report");
		}
		final TextView report = (TextView) findViewById(R.id.btn_report);
		report.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				final EditText et_tag = (EditText) findViewById(R.id.et_report);
				// An empty field shows a toast and sends nothing; text of only spaces has a length
				// above zero and is sent.
				if(et_tag.getText().length()==0) {
					AppUtils.showToast(mActivity, "Please write something");
				} else {
					makeReportObjectCall(mObjectId, et_tag.getText().toString(), mType);
				}

			}
		});
		
		final TextView cancel = (TextView) findViewById(R.id.btn_cancel);
		cancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();

			}
		});
		
		AppUtils.setAppTypefaceBold(getContext(), title);
		AppUtils.setAppTypefaceBold(getContext(), cancel);
		AppUtils.setAppTypefaceBold(getContext(), report);
		AppUtils.setAppTypeface(getContext(), et_tag);
		
	}
	
	private void makeReportObjectCall(String id, String description, String type) {
		HashMap<String, String> param = AppUtils.getApiRequestMap();
		param.put("type", type);
		param.put("id", id);
		// The message is URI-encoded before it goes into the map, e.g. "bad post" becomes
		// "bad%20post".
		param.put("message", Uri.encode(description));
		// Disabling the button blocks repeat submits while the request is in flight; both
		// callbacks enable it again.
		findViewById(R.id.btn_report).setEnabled(false);
		ServiceTask serviceTask = new ServiceTask(
				"reportTypeId", param, ApiStatus.class,
				ServiceTask.ServiceReqeustType.POST, 0, new ServiceTask.ServiceResultListener() {

					@Override
					public void result(Object resultObj, int requestCode) {

						findViewById(R.id.btn_report).setEnabled(true);
						// A null result leaves the dialog open with the button enabled and shows
						// no message.
						if (resultObj != null) {
							ApiStatus result = (ApiStatus) resultObj;
							String error = result.getError();
							if (error != null) {
								AppUtils.showToast(mActivity, error);
								dismiss();
							} else {
								AppUtils.showErrorMessage("Reported");
								dismiss();
								
							}
						}

					}

					@Override
					public void error(String error, int requestcode) {
						AppUtils.showToast(mActivity, "Sorry could not report  due to no internet connection");
						findViewById(R.id.btn_report).setEnabled(true);
					}
				});
		serviceTask.execute();
	}
}
