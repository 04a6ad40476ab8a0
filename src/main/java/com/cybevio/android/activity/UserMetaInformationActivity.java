/*
 * Lets the user edit profile details (birth date, gender, fun fact, phone, country code) and the
 * profile picture, both during sign-up setup and in later editing. The SuperActivity hooks fill
 * the views from the stored UserInfo and wire up clicks, and a text watcher keeps the country code
 * prefixed with a plus. Saving validates the input, posts the fields to updateUserMeta, then
 * either continues setup or closes. Picking a picture runs a chain: chooser or camera, then
 * CropImageViewActivity, then a file upload whose response is kept in mImage and posted to
 * postUserPic. The date dialog, not the label, holds the birth date that gets saved.
 */
package com.cybevio.android.activity;

import android.Manifest;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.cybevio.android.R;
import com.cybevio.android.application.CybevioApplication;
import com.cybevio.android.datatypes.ApiStatus;
import com.cybevio.android.datatypes.GetUserAllInfoResult;
import com.cybevio.android.datatypes.ImageType;
import com.cybevio.android.datatypes.ImageUploadResult;
import com.cybevio.android.datatypes.LocationType;
import com.cybevio.android.datatypes.UserInfo;
import com.cybevio.android.service.GoogleAnalyticsCustom;
import com.cybevio.android.service.SendFileTask;
import com.cybevio.android.service.ServiceTask;
import com.cybevio.android.utils.AppUtils;
import com.cybevio.android.utils.Logger;
import com.cybevio.android.widgets.UserPhoneNumberDialog;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

public class UserMetaInformationActivity extends SuperActivity {


    /**
     * True during sign-up; it shows the skip button, picks the analytics category, and makes
     * goNext hand over to the splash screen instead of finishing. Read from the "setup" extra,
     * false when that is absent.
     */
    boolean mIsSetup;
    /**
     * Its DatePicker holds the chosen date, and handleSaveAction reads year, month and day from
     * it, so replacing this dialog in setUpVariables also changes what is saved.
     */
    DatePickerDialog mDatePicker;
    boolean mIsOldUser;
    UserInfo mOwnerUserInfo;
    EditText mEtPhone;
    EditText mEtCountryCode;
    private static final int FILECHOOSER_RESULTCODE = 2;
    private static final int CROP_IMAGE = 3;
    private static final String TAG = UserMetaInformationActivity.class.getSimpleName();
    /**
     * Upload result from SendFileTask, set only after a successful upload; handleUploadClick
     * refuses to post while it is null.
     */
    ImageType mImage;
    SimpleDraweeView mIvUserImage;
    TextView mTvDob;

    LocationType mSelectedLocation;
    TextView mFemale;
    TextView mMale;
    /**
     * Either "male" or "female", set by the click handlers and sent as is on save.
     */
    String gender;

    EditText mEtWhy;
    View mDateContainer;
    View mImageContainer;
    private static final String OLD_USER = "old_user";
    /**
     * Profile upload endpoint taken from CybevioApplication.mUploadUrls; stays null if the links
     * have not loaded by the time a cropped picture returns.
     */
    private String mUrl;
    View mUserImageUploadProgressView;
    /**
     * Path or URL of the current picture; while it is null, gender clicks put a random placeholder
     * image in the avatar.
     */
    private String mPath;
    TextView mTvSave;
    /**
     * Label format for the birth date, e.g. 1 Jul 1990 in an English locale; it uses the device
     * default locale.
     */
    private SimpleDateFormat mFormatter = new SimpleDateFormat("d MMM yyyy");
    /**
     * Output URI of the camera intent from the last chooser launch. Being static, it is shared
     * across instances within the process and read back when the camera returns without result
     * data.
     */
    private static Uri mCaptureIntentUri;

    /**
     * Only updates the label, since the dialog's own DatePicker keeps the values used at save
     * time. Months are zero based, so year 1985, month 2, date 14 gives 14 Mar 1985.
     */
    DatePickerDialog.OnDateSetListener mListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker datePicker, int year, int month, int date) {
            Calendar cal = Calendar.getInstance();
            cal.set(Calendar.MONTH, month);
            cal.set(Calendar.DAY_OF_MONTH, date);
            cal.set(Calendar.YEAR, year);
            mTvDob.setText(mFormatter.format(cal.getTime()));
        }
    };

    /**
     * Sets only the old user flag; no "setup" extra is added here, so an activity started from
     * this intent runs in edit mode.
     */
    public static Intent createIntent(Context context, boolean oldUser) {
        Intent intent = new Intent(context, UserMetaInformationActivity.class);
        intent.putExtra(OLD_USER, oldUser);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.init(R.layout.activity_user_meta_information);
        // Reads mIsSetup after init, so it relies on getExtras having run by then; a false value
        // selects the Edit_profile category.
        if (mIsSetup) {
            GA_TAG_CATEGORY = "Signup_profile";
        } else {
            GA_TAG_CATEGORY = "Edit_profile";
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_user_meta_information, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();
        boolean handled = false;
        if (id == android.R.id.home) {
            finish();
            handled = true;
        } else {
            handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }

    @Override
    void initializeComponents() {
        mIvUserImage = (SimpleDraweeView) findViewById(R.id.iv_user_image);
        mTvDob = (TextView) findViewById(R.id.tv_dob);
        mFemale = (TextView) findViewById(R.id.tv_female);
        mMale = (TextView) findViewById(R.id.tv_male);
        mUserImageUploadProgressView = findViewById(R.id.user_upload_image_progress);
        mTvSave = (TextView) findViewById(R.id.btn_save);
        mEtWhy = (EditText) findViewById(R.id.et_funfact);
        mDateContainer = findViewById(R.id.date_container);
        mImageContainer = findViewById(R.id.image_container);
        mEtPhone = (EditText) findViewById(R.id.et_phone_number);
        mEtCountryCode = (EditText) findViewById(R.id.et_country_code);
    }

    public void showInfoUpdateProgressLayout(String progressMessage) {
        View v = findViewById(R.id.progress_layout);
        TextView tvProgressMessage = (TextView) v.findViewById(R.id.text);
        tvProgressMessage.setText(progressMessage);
        v.setVisibility(View.VISIBLE);
    }

    public void hideInfoUpdateProgressLayout() {
        View v = findViewById(R.id.progress_layout);
        v.setVisibility(View.GONE);
    }

    @Override
    void setUpComponents() {
        // These views all go to onClick below, which dispatches on the view id.
        findViewById(R.id.iv_back_icon).setOnClickListener(this);
        findViewById(R.id.tv_skip).setOnClickListener(this);
        mTvSave.setOnClickListener(this);
        mIvUserImage.setOnClickListener(this);
        mFemale.setOnClickListener(this);
        mMale.setOnClickListener(this);
        mTvDob.setAutoLinkMask(0);
        mTvDob.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the dialog built in setUpVariables; its listener only updates this label.
                mDatePicker.show();
            }
        });

        // make the image container square, as tall as the date container
        mDateContainer.measure(0, 0);
        int height = mDateContainer.getMeasuredHeight();
        mImageContainer.setLayoutParams(new LinearLayout.LayoutParams(height, height));
        mImageContainer.requestLayout();

        // Skipping is offered only during setup.
        if (!mIsSetup) {
            findViewById(R.id.tv_skip).setVisibility(View.GONE);
        }
        // Every change to the text passes through this watcher, including the setText calls inside
        // invalidateText, so it keeps a leading plus.
        mEtCountryCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                invalidateText();
            }
        });

        // Pre-fills the device's country code; the watcher adds the plus if it lacks one.
        mEtCountryCode.setText(getCountryCode());
    }

    /**
     * Runs from afterTextChanged, and each setText here re-enters it with the new text before
     * returning; the re-entry finds a leading plus and changes nothing. Examples: "91" becomes
     * "+91" with the cursor at 3; "9+1" loses its first char and becomes "+1"; "+" is cleared, and
     * the outer call then matches neither later branch because text still holds "+".
     */
    private void invalidateText() {
        String text = mEtCountryCode.getText().toString();

        // a lone plus is cleared
        if (text.equals("+")) mEtCountryCode.setText("");

        // plus not at the start, drop the first char
        if (text.contains("+") && !text.startsWith("+")) {
            mEtCountryCode.setText(text.substring(1));

        } else if (text.length() > 0 && !text.startsWith("+")) {
            // prepend the plus sign
            mEtCountryCode.setText("+" + text);
            // Set selection to the end
            mEtCountryCode.setSelection(text.length() + 1);
        }
    }

    /**
     * Default label of 1 Jul 1990, matching the dialog's default; replaced when a stored birth
     * date parses.
     */
    private void initializeDate() {
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.MONTH, Calendar.JULY);
        cal.set(Calendar.DAY_OF_MONTH, 1);
        cal.set(Calendar.YEAR, 1990);
        mTvDob.setText(mFormatter.format(cal.getTime()));
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    void setUpVariables() {
        // Default dialog at 1 July 1990 (the month is zero based), kept if the stored date is
        // missing or cannot be parsed.
        mDatePicker = new DatePickerDialog(this, mListener, 1990, Calendar.JULY, 1);
        initializeDate();

        UserInfo info = AppUtils.getUserInfo();
        // Any exception stops filling at that step and is only logged; fields already set stay,
        // and later ones keep their defaults.
        try {
            // A literal "null" string counts as no fun fact.
            if (info.getFunfact() != null && !"null".equals(info.getFunfact()))
                mEtWhy.setText(info.getFunfact());
            // mPath is set before the gender call below, so a real picture is not replaced by a
            // random placeholder.
            if (info.getImage() != null) {
                mPath = info.getImage().getSmallimage();
                AppUtils.loadImage(mIvUserImage, mPath);
            }
            if (info.getPhone() != null)
                mEtPhone.setText(info.getPhone());
            if (info.getCountrycode() != null)
                mEtCountryCode.setText("+" + info.getCountrycode());
            // Anything but "male", null included, selects female.
            String gender = info.getGender();
            if(gender != null && gender.equals("male")){
                handleMaleClick();
            }
            else{
                handleFemaleClick();
            }
            // Stored format, e.g. "1990-07-01", shown as 1 Jul 1990 and used to rebuild the
            // dialog, so save sends this date unless the user changes it.
            SimpleDateFormat s = new SimpleDateFormat("yyyy-MM-dd");
            Date d = s.parse(info.getDob());
            mTvDob.setText(mFormatter.format(Long.valueOf(d.getTime())));
            Calendar cal = Calendar.getInstance();
            cal.setTime(d);
            // Calendar.MONTH is zero based like the dialog's month, so no adjustment is needed.
            mDatePicker = new DatePickerDialog(this, mListener, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DATE));
        } catch (Exception e) {
            Logger.writeException(e);
        }
    }

    @Override
    void getExtras() {
        mIsSetup = getIntent().getBooleanExtra("setup", false);
        mIsOldUser = getIntent().getBooleanExtra(OLD_USER, false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back_icon:
                finish();
                break;
            case R.id.tv_skip:
                handleSkipAction();
                break;
            case R.id.iv_user_image:
                handleUserImageAction();
                break;
            case R.id.tv_male:
                handleMaleClick();
                break;
            case R.id.tv_female:
                handleFemaleClick();
                break;
            case R.id.btn_save:
                handleSaveAction();
                break;
        }
    }

    private void handleSkipAction() {
        goNext();
    }

    private void handleLocationAction() {
        Intent intent = new Intent(this, LocationActivity.class);
        startActivity(intent);
    }

    /**
     * Selects male with white text and clears female; the random male picture is set only when no
     * picture path is known.
     */
    private void handleMaleClick() {
        mFemale.setSelected(false);
        mMale.setSelected(true);
        mFemale.setTextColor(Color.BLACK);
        mMale.setTextColor(Color.WHITE);
        gender = "male";
        if (mPath == null) {
            Logger.log(TAG, "Setting random male bitmap ");
            mIvUserImage.setImageBitmap(AppUtils.getRandomMaleImage());
        }
    }

    /**
     * Mirror of handleMaleClick for the female option.
     */
    private void handleFemaleClick() {
        mFemale.setSelected(true);
        mMale.setSelected(false);
        mFemale.setTextColor(Color.WHITE);
        mMale.setTextColor(Color.BLACK);
        gender = "female";
        if (mPath == null) {
            mIvUserImage.setImageBitmap(AppUtils.getRandomFemaleImage());
        }
    }

    /**
     * Validates, then posts the fields to updateUserMeta; the save button stays disabled and the
     * progress layout stays visible until one of the callbacks runs.
     */
    private void handleSaveAction() {
        if (isValidUserInput()) {
            mTvSave.setEnabled(false);
            HashMap<String, String> map = AppUtils.getApiRequestMap();
            // DatePicker months are zero based, so one is added, and no zero padding is applied: 1
            // July 1990 is sent as 1990-7-1.
            map.put("dob", mDatePicker.getDatePicker().getYear() + "-" + (mDatePicker.getDatePicker().getMonth() + 1) + "-" + mDatePicker.getDatePicker().getDayOfMonth());
            // Percent-encoded with Uri.encode, e.g. a space becomes %20.
            map.put("funfact", Uri.encode(mEtWhy.getText().toString()));
            map.put("gender", gender);
            // The phone and countrycode keys are left out of the request when their fields are
            // empty.
            if(mEtPhone.getText().toString().length() > 0){
                map.put("phone", mEtPhone.getText().toString());
            }
            if(mEtCountryCode.getText().toString().length() > 0){

                // Drops the leading plus kept by invalidateText, so "+91" is sent as "91".
                map.put("countrycode", mEtCountryCode.getText().toString().substring(1));
            }
            ServiceTask task = new ServiceTask("updateUserMeta", map, GetUserAllInfoResult.class, ServiceTask.ServiceReqeustType.POST, 0, new ServiceTask.ServiceResultListener() {
                @Override
                public void error(String error, int requestcode) {
                    mTvSave.setEnabled(true);
                    hideInfoUpdateProgressLayout();
                    AppUtils.showErrorMessage(error);
                }

                @Override
                public void result(Object resultObj, int requestCode) {
                    hideInfoUpdateProgressLayout();
                    mTvSave.setEnabled(true);
                    GetUserAllInfoResult result = (GetUserAllInfoResult) resultObj;
                    // A null result only restores the button and hides the progress; the screen
                    // stays open.
                    if (result != null) {
                        AppUtils.updateUserInfo(result.getData());
                        goNext();
                    }
                }
            });
            // Shown before the request starts; both callbacks hide it.
            showInfoUpdateProgressLayout("");
            task.execute();
        }
    }

    private String getCountryCode() {
        return AppUtils.getCountryZipCode(this);
    }

    /**
     * Shows a toast for the first failure and returns false. During setup with no phone typed it
     * returns true without any check, while outside setup an empty country code always fails.
     */
    private boolean isValidUserInput() {
        boolean valid = true;

        if(!mIsSetup || mEtPhone.getText().length() != 0) {
            // validate outside setup or once a phone number was entered
            if (mEtCountryCode.getText().length() == 0) {
                // empty country code
                AppUtils.showToast(this, "Invalid country code");
                valid = false;

            } else if (!checkForEmptyPhoneNumber()) {
                // check phone number
                if (!Patterns.PHONE.matcher(mEtPhone.getText()).matches() ||
                        !UserPhoneNumberDialog.isValidPhone(mEtPhone)) {
                    // invalid phone number
                    AppUtils.showToast(this, "Invalid mobile number");
                    valid = false;
                }
            }
        }
        return valid;
    }

    /**
     * True only when the field is empty and no phone is stored, and then the pattern checks are
     * skipped; an emptied field with a stored number still goes through them.
     */
    private boolean checkForEmptyPhoneNumber() {
        return mEtPhone.getText().length() == 0 && (AppUtils.getUserInfo().getPhone() == null ||
                AppUtils.getUserInfo().getPhone().length() == 0);
    }

    private boolean isValidPhone() {
        return !mEtCountryCode.getText().toString().trim().equals("+91") || mEtPhone.getText().toString().length() == 10;
    }

    /**
     * During setup it records "picture" as "ok" and lets SplashScreen choose the next screen;
     * otherwise it just closes.
     */
    private void goNext() {
        if (mIsSetup) {
            AppUtils.saveValue("picture", "ok", this);
            SplashScreen.startAppropriateScreen(this);
        } else {
            finish();
        }
    }

    /**
     * Registers the uploaded image by sending the server fields kept in mImage's map as JSON to
     * postUserPic. Success shows nothing, an error text or a null result shows a toast, and the
     * upload progress is hidden in every case.
     */
    private void handleUploadClick() {
        if (mImage == null) {
            AppUtils.showToast(getApplicationContext(), "Please select the image first");
        } else {
            Gson gson = new Gson();
            String image_json = gson.toJson(mImage.getMap());
            HashMap<String, String> map = AppUtils.getApiRequestMap();
            map.put("imagejson", image_json);
            ServiceTask task = new ServiceTask("postUserPic", map, ApiStatus.class, ServiceTask.ServiceReqeustType.POST, 0, new ServiceTask.ServiceResultListener() {
                @Override
                public void error(String error, int requestcode) {
                    hideUploadProgressLayout();
                    AppUtils.showToast(getApplicationContext(), error);
                }

                @Override
                public void result(Object resultObj, int requestCode) {
                    hideUploadProgressLayout();
                    ApiStatus result = (ApiStatus) resultObj;
                    if (result != null && result.getError() != null) {
                        AppUtils.showToast(getApplicationContext(), result.getError());
                    } else if (result == null) {
                        AppUtils.showToast(getApplicationContext(), "Could not reach server");
                    }
                }
            });
            task.execute();
        }
    }

    private boolean isValid() {
        boolean valid = false;
        String why_here = mEtWhy.getText().toString();
        if (mTvDob.getText().toString().equals("DD/MM/YY")) {
            AppUtils.showToast(this, "Please select date");
        } else if (why_here.isEmpty()) {
            AppUtils.showToast(this, "Please write something in funfact");
        }
        else {
            valid = true;
        }
        return valid;
    }


    private void handleUserImageAction() {
        GoogleAnalyticsCustom.tapped(GA_TAG_CATEGORY, GA_TAG_CATEGORY, "Edit_image", "Edit_image");

        // When the upload links are not loaded yet, they are requested and the pick proceeds
        // anyway. mUrl is read again when the cropped image returns.
        if (CybevioApplication.mUploadUrls != null)
            mUrl = CybevioApplication.mUploadUrls.getProfile();
        else {
            AppUtils.getUploadLinks();
        }
        launchImagePickAction();
    }

    /**
     * Without the storage permission it only opens PermissionActivity; nothing here retries the
     * pick afterwards.
     */
    private void launchImagePickAction() {
        if (PermissionActivity.hasPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            Intent i = new Intent(Intent.ACTION_PICK);
            i.setType("image/*");
            Intent chooserIntent = Intent.createChooser(i, "PROFILE PICTURE");
            Intent captureIntent = AppUtils.getCameraCaptureIntent(getApplicationContext().getPackageManager());
            // Saved so onActivityResult can find the photo when the result carries no data URI.
            mCaptureIntentUri = ((Uri) captureIntent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
            // Offers the camera capture next to the gallery choices in the chooser.
            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Parcelable[]{captureIntent});
            startActivityForResult(chooserIntent, FILECHOOSER_RESULTCODE);
        } else {
            Intent intent = new Intent(this, PermissionActivity.class);
            intent.putExtra("permission_msg", getResources().getString(R.string.external_storage_permission));
            intent.putExtra("permission_string", AppUtils.convertToJson(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}));
            startActivity(intent);
        }
    }


    private void showUploadProgressLayout() {
        mUserImageUploadProgressView.setVisibility(View.VISIBLE);
    }

    private void hideUploadProgressLayout() {
        mUserImageUploadProgressView.setVisibility(View.GONE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent intent) {

        super.onActivityResult(requestCode, resultCode, intent);
        // Branch order matters: a chooser result with a data URI is a gallery pick, one without
        // falls through to the saved camera URI, and one with neither shows a memory toast.
        if (requestCode == FILECHOOSER_RESULTCODE
                && resultCode == RESULT_OK
                && intent != null
                && intent.getData() != null) {
            Uri uri = intent.getData();
            String pick = AppUtils.getPath(this,uri);
            Logger.log(TAG, pick);
            cropImage(pick);

        } else if (requestCode == CROP_IMAGE && resultCode == RESULT_OK) {
            // Path of the cropped file. mUrl is read again because the upload links may have
            // arrived since the pick started.
            String path = intent.getStringExtra("userprofilepicture");
            if (CybevioApplication.mUploadUrls != null)
                mUrl = CybevioApplication.mUploadUrls.getProfile();
            uploadImage(path, mUrl, mIvUserImage);
        }
        else if (requestCode == FILECHOOSER_RESULTCODE
                && resultCode == RESULT_OK
                && mCaptureIntentUri != null) {
            // picture taken with the camera
            String pick = AppUtils.getPath(this, mCaptureIntentUri);
            Logger.log(TAG, pick);
            cropImage(pick);
        } else if(requestCode == FILECHOOSER_RESULTCODE
                && resultCode == RESULT_OK){
            AppUtils.showToast(this, "Not enough memory to save image");
        }
    }

    /**
     * The crop result comes back to onActivityResult as CROP_IMAGE.
     */
    private void cropImage(String path) {
        Intent intent = CropImageViewActivity.createIntent(this, path, false);
        startActivityForResult(intent, CROP_IMAGE);
    }

    /**
     * Starts the upload, then at once shows the local file as a preview along with the progress
     * view. Setting mPath also stops gender clicks from replacing the preview.
     */
    public void uploadImage(final String path, String url, final SimpleDraweeView imageView) {
        HashMap<String, String> map = AppUtils.getApiRequestMap();
        // The mime type comes from the file extension, so /x/pic.jpg gives image/jpg.
        SendFileTask task = new SendFileTask(path, "image/"+MimeTypeMap.getFileExtensionFromUrl(path), url, map);
        task.setProgressUpdateListener(new SendFileTask.ProgressUpdateListener() {
            @Override
            public void progress(int progress) {

            }

            @Override
            public void error(String error) {
                hideUploadProgressLayout();
                AppUtils.showToast(getApplicationContext(), error);

            }

            @Override
            public void finish(Object data) {
                Gson gson = new Gson();
                ImageUploadResult result = null;
                try {
                    result = gson.fromJson(data.toString(), ImageUploadResult.class);
                } catch (Exception e) {
                    Logger.log(TAG, e.getMessage());
                }
                // Success needs a small image URL. The image record then gets the local path, the
                // selected flag and the data map, becomes mImage, and handleImageUploaded posts
                // it, with the progress view left visible until that post returns.
                if (result != null && result.getData() != null && result.getData().getSmallimage() != null) {
                    HashMap<String, String> map = AppUtils.getDataField((String) data);
                    AppUtils.loadImage(imageView, result.getData().getOriginalimage());
                    result.getData().setPath(path);
                    result.getData().setSelected(true);
                    result.getData().setMap(map);
                    mImage = result.getData();
                    handleImageUploaded(imageView, path, result.getData());
                } else if (result != null && result.getError() != null) {
                    hideUploadProgressLayout();
                    AppUtils.showToast(getApplicationContext(), result.getError());

                }

            }

        });
        task.execute();

        File uploadFile = new File(path);
        mPath = path;
        AppUtils.loadImage(imageView, mPath);
        showUploadProgressLayout();
    }

    /**
     * Goes straight on to registering the uploaded image with the server.
     */
    private void handleImageUploaded(ImageView imageView, String path, ImageType image) {
        handleUploadClick();
    }
}
