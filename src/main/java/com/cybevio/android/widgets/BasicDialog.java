/*
 * Builds a dialog around one inflated layout that holds a title, a message, a content container
 * and up to three buttons. Every constructor ends in initialize, which inflates the layout and
 * sets it as the content. After construction, the setters show the parts a caller needs. All
 * buttons share a single click path that hands the dialog and the clicked view to the
 * OnButtonClickListener, so the listener decides by view id what to do and whether to dismiss.
 */
package com.cybevio.android.widgets;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cybevio.android.R;

public class BasicDialog extends Dialog implements View.OnClickListener {
    Activity mActivity;
    View mView;
    LinearLayout mContainer;
    TextView mTextViewTitle;
    TextView mTextViewMessage;
    Button mPostive;
    Button mNegative;
    Button mNeutral;
    View mDivider;
    String mTitle;

    /**
     * Receives every button click; with no listener set, clicks do nothing and the dialog stays
     * open.
     */
    OnButtonClickListener mOnButtonClickListener;

    public void setOnButtonClickListener(OnButtonClickListener listener) {
        this.mOnButtonClickListener = listener;
    }

    public BasicDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        initialize();
    }

    public BasicDialog(Context context, int theme) {
        super(context, theme);
        initialize();
    }

    public BasicDialog(Activity context) {
        super(context);
        this.mActivity = context;
        initialize();
    }

    public BasicDialog(Activity context, int theme) {
        super(context, theme);
        this.mActivity = context;
        initialize();
    }



    private void initialize() {
        // The Context-only constructors leave mActivity unset
        LayoutInflater inflater = mActivity != null ? mActivity.getLayoutInflater() : getLayoutInflater();
        mView = inflater.inflate(R.layout.basic_dialog_layout, null);
        mTextViewTitle = (TextView) mView.findViewById(R.id.tv_title);
        // requestFeature must come before the setContentView call below, because Android rejects
        // window features requested after the content is set.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // A transparent window background leaves only the inflated layout's own drawing visible.
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        mContainer = (LinearLayout) mView.findViewById(R.id.ll_container);
        mDivider = mView.findViewById(R.id.divider);
        mTextViewMessage = (TextView) mView.findViewById(R.id.message);
        setContentView(mView);
    }

    /**
     * Each call appends another child to the container, full width and as tall as its content.
     */
    public void setView(View child) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        child.setLayoutParams(params);
        mContainer.addView(child);
    }

    public void setTitle(String title) {
        mTextViewTitle.setText(title);
        mTextViewTitle.setVisibility(View.VISIBLE);
        // The divider is shown together with the title.
        mDivider.setVisibility(View.VISIBLE);
    }

    public void setMessage(String title) {
        mTextViewMessage.setText(title);
        mTextViewMessage.setVisibility(View.VISIBLE);
    }


    /**
     * Writes w and h straight into the window's current layout attributes and centers the
     * container's children.
     */
    public void setParams(int w, int h) {
        getWindow().getAttributes().width = w;
        getWindow().getAttributes().height = h;
        mContainer.setGravity(Gravity.CENTER);
    }

    /**
     * Each button setter makes the shared button row visible along with its own button, so any one
     * of them is enough to show the row; calling one again only replaces that button's label.
     */
    public void setPostiveButtons(String text) {
        View container = mView.findViewById(R.id.button_container);
        container.setVisibility(View.VISIBLE);
        Button postive = (Button) mView.findViewById(R.id.dialog_positive_button);
        postive.setText(text);
        postive.setVisibility(View.VISIBLE);
        postive.setOnClickListener(this);
    }

    public void setNegativeButtons(String text) {
        View container = mView.findViewById(R.id.button_container);
        container.setVisibility(View.VISIBLE);
        Button negative = (Button) mView.findViewById(R.id.dialog_negative_button);
        negative.setText(text);
        negative.setVisibility(View.VISIBLE);
        negative.setOnClickListener(this);
    }

    public void setNeutralButtons(String text) {
        View container = mView.findViewById(R.id.button_container);
        container.setVisibility(View.VISIBLE);
        Button neutral = (Button) mView.findViewById(R.id.dialog_neutral_button);
        neutral.setText(text);
        neutral.setVisibility(View.VISIBLE);
        neutral.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The view passed on is the clicked button, so the listener can compare its id with
        // dialog_positive_button and the other button ids.
        if (mOnButtonClickListener != null) {
            mOnButtonClickListener.onButtonClick(this, v);
        }
    }

    public interface OnButtonClickListener {
        void onButtonClick(Dialog dialog, View view);
    }
}
