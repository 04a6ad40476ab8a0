/*
 * Shows a screen explaining why a set of Android runtime permissions is needed, then either
 * requests them or sends the user to the system settings page for this app. The permission names
 * arrive as a JSON string array and the explanation as plain text, both as intent extras. Whether
 * a permission was requested before is remembered through AppUtils key/value storage, and only the
 * first permission in the array drives that check. The screen closes once the system returns the
 * request result, or when the user declines.
 */
package com.cybevio.android.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.cybevio.android.R;
import com.cybevio.android.utils.AppUtils;
import com.cybevio.android.utils.Logger;

import java.lang.reflect.Type;

public class PermissionActivity extends SuperActivity {

    private static final String TAG = PermissionActivity.class.getSimpleName();
    public static final String PERMISSION_STRING = "permission_string";
    public static final String PERMISSION_MESSAGE = "permission_msg";

    /**
     * Static, so other code can read it without a reference to this activity. It is true only
     * between onResume and onPause.
     */
    public static boolean mIsInForegroundMode = false;

    String mPermissionMsg;
    String[] mPermissionString;


    TextView mTvPermissionMsg;
    Button mBtnGrantPermission;
    Button mBtnDisallowPermission;
    /**
     * Because this is a final int initialised with a constant, it can serve as the case label in
     * onRequestPermissionsResult.
     */
    final int permsRequestCode = 200 ;


    @Override
    protected void onResume() {
        super.onResume();
        mIsInForegroundMode = true;
    }

    @Override
    protected void onPause() {
        // Cleared before super.onPause, so the flag already reads false while the pause is in
        // progress.
        mIsInForegroundMode = false;
        super.onPause();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.init(R.layout.activity_permission);

    }

    @Override
    protected void getExtras() {



        Type typeToken = new TypeToken<String[]>() {
        }.getType();

        // The permissions extra is a JSON array of permission names, such as
        // ["android.permission.CAMERA"]. The TypeToken supplies the String[] target type for
        // deserialising it.
        mPermissionString = (String[]) AppUtils.createFromJson(getIntent().getStringExtra(PERMISSION_STRING), typeToken);
        mPermissionMsg = getIntent().getStringExtra(PERMISSION_MESSAGE);

        // The screen closes when the message is missing or empty, or when the permission list
        // could not be read.
        if (mPermissionMsg == null || mPermissionString == null || mPermissionMsg.isEmpty()) {
            finish();
        }

    }

    /**
     * Relies on initializeComponents having already bound the buttons and text view.
     */
    @Override
    protected void setUpComponents() {

        mBtnGrantPermission.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                handlePermissionGrantAction();
            }
        });

        mBtnDisallowPermission.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                handlePermissionDisAllowAction();
            }
        });

        // A permission that was asked before but now gets no rationale from the system has been
        // permanently refused, so the dialog can no longer appear. The grant button is relabelled
        // to point to the settings page instead.
        if (isAlreadyAsked(mPermissionString[0], this)) {
            if (!ActivityCompat.shouldShowRequestPermissionRationale(this, mPermissionString[0])) {
                mBtnGrantPermission.setText("Go to Settings");
            }

        }

        mTvPermissionMsg.setText(mPermissionMsg);
    }

    @Override
    void setUpVariables() {

    }

    @Override
    public void onClick(View v) {

    }

    private void handlePermissionDisAllowAction() {
       finish();
          }

    private void handlePermissionGrantAction() {


        // Applies the same permanent-refusal test as setUpComponents. In that case only the
        // settings page can change the permission, so it is opened and this screen is closed.
        if (isAlreadyAsked(mPermissionString[0], this)) {
            if (!ActivityCompat.shouldShowRequestPermissionRationale(this, mPermissionString[0])) {
                openAppDetail();
                finish();
                return;
            }

        }

        // The permission is marked as asked before the request goes out, so the next visit can
        // tell a first request apart from a repeat.
        markAsAsked(mPermissionString[0], this);
        ActivityCompat.requestPermissions(this, mPermissionString, permsRequestCode);
    }


    private void openAppDetail() {
        try {
            //Open the specific App Info page:
            Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            Logger.log(TAG, "package:" + getApplication().getPackageName());
            intent.setData(Uri.parse("package:" + getApplication().getPackageName()));
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            //Open the generic Apps page:
            Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS);
            startActivity(intent);
        }
    }

    /**
     * Is the current Android version newer than Android 5.1 (API 22)?
     *
     * @return true if runtime permissions apply, false otherwise
     */
    public static boolean canMakeSmores() {
        return (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1);
    }

    /**
     * Check to see if the permission was granted
     *
     * @return true if granted or runtime permissions don't apply
     */
    public static boolean hasPermission(Activity activity, String perm) {
        // Below API 23, permissions are granted at install time, so this returns true without
        // querying the system.
        return (!canMakeSmores() || ContextCompat.checkSelfPermission(activity, perm) == PackageManager.PERMISSION_GRANTED);
    }

    @Override
    protected void initializeComponents() {
        mTvPermissionMsg = (TextView) findViewById(R.id.tv_permission_msg);
        mBtnGrantPermission = (Button) findViewById(R.id.btn_grant_permisson);
        mBtnDisallowPermission = (Button) findViewById(R.id.btn_disallow_permisson);

    }



    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case permsRequestCode: {

                Logger.log(TAG, "Permission " + (permissions.length > 0 ? permissions[0] : ""));

                // Only the first permission's result decides which toast appears. An empty result
                // array, which the system can send when the request is interrupted, counts as not
                // granted.
                boolean permissonAccepted = (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED);




                if (permissonAccepted) {
                    Toast.makeText(this, "Permission Granted Successfully", Toast.LENGTH_SHORT).show();

                } else {
                    Toast.makeText(this, "Permission not Granted", Toast.LENGTH_SHORT).show();

                }

                // The screen closes whatever the outcome.
                finish();

            }
        }
    }



    public static boolean isAlreadyAsked(String permission, Context context) {

        // Any stored value for the permission name counts as asked. markAsAsked is the method that
        // writes that value.
        return AppUtils.getValue(permission, context) != null;

    }

    public static void markAsAsked(String permission, Context context) {

        AppUtils.saveValue(permission, "asked", context);

    }
}
