/*
 * Shows a full-screen dialog, built from a CheckCybevioResult, that offers to open a link. The
 * result's flags pick the button labels, its title and HTML fill the view, and its URL is kept for
 * the confirm button. Both buttons log the tap and then cancel the dialog; the confirm button
 * first opens the URL in a browser.
 */
package com.cybevio.android.widgets;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.TextView;

import com.cybevio.android.R;
import com.cybevio.android.datatypes.CheckCybevioResult;
import com.cybevio.android.service.GoogleAnalyticsCustom;
import com.cybevio.android.utils.AppUtils;

/**
 * Full-screen prompt built from a CheckCybevioResult: a title, an HTML body and two buttons.
 */
public class CheckCybevioDialog extends Dialog implements View.OnClickListener {

    Activity mActivity;

    public CheckCybevioDialog(Activity context, CheckCybevioResult result) {
        super(context);
        mActivity = context;
        init(result);
    }

    private void init(CheckCybevioResult result) {
        // Must come before setContentView, as Android requires for window features.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = View.inflate(getContext(), R.layout.cybevio_check, null);
        setContentView(view);
        // Stretches the window to fill the screen in both directions.
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        TextView cancel = (TextView) view.findViewById(R.id.nearifycheckcancel);
        TextView ok = (TextView) view.findViewById(R.id.nearifycheckok);
        TextView title = (TextView) view.findViewById(R.id.nearifychecktititle);
        WebView checknearifyweb = (WebView) view.findViewById(R.id.nearifycheckwebview);
        // A flag of 1 gives Cancel and Update; any other value gives Later and Install.
        if (result.getCancel() == 1)
            cancel.setText("Cancel");
        else cancel.setText("Later");
        if (result.getUpdate() == 1)
            ok.setText("Update");
        else ok.setText("Install");
        title.setText(result.getTitle());
        // The HTML is loaded as inline data with no base URL.
        checknearifyweb.loadDataWithBaseURL(null, result.getHtml(), "text/html", "UTF-8", null);
        // Copied into final locals because the anonymous listeners below capture them.
        final String url = result.getUrl();
        final Integer cancelm = result.getCancel();
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GoogleAnalyticsCustom.tapped("Update_cybevio_app", "Upate_cybevio_app", "Upate_cybevio_app_yes", "Upate_cybevio_app_yes");
                cybevioCheckOk(url);
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GoogleAnalyticsCustom.tapped("Update_cybevio_app", "Upate_cybevio_app", "Upate_cybevio_app_no", "Upate_cybevio_app_no");
                cybevioCheckCancel(cancelm);
            }
        });
    }



    private void cybevioCheckCancel(Integer cancelm) {
        cancel();
    }

    private void cybevioCheckOk(String url) {
        AppUtils.openBrowser(mActivity, url);
        // Uses cancel rather than dismiss, so any cancel listener set on the dialog also fires.
        cancel();
    }

    /**
     * Required by View.OnClickListener and left empty; the two buttons use their own listeners
     * instead.
     */
    @Override
    public void onClick(View v) {

    }
}
