/*
 * Hosts an in-app web view that loads either a URL or an HTML string from the launching intent. It
 * has a toolbar and a drop-down menu for back, forward, reload and copying the current address.
 * Web view callbacks drive a horizontal progress bar, and external links and downloads are handed
 * to other apps. On API 19 only, page script calls the "Android" bridge to open a file chooser.
 * The chosen file is sent by a background upload task, and the page learns the outcome through its
 * receivedatafromandroid function, called with a status code. The bridge call stores the upload
 * target and form fields that the later upload reads, so it must come before the activity result.
 */
package com.cybevio.android.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.view.ActionMode;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.MimeTypeMap;
import android.webkit.URLUtil;
import android.webkit.ValueCallback;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.cybevio.android.R;
import com.cybevio.android.datatypes.WebViewUploadFileResult;
import com.cybevio.android.service.GoogleAnalyticsCustom;
import com.cybevio.android.service.SendFileTask;
import com.cybevio.android.service.ServiceTask;
import com.cybevio.android.utils.AppUtils;
import com.cybevio.android.utils.Logger;
import com.cybevio.android.widgets.AdvancedWebView;
import com.cybevio.android.widgets.HorizontalProgressBar;

import java.util.HashMap;

@SuppressLint({ "SetJavaScriptEnabled", "JavascriptInterface", "InlinedApi" })
public class CustomWebBrowser extends Activity implements View.OnClickListener,AdvancedWebView.Listener,ServiceTask.ServiceResultListener {
	
	// Request code passed to startActivityForResult by senddata; onActivityResult only uploads
	// when the result carries this code.
	private final static int FILECHOOSER_RESULTCODE = 2;  
	private final static int UPLOAD_FILE = 3;  
	private String mTitle;
	 static final String TAG = CustomWebBrowser.class.getSimpleName();
	private AdvancedWebView mWebView;
	ProgressDialog mDialog;
	String mUrl;
	String mWebContent;
	// Read in onActivityResult as the camera-capture fallback when the chooser returns no data
	// intent.
	public static Uri mCaptureIntentUri = null;
	
	private String GA_CATEGORY ;
	
	private boolean mIsNotification;

	HorizontalProgressBar mProgressBar;
	
	private PopupWindow mPopupWindow;
	private View popup;
	private View mIvCopyUrl;
	ImageView mIvMoreOption;
	View mReload,mIvNext,mIvPrevious,mIvBack;
	
	View mStatusBarView,mActionBarView;
	int mActionBarColor;
	
	
	// Default upload target. senddata checks a requested URL against this field's current host and
	// then overwrites it, so an accepted URL becomes the reference host for later requests.
	private String mUploadUrl = "http://uploads.example/eventimage-upload.php";
	// Set by senddata and echoed back to the page after a successful upload; uploadFile rewrites
	// an "image" file type into "image/<extension>".
	String mDivId,mAttr,mFileType;
	
	
	// Filled by the bridge's processHTML and cleared on each reload.
	String mHtmlData ="";
	
	// With isnotification true, finish() opens the home screen when it is not alive.
	public static Intent createIntent(boolean isnotification,Context activity,String url,String title){
		Intent intent = new Intent(activity,CustomWebBrowser.class);
		intent.putExtra("FROM_NOTIFICATION", isnotification);
		intent.putExtra("url", url);
		intent.putExtra("title", title);
		return intent;
	}
	
	
	// Puts no notification flag, so getExtras reads it as false.
	public static Intent createIntent(Context activity,String url,String title){
		Intent intent = new Intent(activity,CustomWebBrowser.class);
		intent.putExtra("url", url);
		intent.putExtra("title", title);
		return intent;
	}
	
	
	@Override
	protected void onResume() {
		
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	public void finish() {
		// Only for notification launches: the home screen's static alive flag being false starts
		// it before this activity closes.
		if(mIsNotification && !CybevioHomeScreen.mIsAlive){
			Intent intent = new Intent(this, CybevioHomeScreen.class);
			startActivity(intent);
		}
		super.finish();
	}
	
	@SuppressWarnings("deprecation")
	@Override
	public void onClick(View v) {
		// Each tap logs an analytics event under GA_CATEGORY, then runs the matching action; ids
		// not listed are ignored.
		switch (v.getId()) {
		case R.id.iv_back_icon:
			GoogleAnalyticsCustom.tapped(GA_CATEGORY, GA_CATEGORY, "back_button", "back_button");	
			finish();
			break;
		case R.id.iv_copy_url:
				GoogleAnalyticsCustom.tapped(GA_CATEGORY, GA_CATEGORY, "copy_url", "copy_url");
				copyCurrentUrl();
			break;
		
		case R.id.iv_forward:
			GoogleAnalyticsCustom.tapped(GA_CATEGORY, GA_CATEGORY, "navigate_forward", "navigate_forward");
			loadNext();
			break;
			
		case R.id.iv_backward:
			GoogleAnalyticsCustom.tapped(GA_CATEGORY, GA_CATEGORY, "navigate_back", "navigate_back");
			loadPrevious();
		break;
		case R.id.iv_refresh:
			GoogleAnalyticsCustom.tapped(GA_CATEGORY, GA_CATEGORY, "reload", "reload");
			reloadPage();
		break;
		case R.id.iv_more_option:
			GoogleAnalyticsCustom.tapped(GA_CATEGORY, GA_CATEGORY, "more_options", "more_options");
			openPopupView();
			break;
		}
	}
	
	
	// Copies whatever URL the web view reports and closes the menu if it was created.
	private void copyCurrentUrl() {
		Logger.log(TAG, "url "+mWebView.getUrl());
		Logger.log(TAG, "webcontent"+mWebContent);
		AppUtils.CopyToClipboard(this, mWebView.getUrl());
		if(mPopupWindow!=null){
			mPopupWindow.dismiss();
		}
	}

	@SuppressWarnings("unused")
	private void openUrlInBroswer() {
		String url = mWebView.getUrl();
		if (url != null) {
			try {
				Intent i = new Intent("android.intent.action.VIEW",
						Uri.parse(url));
				startActivity(i);
			} catch (Exception e) {
				AppUtils.showToast(this, "Error opening browser");
			}
		}
		if(mPopupWindow!=null){
			mPopupWindow.dismiss();
		}
		
	}
	
	
	private void openPopupView() {
		// The popup is built once over the inflated menu layout and reused; only the copy entry's
		// visibility is refreshed on each open.
		if(mPopupWindow==null){
			mPopupWindow = new PopupWindow(popup, LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
		}
		
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		mPopupWindow.setFocusable(true);
		
		shouldEnableCopyToClipBoard();
		
		mPopupWindow.showAsDropDown(mIvMoreOption);
	}
	
	// Hides the copy entry only when inline HTML was supplied and the current URL equals
	// "data:text/html," plus that HTML. For example, content "<p>Hi</p>" hides it at URL
	// "data:text/html,<p>Hi</p>", but it stays visible on any page navigated to from there.
	private void shouldEnableCopyToClipBoard(){
		View copyview = popup.findViewById(R.id.iv_copy_url);
		if(mWebContent!=null){
			if(mWebView.getUrl()!=null && mWebView.getUrl().equals("data:text/html,"+mWebContent)){
				copyview.setVisibility(View.GONE);
			}else{
				copyview.setVisibility(View.VISIBLE);
			}		
		}else{
			copyview.setVisibility(View.VISIBLE);
		}		
		
	}

	@Override
	public void onPageStarted(String url, Bitmap favicon) {
		
		// Only resets the value; onProgressChanged decides visibility.
		mProgressBar.setProgress(0);
		
	}

	@Override
	public void onPageFinished(String url) {
		Logger.log(TAG, "page load finished "+url);
		

	}

	@Override
	public void onPageError(int errorCode, String description, String failingUrl) {
		Logger.log(TAG, "onPageError "+failingUrl);
		

	}

	@SuppressLint("NewApi")
	@Override
	public void onDownloadRequested(String url, String userAgent,
			String contentDisposition, String mimetype, long contentLength) {
		Log.d(TAG, "download url "+url);
		try {
			// The file name is guessed from the URL, content disposition and MIME type. The screen
			// closes only when handleDownload returns true, and any exception keeps it open with a
			// toast.
			String filename = URLUtil.guessFileName(url,
					contentDisposition, mimetype);
			if (AdvancedWebView.handleDownload(CustomWebBrowser.this, url, filename)) {
				AppUtils.showToast(CustomWebBrowser.this, "Ticket downloading");
				finish();
			}
		} catch (Exception e) {
			AppUtils.showToast(CustomWebBrowser.this,
					"Unable to downloaded ticket");
		}
		
	}

	

	@SuppressLint("NewApi")
	@Override
	public void onExternalPageRequest(String url) {
		// A null URL is ignored; a missing handler or other failure shows a toast.
		if (url != null) {
			try {
				Intent i = new Intent("android.intent.action.VIEW",
						Uri.parse(url));
				startActivity(i);
			} catch (Exception e) {
				AppUtils.showToast(CustomWebBrowser.this, "Error opening browser");
			}
		}
	}
	
	@Override
	public void onProgressChanged(int newProgress) {
		Logger.log(TAG, "New progress "+newProgress);
		// Values below 100 show the bar at that value, e.g. 45; 100 hides it and resets it to 0
		// for the next load.
		if (newProgress  < 100) {
			mProgressBar.setVisibility(View.VISIBLE);
			mProgressBar.setProgress(newProgress );
		} else {
			mProgressBar.setVisibility(View.GONE);
			mProgressBar.setProgress(0);
		}
	}
	
	@SuppressLint("NewApi")
	private void showUploadingCompleted(String script){
		if(Build.VERSION.SDK_INT==19){
		Logger.log(TAG, "kitkat");
			mWebView.evaluateJavascript(script, new ValueCallback<String>() {

		        @Override
		        public void onReceiveValue(String s) {
		        	Logger.log(TAG, "kitkat response "+s);
		        
		        }
		    });
		}
	}
	
	@SuppressLint("NewApi")
	private void showUploading(){
		// Status '2' tells the page an upload is in progress; the remaining arguments are fixed
		// literals, not real values.
		String script = "receivedatafromandroid('2','filename','path','divid','attr','filetype');";
		if(Build.VERSION.SDK_INT==19){
			mWebView.evaluateJavascript(script, new ValueCallback<String>() {

		        @Override
		        public void onReceiveValue(String s) {
		        	
		        }
		    });
		}
		
		
	}
	
	
	@SuppressLint("NewApi")
	private void showError(){
		// Status '0' reports a failure, with the same fixed literal arguments.
		String script = "receivedatafromandroid('0','filename','path','divid','attr','filetype');";
		if(Build.VERSION.SDK_INT==19){
			mWebView.evaluateJavascript(script, new ValueCallback<String>() {

		        @Override
		        public void onReceiveValue(String s) {
		        	
		        }
		    });
		}
		
		
	}


	@Override
	public void error(String error, int requestcode) {
		
	}


	@Override
	public void result(Object resultObj, int requestCode) {
		
	}
	
	
	// The task posts to mUploadUrl. mFileType must already be set by senddata, since equals is
	// called on it. For "image" and "/sdcard/a/photo.jpg", the type becomes "image/jpg", and that
	// rewritten value is also what the page later receives.
	private void uploadFile(String url,String filepath){
		
		HashMap<String, String> paramList = AppUtils.getApiRequestMap();
		paramList.put("manualpost", "manualpost");
		String extension = "";
		
		if(mFileType.equals("image")){
			Logger.log(TAG, "File extension "+MimeTypeMap.getFileExtensionFromUrl(filepath));
			extension = "image/"+MimeTypeMap.getFileExtensionFromUrl(filepath);
			mFileType = extension;
		}
			
		
		SendFileTask task = new SendFileTask(filepath,mFileType,mUploadUrl,paramList);
		task.setProgressUpdateListener(new SendFileTask.ProgressUpdateListener() {
			
			@Override
			public void progress(int percent) {
				
			}
			
			@Override
			public void finish(Object result) {
			// Upload results go through handleUploadFileResult; task errors go straight to
			// showError.
			handleUploadFileResult(result);
			}
			@Override
			public void error(String error) {
				showError();
			}
		});
		
		task.setObjectType(WebViewUploadFileResult.class);
		task.execute();	
		// Sent right after the task starts, so the page shows progress while the upload runs.
		showUploading();	
	}

	
	private void handleUploadFileResult(Object resultObj){
		String script = "";
		// A null result or a null file name reports status '0'. Otherwise each argument goes
		// through String.valueOf and then Gson.toJson, giving a quoted, escaped JavaScript string.
		// For example, a null path becomes "null" and file name photo.jpg becomes "photo.jpg", so
		// a quote in a value cannot end the argument early.
		if(resultObj==null){
			showError();
		}else{
			WebViewUploadFileResult result  = (WebViewUploadFileResult) resultObj;
			Logger.log(TAG, "File Name  "+result.getFilename());
			Logger.log(TAG, "File Path  "+result.getPath());
			Gson gson = new Gson();
		if(result.getFilename()!=null){
			script = "receivedatafromandroid('1',"+gson.toJson(String.valueOf(result.getFilename()))+","+gson.toJson(String.valueOf(result.getPath()))+","+gson.toJson(String.valueOf(mDivId))+","+gson.toJson(String.valueOf(mAttr))+","+gson.toJson(String.valueOf(mFileType))+");";
			showUploadingCompleted(script);
			}else{
				showError();
			}
		}
		
		Logger.log(TAG, "Running script "+script);
		
	}
	
	
	@SuppressLint("NewApi")
	@Override
	public void onActionModeStarted(ActionMode mode) {
		// While a contextual action mode such as text selection is shown, the custom action bar
		// and status-bar spacer are hidden.
		super.onActionModeStarted(mode);
		Logger.log(TAG, "onActionModeStarted");
		mActionBarView.setVisibility(View.GONE);
		mStatusBarView.setVisibility(View.GONE);
	}

	@Override
	public void onActionModeFinished(ActionMode mode) {
		super.onActionModeFinished(mode);
		Logger.log(TAG, "onActionModeFinished");
		mActionBarView.setVisibility(View.VISIBLE);
		// The spacer returns only on API 19 or lower, matching setupComponents, which hides it
		// above 19.
		if(Build.VERSION.SDK_INT <= 19){
			mStatusBarView.setVisibility(View.VISIBLE);
		}
		
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init();	
		// Set after init, so it is in place before any click can log an event.
		GA_CATEGORY = "CustomBrowser";
	}
	
	private void init(){
		// The layout must be set before getExtras and setupComponents, because setup reads both
		// the extras and the layout's views.
		setContentView(R.layout.custom_web_browser);
		getExtras();	
		setupComponents();			
	}
	
	
	
	private void setupComponents(){
		mWebView = (AdvancedWebView) findViewById(R.id.webview);
		mWebView.setListener(this, this);
		// Registered as "Android", so page script reaches processHTML and senddata through that
		// object.
		mWebView.addJavascriptInterface(new MyJavaScriptInterface(this), "Android");
		mDialog = new ProgressDialog(this);
		
		mProgressBar = (HorizontalProgressBar) findViewById(R.id.progressBar);
		mProgressBar.setProgress(0);
		mProgressBar.setVisibility(View.GONE);
		
		Logger.log(TAG, "url "+mUrl);
		Logger.log(TAG, "webcontent"+mWebContent);
		
		// A URL takes precedence over inline HTML. With neither, finish is requested, but the rest
		// of setup still runs on the current views.
		if(mUrl!=null){
			mWebView.loadUrl(mUrl);
		}else if(mWebContent!=null){
			mWebView.loadData(mWebContent, "text/html", "utf-8");
		}else{
			finish();
		}
		
		
		mWebView.setGeolocationEnabled(true);
		
		TextView title = (TextView) findViewById(R.id.tv_broswertitle);
		
		if(mTitle!=null){
			title.setText(mTitle);
		}
		
		
		mActionBarView = findViewById(R.id.action_bar);
		mActionBarView.setBackgroundColor(mActionBarColor);
		
		AppUtils.setStatusBarColor(getWindow(), mActionBarColor);
		
		mIvMoreOption = (ImageView) findViewById(R.id.iv_more_option);
		
		popup = getLayoutInflater().inflate(R.layout.layout_more_option, null);
		mIvCopyUrl = (View) popup.findViewById(R.id.iv_copy_url);
		mIvNext = (View) popup.findViewById(R.id.iv_forward);
		mIvPrevious = (View) popup.findViewById(R.id.iv_backward);
		mReload = (View) popup.findViewById(R.id.iv_refresh);
		mIvBack = (View) findViewById(R.id.iv_back_icon);
		
		mIvCopyUrl.setOnClickListener(this);
		mReload.setOnClickListener(this);
		mIvNext.setOnClickListener(this);
		mIvPrevious.setOnClickListener(this);
		mIvBack.setOnClickListener(this);
		mIvMoreOption.setOnClickListener(this);
		mStatusBarView = findViewById(R.id.status_bar_view);
		// The spacer's height is set to the system status bar height, so it can stand in for the
		// status bar background.
		mStatusBarView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, AppUtils.getStatusBarHeight(this)));
		  
		// Above API 19, the translucent status flag is cleared and the spacer hidden; there the
		// status bar itself is colored through AppUtils.
		if(Build.VERSION.SDK_INT > 19){
		    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS); 
		    mStatusBarView.setVisibility(View.GONE);
		 }
		mStatusBarView.setBackgroundColor(mActionBarColor);
	}


	private void reloadPage(){		
		Log.d(TAG, "html data reload\n"+mHtmlData);
		// Cleared before reloading, so only HTML that processHTML reports after the reload is
		// kept.
		mHtmlData = "";
		if(mPopupWindow!=null){
			mPopupWindow.dismiss();
		}
		mWebView.reload();
		mProgressBar.setProgress(0);
	}
	
	private void loadPrevious(){
		if(mPopupWindow!=null){
			mPopupWindow.dismiss();
		}
		mWebView.goBack();
	}
	
	
	
	private void loadNext(){
		if(mPopupWindow!=null){
			mPopupWindow.dismiss();
		}
		mWebView.goForward();
		
	}
	
	private void getExtras(){
		// getExtras() must not be null; both createIntent variants put extras. The action bar
		// color has a fixed default when "actionbarcolor" is missing.
		mUrl = getIntent().getExtras().getString("url");
		mTitle = getIntent().getExtras().getString("title");
		mWebContent = getIntent().getExtras().getString("web_artist");
		mActionBarColor = getIntent().getExtras().getInt("actionbarcolor",0xff212121);
		mIsNotification = getIntent().getBooleanExtra("FROM_NOTIFICATION", false);
		
	}
	
	
	@SuppressLint("NewApi")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// On API 19 this class handles the chooser result itself; on other levels the result is
		// passed to the web view.
		if(Build.VERSION.SDK_INT==19){
				try {
				// An OK result with a data intent uploads the picked URI; an OK result without
				// data falls back to the camera-capture URI. Anything else, e.g. the user backing
				// out with RESULT_CANCELED, reports status '3'.
				if(requestCode == FILECHOOSER_RESULTCODE && resultCode==Activity.RESULT_OK && data!=null){
					Uri uri = data.getData();
					String filePath = AppUtils.getPath(this, uri);
					Logger.log(TAG, filePath);
					uploadFile(mUploadUrl, filePath);
				}else{
					if(requestCode == FILECHOOSER_RESULTCODE && resultCode==Activity.RESULT_OK && mCaptureIntentUri!=null){
						String filePath = AppUtils.getPath(this, mCaptureIntentUri);
						Logger.log(TAG, filePath);
						uploadFile(mUploadUrl, filePath);
					}else{
						showCancel();
					}
				}
				} catch (Exception e) {
					// Any exception during path lookup or upload start reports status '0' and
					// shows a toast.
					showError();
					Toast.makeText(this, "Something went wrong", Toast.LENGTH_LONG).show();
				}
		}else{
			mWebView.onActivityResult(requestCode, resultCode, data);
		}
		
	}
	
	
	@SuppressLint("NewApi")
	private void showCancel(){
		// Status '3' tells the page the selection was cancelled.
		String script = "receivedatafromandroid('3','filename','path','divid','attr','filetype');";
		if(Build.VERSION.SDK_INT==19){
			mWebView.evaluateJavascript(script, new ValueCallback<String>() {

		        @Override
		        public void onReceiveValue(String s) {
		        	
		        }
		    });
		}
		
		
	}
	
	// Inner class, so bridge calls write straight into the activity's fields. Only the
	// @JavascriptInterface methods are callable from page script.
	class MyJavaScriptInterface
	{
	  Context mContext;
	  @JavascriptInterface
	  public void processHTML(String html)
	  { 
		  mHtmlData = html;
		  Log.d(TAG, "html data processHTML \n"+html);
	  }
	  
	  /** Instantiate the interface and set the context */
	  MyJavaScriptInterface(Context c) {
	    mContext = c;
	  }
	  
	  @SuppressLint("NewApi")
	  @JavascriptInterface
	  public void senddata(String uploadurl,String divid,String attr,String filetype)
	  {	  
		  Logger.log(TAG, "uploadurl "+uploadurl+" divid "+divid+" attr "+attr+" filetype "+filetype);
		  
		  if(Build.VERSION.SDK_INT==19){		  
		  Uri requested = uploadurl != null ? Uri.parse(uploadurl) : null;
		  if(requested == null || requested.getHost() == null || !(requested.getHost().equalsIgnoreCase(Uri.parse(mUploadUrl).getHost())
				  || requested.getHost().equalsIgnoreCase(Uri.parse(ServiceTask.getBaseUrl()).getHost()))
				  || !("http".equalsIgnoreCase(requested.getScheme()) || "https".equalsIgnoreCase(requested.getScheme()))){
			  return;
		  }
		  mUploadUrl = uploadurl;
		  mDivId = divid;
		  mAttr = attr;
		  mFileType = filetype;
		    Intent intent = new Intent(Intent.ACTION_GET_CONTENT);    
			 intent.setType(filetype+"/*");
			 intent.addCategory(Intent.CATEGORY_OPENABLE);
			 
			 Intent chooserIntent = Intent.createChooser(intent, "Select a File to Upload");
			 
			 // Only "image" requests add a camera-capture intent as an extra choice in the
			 // chooser.
			 if(filetype!=null && filetype.equals("image")){
				 Logger.log(TAG, "adding camera");
				 chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Parcelable[] { AppUtils.getCameraCaptureIntent(mContext.getPackageManager())});
			 }
			 try {                 
				 startActivityForResult(chooserIntent, FILECHOOSER_RESULTCODE);
			 } catch (ActivityNotFoundException ex) {
				 Toast.makeText(mContext, "Please install a File Manager.", 
		                    Toast.LENGTH_SHORT).show();
			 }
	  }
	  }
	  
	}
	
	
	@Override
	public void onBackPressed() {
		// The web view decides: the activity closes only when its onBackPressed returns true.
		if(mWebView.onBackPressed()){
			super.onBackPressed();
		}
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		switch(id){
		case android.R.id.home:
			finish();
		break;
		case R.id.iv_forward:
			loadNext();
		break;
		case R.id.iv_backward:
			loadPrevious();
		break;	
		case R.id.iv_refresh:
			reloadPage();
		break;	
		}
		// Returns true for every item, including ids not handled above.
		return true;
	}
	
	
}
