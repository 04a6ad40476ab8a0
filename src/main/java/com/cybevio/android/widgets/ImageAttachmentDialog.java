/*
 * Shows a full-screen preview of a local image with a caption field. Done hands the caption and
 * the unchanged path to the SubmitCaptionListener, then closes the dialog; the back icon only
 * closes it. All views are set up in init, which the constructor calls.
 */
package com.cybevio.android.widgets;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;

import com.facebook.drawee.view.SimpleDraweeView;
import com.cybevio.android.R;
import com.cybevio.android.utils.AppUtils;
import com.cybevio.android.utils.Logger;

import java.io.File;

public class ImageAttachmentDialog extends Dialog implements View.OnClickListener {

    Activity mActivity;
    /**
     * Filesystem path of the image; it is passed back unchanged with the caption.
     */
    String mPath;
    EditText mEtMessage;

    View mIvBackIcon;
    View mTvDone;
    SimpleDraweeView mIvAttachImage;
    SubmitCaptionListener mSubmitCaptionListener;


    public void setSubmitCaptionListener(SubmitCaptionListener listener) {
        mSubmitCaptionListener = listener;
    }

    public ImageAttachmentDialog(Activity activity, String uri) {
        super(activity);
        mActivity = activity;
        mPath = uri;
        init();
    }

    private void init() {
        // Must come before setContentView, since Android only accepts window features requested
        // before the content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.image_attachment_dialog);
        WindowManager.LayoutParams wmlp = getWindow().getAttributes();
        getWindow().setGravity(Gravity.TOP);

        wmlp.horizontalMargin = 0;
        wmlp.verticalMargin = 0;
        // Makes the window fill the screen; with the window background removed below, only the
        // layout's own background shows.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        setCanceledOnTouchOutside(true);

        getWindow().setBackgroundDrawable(null);

        mEtMessage = (EditText) findViewById(R.id.et_message);
        mIvAttachImage = (SimpleDraweeView) findViewById(R.id.iv_attach_image);
        mIvBackIcon = findViewById(R.id.iv_back_icon);
        mTvDone = findViewById(R.id.tv_done);

        mTvDone.setOnClickListener(this);
        mIvBackIcon.setOnClickListener(this);

        new File(mPath);
        Logger.log("imageattach",mPath);
        AppUtils.loadImage(mIvAttachImage, "file://" + mPath);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back_icon:
                handleBackIcon();
                break;

            case R.id.tv_done:
                handleDoneAction();
                break;
        }
    }

    private void handleBackIcon() {
        dismiss();
    }

    private void handleDoneAction() {
        // The caption is read as plain text at tap time, and the dialog closes after the listener
        // returns.
        mSubmitCaptionListener.submitCaption(mEtMessage.getText().toString(), mPath);
        dismiss();
    }

    public interface SubmitCaptionListener {
        void submitCaption(String message, String path);
    }

}
