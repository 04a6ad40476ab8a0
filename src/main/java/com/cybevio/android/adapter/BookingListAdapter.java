/*
 * Binds booking records into RecyclerView rows inside the header/footer adapter base, in one of
 * two modes chosen by the mIsEvent flag given at construction. createObjectView inflates a row and
 * hands the flag to UserViewHolder, and bindView forwards each BookingType to the holder, which
 * keeps it as mObject for later clicks. With the flag false a row shows the booking's user, and
 * taps open user detail or an image preview of the ticket. With it true the booking is treated as
 * a GetUserBookingsResult.UserBookingType, its event is shown, and taps open event detail or a
 * ticket preview. Each tap logs an analytics event before starting the activity.
 */
package com.cybevio.android.adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.cybevio.android.R;
import com.cybevio.android.activity.ImagePreviewActivity;
import com.cybevio.android.activity.CybevioEventDetailActivity;
import com.cybevio.android.activity.CybevioUserDetailActivity;
import com.cybevio.android.activity.TicketPreviewActivity;
import com.cybevio.android.datatypes.BookingType;
import com.cybevio.android.datatypes.GetUserBookingsResult;
import com.cybevio.android.datatypes.ObjectType;
import com.cybevio.android.service.GoogleAnalyticsCustom;
import com.cybevio.android.utils.AppUtils;

import java.util.ArrayList;

public class BookingListAdapter extends RecyclerViewHeaderFooterAdapter {

    /**
     * False unless the three-argument constructor sets it. It selects the user-centred (false) or
     * event-centred (true) text, images and click targets for every row.
     */
    private boolean mIsEvent;

    public BookingListAdapter(AppCompatActivity activity,ArrayList<BookingType> bookinglist) {
        this.mActivity = activity;
        this.mDataSet = bookinglist;
    }

    /**
     * The Boolean is unboxed on assignment, so passing null throws NullPointerException here.
     */
    public BookingListAdapter(AppCompatActivity activity,ArrayList<BookingType> bookinglist, Boolean mIsEvent) {
        this.mActivity = activity;
        this.mDataSet = bookinglist;
        this.mIsEvent = mIsEvent;
    }

    @Override
    protected void bindView(RecyclerView.ViewHolder holder, int position) {
        final UserViewHolder reviewHolder = (UserViewHolder) holder;
        // The cast assumes the item at this position is a BookingType, and event mode further
        // needs it to be a UserBookingType.
        reviewHolder.bindView((BookingType) mDataSet.get(position));
    }

    @Override
    protected RecyclerView.ViewHolder createObjectView(ViewGroup parent) {
        View itemview = LayoutInflater.from(mActivity).inflate(R.layout.booking_list_item, parent, false);
        // The flag is passed into each holder because the static nested class cannot read the
        // adapter's field.
        return new UserViewHolder(itemview, mActivity, mIsEvent);
    }

    public static class UserViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        BookingType mObject;
        Activity mActivity;

        TextView mTvUserName;
        TextView mTvStatus;
        TextView mTvTime;

        SimpleDraweeView mIvUserImage;
        ImageView mIvmTixUrl;

        Handler mHandler;

        boolean mIsEvent;

        public UserViewHolder(View itemView, Activity activity) {
            this(itemView, activity, false);
        }

        public UserViewHolder(View itemView, Activity activity, boolean isEvent) {
            super(itemView);
            mIsEvent = isEvent;
            mActivity = activity;
            mTvUserName = (TextView) itemView.findViewById(R.id.tv_user_name);
            mTvStatus = (TextView) itemView.findViewById(R.id.tv_subtext);
            mIvUserImage = (SimpleDraweeView) itemView.findViewById(R.id.iv_user_image);
            mIvmTixUrl = (ImageView) itemView.findViewById(R.id.iv_mtix);
            mTvTime = (TextView) itemView.findViewById(R.id.tv_time);

            itemView.setOnClickListener(this);
            mHandler = new Handler();

            mIvmTixUrl.setOnClickListener(this);
            mIvUserImage.setOnClickListener(this);
            mTvUserName.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Taps on the name, the avatar or the row itself all lead to the detail action. Only
            // the ticket image leads elsewhere.
            switch (v.getId()) {
                case R.id.tv_user_name:
                case R.id.iv_user_image:
                    handleUserDetailAction();
                    break;
                case R.id.iv_mtix:
                    handleQrCodeViewAction();
                    break;
                default:
                    handleUserDetailAction();
                    break;
            }
        }

        /**
         * Needs bindView to have run so that mObject is set. User mode passes just the ticket URL
         * to ImagePreviewActivity, while event mode passes the whole booking to
         * TicketPreviewActivity.
         */
        private void handleQrCodeViewAction() {

            if (!mIsEvent) {

                GoogleAnalyticsCustom.tapped("Eventbookingscell", "Eventbookingscell", "Eventbookingscell_view_ticket_image", "Eventbookingscell_view_ticket_image_bookingid-" + mObject.getBookingid());
                Intent intent = ImagePreviewActivity.createIntent(mActivity, mObject.getMtixurl());
                mActivity.startActivity(intent);
            } else {
                GoogleAnalyticsCustom.tapped("Mybookingscell", "Mybookingscell", "Mybookingscell_view_ticket_image", "Mybookingscell_view_ticket_image_bookingid-" + mObject.getBookingid());
                Intent intent = TicketPreviewActivity.createIntent(mActivity, mObject);
                mActivity.startActivity(intent);
            }
        }

        private void handleUserDetailAction() {

            if (!mIsEvent) {

                GoogleAnalyticsCustom.tapped("Eventbookingscell", "Eventbookingscell", "Eventbookingscell_view_user_detail", "Eventbookingscell_view_user_detail_userid-" + mObject.getUserinfo().getUserid());
                Intent intent = CybevioUserDetailActivity.createIntent(mActivity, mObject.getUserinfo());
                mActivity.startActivity(intent);
            } else {
                // Event mode relies on the bound booking being a UserBookingType, and any other
                // BookingType throws ClassCastException here.
                ObjectType object = ((GetUserBookingsResult.UserBookingType) mObject).getEuidinfo();
                GoogleAnalyticsCustom.tapped("Mybookingscell", "Mybookingscell", "Mybookingscell_view_event_detail", "Mybookingscell_view_event_detail_euid-" + object.getEuid());
                Intent intent = CybevioEventDetailActivity.createIntent(mActivity, object);
                mActivity.startActivity(intent);

            }
        }

        public void bindView(BookingType booking) {

            mObject = booking;

            // The ticket view is declared as ImageView but cast to SimpleDraweeView, so the
            // layout's iv_mtix view has to be a SimpleDraweeView.
            AppUtils.loadImage((SimpleDraweeView) mIvmTixUrl, booking.getMtixurl());

            // Builds the multi-line detail text. For example, seats "A1", currency "INR" and
            // amount 500 add a SEATS A1 line after TYPE, then BOOKING ID, then AMOUNT PAID ₹ 500.
            String metatext = "TYPE    " + booking.getType();


            // The SEATS line is skipped when seats are null or empty.
            if (booking.getSeats() != null && !booking.getSeats().isEmpty())
                metatext += "\nSEATS    " + booking.getSeats();
            metatext += "\nBOOKING ID    " + booking.getBookingid();

            if (booking.getCurrency() != null) {
                // Only the exact string INR gets the rupee sign, and every other non-null currency
                // is shown with a dollar sign. A null currency drops the line entirely.
                metatext += "\nAMOUNT PAID    " + (booking.getCurrency().equals("INR") ? "\u20B9 " + booking.getAmount() : "$ " + booking.getAmount());

            }
            mTvStatus.setText(metatext);

            mTvTime.setText(AppUtils.getTimeAgoString(booking.getTime()));


            // User mode shows the booking user's label and avatar, and event mode shows the event
            // name and its cover.
            if (!mIsEvent) {
                mTvUserName.setText(mObject.getUserinfo().getLabel());
                AppUtils.loadUserImage(mIvUserImage, booking.getUserinfo());
            } else {
                mTvUserName.setText(((GetUserBookingsResult.UserBookingType) mObject).getEuidinfo().getName());
                // The image is cleared first so that a recycled row does not keep an old cover
                // when this event has no cover image.
                mIvUserImage.setImageURI(null);
                if (((GetUserBookingsResult.UserBookingType) mObject).getEuidinfo().getCover_image() != null)
                    AppUtils.loadImage(mIvUserImage, ((GetUserBookingsResult.UserBookingType) mObject).getEuidinfo().getCover_image().getSmallimage());
            }
        }
    }
}
