/*
 * Shows one chat alert in full screen: the ChatInfo arrives as JSON in the intent, and the screen
 * shows its text and an optional image loaded with Fresco. The layout is passed to the inherited
 * init, and getExtras must fill mTitle and mChatInfo before setUpComponents reads them. Tapping
 * the image opens a preview of the same URL, and the back icon finishes the screen. The image view
 * is resized to the loaded image's width and aspect ratio as each intermediate and final image
 * arrives.
 */
package com.cybevio.android.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.cybevio.android.R;
import com.cybevio.android.datatypes.ChatInfo;
import com.cybevio.android.utils.AppUtils;
import com.cybevio.android.utils.StartActivity;

public class StaticAlertActivity extends NotificationCompatActivity {

    /**
     * Intent extra key; the value is ChatInfo serialized with AppUtils.convertToJson and read back
     * in getExtras.
     */
    public static final String CHAT_INFO="chat_info";
    public static final String TITLE="TITLE";
    private static final String PAYMENT_INFO="payment_info";



    private boolean mNotification;
    ChatInfo mChatInfo;
    private String mTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.init(R.layout.activity_static_alert);
    }

    @Override
    void initializeComponents() {

    }

    @Override
    void setUpComponents() {
        findViewById(R.id.iv_back_icon).setOnClickListener(this);
        findViewById(R.id.iv_image).setOnClickListener(this);
        TextView title=(TextView) findViewById(R.id.tv_title);
        // A missing TITLE extra gives an empty title instead of the layout's default text.
        if(mTitle!=null){
            title.setText(mTitle);
        }else{
            title.setText("");
        }

        // Without chat info, the alert view keeps its layout defaults.
        if(mChatInfo!=null) {
            setUpStaticAlertView();
        }

    }


    private void setUpStaticAlertView() {
        View staticview = findViewById(R.id.static_alert_view);
        TextView title = (TextView) staticview.findViewById(R.id.tv_message);
        // Null content hides the message view; empty content is still shown.
        if(mChatInfo.getContent()!=null){
            title.setText(mChatInfo.getContent());
        }else {
            title.setVisibility(View.GONE);
        }

        if (mChatInfo.getImageurl() != null && !mChatInfo.getImageurl().isEmpty()) {
            SimpleDraweeView draweeView = (SimpleDraweeView) findViewById(R.id.iv_image);
            // Both callbacks resize the view, so it fits the low-resolution image first and then
            // the final one.
            ControllerListener controllerListener =
                    new BaseControllerListener<ImageInfo>() {
                        @Override
                        public void onIntermediateImageSet(String id, @Nullable ImageInfo imageInfo) {
                            updateViewSize(imageInfo);
                        }

                        @Override
                        public void onFinalImageSet(String id, @Nullable ImageInfo imageInfo, @Nullable Animatable anim) {
                            updateViewSize(imageInfo);
                        }
                    };
            DraweeController controller = Fresco.newDraweeControllerBuilder()
                    .setUri(Uri.parse(mChatInfo.getImageurl()))
                    .setControllerListener(controllerListener)
                    .build();
            draweeView.setController(controller);
        }else{
            // With no URL the image is hidden, so no click from it reaches handleImageAction.
            staticview.findViewById(R.id.iv_image).setVisibility(View.GONE);
        }
    }

    /**
     * Sets the width to the image's pixel width and lets the height follow the aspect ratio.
     * Example: an 800x400 image gives width 800 and ratio 2.0. A null info leaves the size
     * unchanged.
     */
    void updateViewSize(@Nullable ImageInfo imageInfo) {
        if (imageInfo!=null) {
            SimpleDraweeView draweeView = (SimpleDraweeView) findViewById(R.id.iv_image);
            draweeView.getLayoutParams().width = imageInfo.getWidth();
            draweeView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
            draweeView.setAspectRatio((float) imageInfo.getWidth() / imageInfo.getHeight());
        }
    }


    @Override
    void setUpVariables() {

    }

    /**
     * Builds an intent without FROM_NOTIFICATION, so getExtras reads false.
     */
    public static Intent createIntent(ChatInfo chatInfo, Context activity) {
        Intent intent  = new Intent(activity,StaticAlertActivity.class);
        intent.putExtra(CHAT_INFO,(AppUtils.convertToJson(chatInfo)));
        return intent;
    }


    public static Intent createIntent(boolean fromNotification,ChatInfo chatInfo, Context activity) {
        Intent intent  = new Intent(activity,StaticAlertActivity.class);
        intent.putExtra("FROM_NOTIFICATION",fromNotification);
        intent.putExtra(CHAT_INFO,(AppUtils.convertToJson(chatInfo)));
        return intent;
    }




    @Override
    void getExtras() {
        mNotification = getIntent().getBooleanExtra("FROM_NOTIFICATION",false);
        mTitle = getIntent().getStringExtra(TITLE);
        // mChatInfo is parsed only when the extra is present and otherwise stays null.
        if(getIntent().getStringExtra(CHAT_INFO)!=null) {
            mChatInfo = (ChatInfo) AppUtils.createFromJson(getIntent().getStringExtra(CHAT_INFO), ChatInfo.class);
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_back_icon:
                handleBackAction();
                break;
            case R.id.iv_image:
                handleImageAction();
                break;
        }
    }


    private void handleImageAction() {
        // Opens the preview only for a non-empty image URL.
        if (mChatInfo.getImageurl() != null && !mChatInfo.getImageurl().isEmpty()) {
            StartActivity.startActivity(this,ImagePreviewActivity.createIntent(this,mChatInfo.getImageurl()));
        }
    }

    private void handleBackAction() {
        finish();
    }
}
