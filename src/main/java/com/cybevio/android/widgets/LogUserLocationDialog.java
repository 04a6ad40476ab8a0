/*
 * Asks the user to confirm logging their location. It shows the current location, the saved
 * selected address and the saved radius. Both the yes and no taps go to one listener, which can
 * tell them apart by view id.
 */
package com.cybevio.android.widgets;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.cybevio.android.R;
import com.cybevio.android.utils.AppUtils;

public class LogUserLocationDialog extends Dialog implements View.OnClickListener {
    LogUserLocationListener mLogUserLocationListener;

    public void setListener(LogUserLocationListener listener) {
        mLogUserLocationListener = listener;
    }

    public LogUserLocationDialog(Context context, String title, String currentlocation) {
        super(context);
        // Requested before setContentView, as Android requires for window features.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.log_user_location_layout);

        TextView tvHeader = (TextView) findViewById(R.id.tvHeader);
        TextView tvLogSelectedLocation = (TextView) findViewById(R.id.tvLogSelectedLocation);
        TextView tvLogSelectedLocationRadius = (TextView) findViewById(R.id.tvLogSelectedLocationRadius);
        TextView tvLogCurrentLocation = (TextView) findViewById(R.id.tvLogCurrentLocation);

        Button button_yes = (Button) findViewById(R.id.button_yes);
        Button button_no = (Button) findViewById(R.id.button_no);

        button_yes.setOnClickListener(this);
        button_no.setOnClickListener(this);

        tvHeader.setText(title);
        tvLogCurrentLocation.setText(currentlocation);

        // The address and the radius come from stored values read through AppUtils.getValue under
        // fixed keys.
        tvLogSelectedLocation.setText(AppUtils.getValue("UserSelectedAddressLocation", context));

        String radius = AppUtils.getValue("USER_RADIUS", context);
        // The stored radius must parse as an integer string.
        int radiusInt = Integer.parseInt(radius);

        // Math.ceil returns a double, so a stored radius of 10 shows "Selected Radius 10 kms /
        // 7.0".
        tvLogSelectedLocationRadius.setText("Selected Radius " + radiusInt + " kms / " + Math.ceil(radiusInt / 1.6));
    }

    @Override
    public void onClick(View v) {
        // With no listener set, taps are ignored.
        if (mLogUserLocationListener != null) {
            mLogUserLocationListener.onClick(v);
        }
    }

    public interface LogUserLocationListener {
        void onClick(View v);
    }
}
