/*
 * A dialog without a title bar that holds a DatePicker, a title with its FROM or TO word in bold,
 * and three buttons that each call the matching ActionListener method and then dismiss. The picker
 * starts at mDate, which is today unless setDate supplies another Calendar. Done writes the picked
 * day, month and year into that same Calendar object before passing it on, so a Calendar given to
 * setDate is changed in place. setActionListener must be called before any button is tapped.
 */
package com.cybevio.android.widgets;

import android.app.Activity;
import android.app.Dialog;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;

import com.cybevio.android.R;

import java.util.Calendar;

public class DatePickerDialog extends Dialog implements View.OnClickListener{


    public interface ActionListener {
        public void onReset();
        public void onSkip();
        public void onDone(Calendar date);
    }

    ActionListener mListener;

    public void setActionListener(ActionListener l) {
        this.mListener = l;
    }


    public DatePickerDialog(Activity aActivity, String title) {
        super(aActivity);
        init(aActivity, title);
    }

    /**
     * Field initializers run before the constructor body, so init() sees this value. The picker
     * therefore starts at today's date until setDate moves it.
     */
    Calendar mDate = Calendar.getInstance();

    private void init(Activity aActivity, String title) {
        LayoutInflater inflater = aActivity.getLayoutInflater();
        View layoutView = inflater.inflate(R.layout.date_picker_layout, null);
        // This is requested before setContentView, as Android requires for window features.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(layoutView);

        // Set title with FROM or TO bold
        TextView titleTv = (TextView)findViewById(R.id.tv_title);
        SpannableStringBuilder spannable = new SpannableStringBuilder(title);
        StyleSpan b = new StyleSpan(android.graphics.Typeface.BOLD);
        int indexOf;
        // The title must contain FROM or TO, since indexOf returns -1 otherwise and the span would
        // be invalid; FROM is checked first. For "Pick FROM date", FROM starts at 5, so the bold
        // span runs from 5 up to 9.
        if(title.contains("FROM")) {
            indexOf = title.indexOf("FROM");

            spannable.setSpan(b, indexOf, indexOf + 4, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        } else {
            indexOf = title.indexOf("TO");

            spannable.setSpan(b, indexOf, indexOf + 2, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        }

        titleTv.setText(spannable);

        Button resetBtn = (Button) layoutView.findViewById(R.id.btn_reset);
        Button skipBtn  = (Button) layoutView.findViewById(R.id.btn_skip);
        Button doneBtn  = (Button) layoutView.findViewById(R.id.btn_done);

        resetBtn.setOnClickListener(this);
        skipBtn.setOnClickListener(this);
        doneBtn.setOnClickListener(this);

        DatePicker datePicker = (DatePicker) findViewById(R.id.date_picker);
        datePicker.updateDate(
                mDate.get(Calendar.YEAR),
                mDate.get(Calendar.MONTH),
                mDate.get(Calendar.DAY_OF_MONTH));

        // Touching outside dismisses the dialog without calling any listener method.
        setCanceledOnTouchOutside(true);
    }

    /**
     * Moves the picker to the given date; DatePicker and Calendar both count months from 0, so the
     * month passes through unchanged.
     */
    public void setDate(Calendar date){
        mDate = date;
        DatePicker datePicker = (DatePicker) findViewById(R.id.date_picker);
        datePicker.updateDate(
                mDate.get(Calendar.YEAR),
                mDate.get(Calendar.MONTH),
                mDate.get(Calendar.DAY_OF_MONTH));
    }

    public Calendar getDate() {
        return mDate;
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.btn_reset){
            mListener.onReset();
            dismiss();
        }
        else if(v.getId() == R.id.btn_skip){
            mListener.onSkip();
            dismiss();

        }
        else if(v.getId() == R.id.btn_done){
            DatePicker datePicker = (DatePicker) findViewById(R.id.date_picker);
            mDate.set(Calendar.DAY_OF_MONTH, datePicker.getDayOfMonth());
            mDate.set(Calendar.MONTH, datePicker.getMonth());
            mDate.set(Calendar.YEAR,datePicker.getYear());
            mListener.onDone(mDate);
            dismiss();
        }
    }
}
