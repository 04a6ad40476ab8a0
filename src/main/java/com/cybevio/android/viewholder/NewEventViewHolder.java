/*
 * Binds one event record to a list row and turns taps on that row into navigation, a saved-state
 * toggle or a share. A caller builds the holder with the row view, the enclosing list and the
 * activity, then calls bindView for each row. bindView stores the event through setData and fills
 * the texts, images, visibilities and the topic and people strips from it. onClick dispatches on
 * the tapped view's id, and each handler reads the event stored by the last bind. The toggle path
 * changes the event and the love views before a network call and undoes the change if that call
 * fails, while sharing downloads the flyer, writes it to external storage and hands a content URI
 * to the share sheet.
 */
package com.cybevio.android.viewholder;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.cybevio.android.R;
import com.cybevio.android.activity.EngagedUserActivity;
import com.cybevio.android.activity.EventDetailsActivity;
import com.cybevio.android.activity.CybevioEventDetailActivity;
import com.cybevio.android.activity.PermissionActivity;
import com.cybevio.android.activity.PublicMessageActivity;
import com.cybevio.android.activity.UserSelectedTopics;
import com.cybevio.android.application.CybevioApplication;
import com.cybevio.android.datatypes.EventTopics;
import com.cybevio.android.datatypes.ObjectType;
import com.cybevio.android.datatypes.ToggleSaveResult;
import com.cybevio.android.service.GoogleAnalyticsCustom;
import com.cybevio.android.service.ServiceTask;
import com.cybevio.android.utils.AppUtils;
import com.cybevio.android.utils.ImageDownloader;
import com.cybevio.android.utils.Logger;
import com.cybevio.android.utils.StartActivity;
import com.cybevio.android.widgets.EngagedUserContainer;
import com.cybevio.android.widgets.RecommendedTopicsView;
import com.cybevio.android.widgets.TopicsContainer;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Acts as click listener for the row itself, the book button, the share and love strips and the
 * engaged-user strip, and for the topic container after each updateRelatedTopicsView.
 */
public class NewEventViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    private static final String TAG = NewEventViewHolder.class.getSimpleName();
    /**
     * Event shown by this row; it is replaced on every bind and read by every tap handler, so a
     * handler sees whichever event was bound last and needs a bind before the first tap.
     */
    ObjectType mEvent;
    /**
     * Holds the enclosing list container, not the row view; bindView uses its measured width to
     * size the empty-view placeholder.
     */
    View mParent;
    Activity mActivity;
    TextView mTvEventTitle;
    TextView mTvEventTime;
    TextView mTvEventShareCount;
    TextView mTvEventLovecount;
    TextView mTvEventAddr;
    TextView mTvEventVenue;
    SimpleDraweeView mIvEventImage;
    ImageView mIvShareIcon;
    ImageView mIvLoveIcon;
    ImageView mIvPromoted;
    ImageView mIvEmptyView;
    TextView mTvBookButton;
    LinearLayout mViewShare;
    LinearLayout mViewLove;
    View mTopicBottomDivider;
    TopicsContainer mTopicContainer;
    HorizontalScrollView mScrollView;
    TextView mTvMetaText;
    Handler mHandler;
    EngagedUserContainer mEngagedUserContainer;
    boolean mIsShareUrlCached;
    /**
     * Static copy of the activity given to the most recent holder, so the static getBitmapUri can
     * build a FileProvider URI without a context argument; each new holder overwrites it.
     */
    static Activity sActivity;

    /**
     * parent is the row whose children are looked up, while container is the enclosing list and is
     * kept in mParent and used by the touch handler below.
     */
    public NewEventViewHolder(View parent, ViewGroup container, Activity activity) {
        super(parent);
        this.mParent = container;
        this.mActivity = activity;
        sActivity = activity;

        parent.setOnClickListener(this);

        mTvEventTitle = (TextView) parent.findViewById(R.id.tv_event_title);
        mTvEventTime = (TextView) parent.findViewById(R.id.tv_event_time);
        mTvEventShareCount = (TextView) parent.findViewById(R.id.tv_event_share_count);
        mTvEventLovecount = (TextView) parent.findViewById(R.id.tv_event_love_count);
        mTvEventAddr = (TextView) parent.findViewById(R.id.tv_event_addr);
        mTvEventVenue = (TextView) parent.findViewById(R.id.tv_event_venue);
        mIvEventImage = (SimpleDraweeView) parent.findViewById(R.id.iv_event_image);
        mIvShareIcon = (ImageView) parent.findViewById(R.id.iv_share_icon);
        mIvLoveIcon = (ImageView) parent.findViewById(R.id.iv_love_icon);
        mIvPromoted = (ImageView) parent.findViewById(R.id.iv_promote);
        mIvEmptyView = (ImageView) parent.findViewById(R.id.iv_empty_view);

        mTvBookButton = (TextView) parent.findViewById(R.id.tv_book_ticket);
        mViewShare = (LinearLayout) parent.findViewById(R.id.ll_share);
        mViewLove = (LinearLayout) parent.findViewById(R.id.ll_love);

        mTopicBottomDivider = parent.findViewById(R.id.topic_bottom_divider);
        mTopicContainer = (TopicsContainer) parent.findViewById(R.id.ll_topics_container);

        mTopicContainer.updateColor(AppUtils.getFilteredColor(ContextCompat.getColor(mActivity, R.color.event_detail_black), .7f), ContextCompat.getColor(mActivity, R.color.event_detail_black));
        mScrollView = (HorizontalScrollView) parent.findViewById(R.id.scroll_view);
        mTvMetaText = (TextView) parent.findViewById(R.id.tv_metatext);
        mHandler = new Handler();
        mEngagedUserContainer = (EngagedUserContainer) parent.findViewById(R.id.engaged_user_container);
        mEngagedUserContainer.setOnClickListener(this);

        // Keep the parent list from stealing horizontal scroll gestures
        mScrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // On ACTION_DOWN the container is told not to intercept, so a horizontal drag
                // stays with the topic strip for the whole gesture.
                final int action = event.getAction();
                switch (action) {

                    case MotionEvent.ACTION_DOWN:
                        if (container != null) container.requestDisallowInterceptTouchEvent(true);
                        break;
                    // The block is lifted on ACTION_UP, so the container can intercept the next
                    // gesture again.
                    case MotionEvent.ACTION_UP:
                        if (container != null)
                            container.requestDisallowInterceptTouchEvent(false);
                }

                // The event is still passed to the scroll view so it scrolls normally; returning
                // true marks the event as consumed.
                v.onTouchEvent(event);

                return true;
            }
        });

        mTvBookButton.setOnClickListener(this);
        mViewShare.setOnClickListener(this);
        mViewLove.setOnClickListener(this);
    }

    /**
     * Only stores the reference; no view changes until bindView or updateToggleView runs.
     */
    public void setData(ObjectType eventType) {
        this.mEvent = eventType;
    }

    @Override
    public void onClick(final View v) {
        // Any exception from a handler is caught and logged here, so a failing tap does not crash
        // the list.
        try {
            // feed_item_view is the row root and opens the detail screen; the book, share and love
            // cases send guest users to sign-in instead of acting.
            switch (v.getId()) {

                case R.id.ll_topics_container:
                    handleTopicContainerAction();

                    break;

                case R.id.engaged_user_container:
                    handleEngagedUserAction();
                    break;

                case R.id.tv_book_ticket:
                    if (!AppUtils.isGuestUser()) {
                        quickBookTicket();
                    } else {
                        AppUtils.promptSignIn(mActivity);
                    }
                    break;
                case R.id.feed_item_view:
                    handleCybevioEventDetailAction();
                    break;

                case R.id.ll_share:

                    if (!AppUtils.isGuestUser()) {
                        // The tapped strip is animated only for signed-in users, before the share
                        // or toggle starts.
                        AppUtils.animateView(v);
                        shareEvent();
                    } else {
                        AppUtils.promptSignIn(mActivity);
                    }
                    break;

                case R.id.ll_love:
                    if (!AppUtils.isGuestUser()) {
                        AppUtils.animateView(v);
                        handleToggleSave();
                    } else {
                        AppUtils.promptSignIn(mActivity);
                    }
                    break;
                case R.id.tv_topic_name:
                    openTopicDetail(v);
                    break;

                default:
                    break;
            }
        } catch (Exception e) {
            Logger.writeException(e);
        }
    }

    /**
     * Opens the event detail screen with the ticket booking flag set.
     */
    private void quickBookTicket() {
        GoogleAnalyticsCustom.tapped("EventsCell", "EventsCell",
                "EventsCell_book_ticket",
                "EventsCell_book_ticket_euid-" + mEvent.getEuid());
        // A newformat of exactly 1 selects CybevioEventDetailActivity; any other value, including
        // 0, falls back to EventDetailsActivity.
        if (mEvent.getNewformat() == 1) {
            Intent intent = CybevioEventDetailActivity.createIntent(mActivity, mEvent, true);
            mActivity.startActivity(intent);
        } else {
            Intent intent = EventDetailsActivity.createIntent(mActivity, mEvent, true);
            mActivity.startActivity(intent);
        }
    }

    /**
     * Open UserSelectedTopic activity to display the topics related to the event.
     */
    private void handleTopicContainerAction() {
        GoogleAnalyticsCustom.tapped("EventsCell", "EventsCell",
                "EventsCell_related_topics",
                "EventsCell_related_topics_euid-" + mEvent.getEuid());

        // The title is built by string concatenation, so a null event name gives the text "Topics
        // related to null".
        Intent intent = UserSelectedTopics.createIntent(mActivity, mEvent.getTopics(), "Topics related to " + mEvent.getName());
        this.mActivity.startActivity(intent);
    }

    /**
     * Naviagate and display the selected {@link ObjectType} in
     * CybevioEventDetailActivity, if the format attribute is set to 1, else
     * handle request with the EventDetailsActivity
     */
    private void handleCybevioEventDetailAction() {
        GoogleAnalyticsCustom.tapped("EventsCell", "EventsCell",
                "EventsCell_get_detail",
                "EventsCell_get_detail_euid-" + mEvent.getEuid());
        if (mEvent.getNewformat() == 1) {
            Intent intent = CybevioEventDetailActivity.createIntent(mActivity, mEvent);
            this.mActivity.startActivity(intent);
        } else {
            Intent intent = EventDetailsActivity.createIntent(mActivity, mEvent);
            this.mActivity.startActivity(intent);
        }
    }

    private void handleEngagedUserAction() {
        GoogleAnalyticsCustom.tapped("EventsCell", "EventsCell", "EventsCell_related_user_activity",
                "EventsCell_related_user_activity_euid-" + mEvent.getEuid());

        // Passes the event's euid tagged with the key "euid", the label "People" and the event's
        // people list to the engaged-user screen.
        Intent intent = EngagedUserActivity.createIntent(mActivity, mEvent.getEuid(), "euid", "People", mEvent.getPeople());
        this.mActivity.startActivity(intent);

    }

    private void openChatApp() {
        // Sets the type on the shared event object itself before building the message intent, so
        // the change stays on the event after this call.
        mEvent.setType("euid");
        StartActivity.startActivity(mActivity, PublicMessageActivity.createIntent(false, mEvent, mActivity));
    }

    /**
     * Logs the love/unlove tap and toggles the saved state of the current event.
     */
    private void handleToggleSave() {

        // The label is picked from the state before the toggle: saved 0 logs a love, any other
        // value logs an unlove.
        if (mEvent.getSaved() == 0) {
            GoogleAnalyticsCustom.tapped("EventsCell", "EventsCell", "EventsCell_love", "EventsCell_love_euid-" + mEvent.getEuid());
        } else {
            GoogleAnalyticsCustom.tapped("EventsCell", "EventsCell", "EventsCell_unlove", "EventsCell_unlove_euid-" + mEvent.getEuid());
        }

        makeToggleSaveCall(mEvent);

    }

    /**
     * The parameter shadows the field. toggleSaved works on the parameter, and updateToggleView
     * on the field, which a rebind may have moved to another event by the time the reply comes.
     */
    private void makeToggleSaveCall(final ObjectType mEvent) {

        // The love strip stays disabled until the request answers, so a second tap cannot start
        // another toggle that would move the count again; each callback path re-enables it.
        mViewLove.setEnabled(false);
        HashMap<String, String> map = AppUtils.getApiRequestMap();
        map.put("euid", mEvent.getEuid());
        // Update the UI optimistically; reverted if the request fails
        toggleSaved(mEvent);
        // Reads the field, not the parameter; both refer to the same event here because the call
        // comes straight from a tap.
        updateToggleView();

        // GET request named toggleSave with the common API map plus euid; the reply is parsed as
        // ToggleSaveResult and the request code is 0. Undo paths call toggleSaved a second time,
        // e.g. saved 0 with count 4 becomes 1 and 5 before the request, then back to 0 and 4.
        ServiceTask serviceTask = new ServiceTask("toggleSave", map, ToggleSaveResult.class, ServiceTask.ServiceReqeustType.GET, 0, new ServiceTask.ServiceResultListener() {
            @Override
            public void error(String error, int requestcode) {
                mViewLove.setEnabled(true);
                toggleSaved(mEvent);
                // The row is refreshed only if it still shows the same event object; after a
                // rebind it displays another event, and the reverted event simply keeps its
                // restored values.
                if (NewEventViewHolder.this.mEvent == mEvent) {
                    updateToggleView();
                }
            }

            @Override
            public void result(Object resultObj, int requestCode) {

                mViewLove.setEnabled(true);
                ToggleSaveResult result = (ToggleSaveResult) resultObj;
                // A null result counts as failure and is undone the same way as a transport error.
                if (result == null) {
                    toggleSaved(mEvent);
                    if (NewEventViewHolder.this.mEvent == mEvent) {
                        updateToggleView();
                    }
                } else {

                    // On success the server's saved flag and count replace the optimistic values,
                    // and the event is then passed to CybevioApplication.updateObject.
                    if (result.getError() == null) {
                        mEvent.setSaved(result.getSaved());
                        mEvent.setSavedcount(result.getSavedcount());
                        CybevioApplication.updateObject(mEvent);
                        updateToggleView();
                    } else {
                        // A server-reported error reverts the flip first, then shows the error
                        // text from the result.
                        toggleSaved(mEvent);
                        if (NewEventViewHolder.this.mEvent == mEvent) {
                            updateToggleView();
                        }
                        AppUtils.showErrorMessage(result.getError());
                    }
                }
            }
        });
        serviceTask.execute();
    }

    /**
     * Flips saved between 0 and 1 and moves the count with it; any value other than 0 counts as
     * saved, so saved 2 with count 3 becomes 0 with count 2. Applying it twice restores the
     * original pair when saved starts at 0 or 1, which the undo paths rely on.
     */
    private static void toggleSaved(ObjectType event) {
        if (event.getSaved() == 0) {
            event.setSavedcount(event.getSavedcount() + 1);
            event.setSaved(1);
        } else {
            event.setSavedcount(event.getSavedcount() - 1);
            event.setSaved(0);
        }
    }

    /**
     * Update toggle view if events is liked or unliked.
     * If saved parameter is set to 1, show the pressed love icon,
     * otherwise show the default love icon.
     */
    private void updateToggleView() {
        Logger.log(TAG, "Update toggle view " + mEvent.getEuid());
        // The count is shown only when positive; zero or a negative count leaves the label blank.
        if (mEvent.getSavedcount() > 0) {
            mTvEventLovecount.setText(mEvent.getSavedcount() + "");
        } else {
            mTvEventLovecount.setText("");
        }
        // Only a saved value of exactly 1 shows the pressed icon.
        if (mEvent.getSaved() == 1) {
            mIvLoveIcon.setImageResource(R.drawable.eventdetails_love_pressed);
        } else {
            mIvLoveIcon.setImageResource(R.drawable.eventcard_love);
        }
    }

    /**
     * Share the current event. If storage permission is missing, ask for it;
     * otherwise download the event flyer and share it with the event.
     */
    private void shareEvent() {
        GoogleAnalyticsCustom.tapped("EventsCell", "EventsCell", "EventsCell_share", "EventsCell_share_euid-" + mEvent.getEuid());
        // The dialog is created on every tap but shown only in the download branch.
        final ProgressDialog mDialog = new ProgressDialog(mActivity);
        mDialog.setMessage("Loading");

        // Without write permission this only opens the permission screen; nothing in this method
        // resumes the share afterwards, so the user has to tap share again.
        if (!PermissionActivity.hasPermission(mActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            Intent intent = new Intent(mActivity, PermissionActivity.class);
            intent.putExtra("permission_msg", mActivity.getResources().getString(R.string.external_storage_permission));
            // The permission list is sent as JSON built from a one-element array.
            intent.putExtra("permission_string", AppUtils.convertToJson(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}));
            mActivity.startActivity(intent);
        } else {
            Logger.log(TAG, "source");
            mDialog.show();
            // When the download finishes, the callback dismisses the dialog, writes the bitmap to
            // a file and shares it; if writing fails, getBitmapUri returns null and that null URI
            // is passed on.
            ImageDownloader download = new ImageDownloader(new ImageDownloader.ImageDownloaderListener() {
                @Override
                public void downloaded(Bitmap bitmap) {
                    mDialog.dismiss();
                    launchShareIntent(getBitmapUri(bitmap));
                }
            });
            // The shared image comes from the flyer URL, not from the cover image shown in the
            // row.
            download.execute(mEvent.getFlyerurl());
        }
    }

    /**
     * Returns null when the ImageView's drawable is not a BitmapDrawable; otherwise saves the
     * displayed bitmap through getBitmapUri.
     */
    public static Uri getLocalBitmapUri(ImageView imageView) {
        // Extract Bitmap from ImageView drawable
        Drawable drawable = imageView.getDrawable();
        Bitmap bmp = null;
        if (drawable instanceof BitmapDrawable) {
            bmp = ((BitmapDrawable) imageView.getDrawable()).getBitmap();
        } else {
            return null;
        }
        // Store image to default external storage directory
        return getBitmapUri(bmp);

    }

    /**
     * Writes the bitmap as PNG to the external storage root under a name with the current
     * milliseconds, so each call creates a new file and nothing here deletes them. Any exception,
     * such as a null bitmap or a failed write, is logged and null is returned.
     */
    public static Uri getBitmapUri(Bitmap bmp) {
        // Store image to default external storage directory
        Uri bmpUri = null;
        try {
            String root = Environment.getExternalStorageDirectory().toString();
            File file = new File(root, "share_image_" + System.currentTimeMillis() + ".png");

            FileOutputStream out = new FileOutputStream(file);
            try {
                // The quality value of 90 has no effect for PNG, which Android compresses
                // losslessly.
                bmp.compress(Bitmap.CompressFormat.PNG, 90, out);
            } finally {
                // Closing in finally frees the stream even if compress throws.
                out.close();
            }

            Logger.log(TAG, "uri " + file.getAbsolutePath());

            // Needs sActivity, so at least one holder must have been constructed; the authority
            // must match a FileProvider declared for the app or getUriForFile throws, which ends
            // in a null return.
            bmpUri = FileProvider.getUriForFile(sActivity,
                    "com.cybevio.android.provider",
                    file);
        } catch (Exception e) {
            Logger.writeException(e);
        }
        return bmpUri;
    }

    private void launchShareIntent(Uri uri) {

        AppUtils.launchShareIntent(mActivity, mEvent, uri);

        Logger.log(TAG, "event launched ");
    }

    /**
     * Display selected topics details
     * Calls open topic detail to display the selected topic detail
     *
     * @param v The view caller of the current action
     */
    private void openTopicDetail(View v) {
        EventTopics tag = (EventTopics) v.getTag();
        GoogleAnalyticsCustom.tapped("Events", "Events", "Event_cell_related_topics", "Event_cell_euid-" + mEvent.getEuid());
        // Opening is handed to RecommendedTopicsView with the tapped view, which carries the topic
        // in its tag.
        RecommendedTopicsView.openTopic(v);
    }

    /**
     * Refills the topic strip and registers this holder as its click listener again, so a tap on
     * the strip reaches onClick with the container's id.
     */
    public void updateRelatedTopicsView(ArrayList<EventTopics> relatedTopics) {
        mTopicContainer.update(relatedTopics);
        mTopicContainer.setOnClickListener(this);
    }

    /**
     * Replaces mEvent first because updateToggleView and several branches below read the field,
     * not the parameter. Each view is set on both branches of its condition, so a recycled row
     * keeps none of the previous event's data.
     */
    public void bindView(final ObjectType event) {
        this.setData(event);
        if (mIvEmptyView.getLayoutParams() != null) {

            Logger.log(TAG, "Convert view measured height " + mParent.getMeasuredWidth());

            // The placeholder height is a quarter of the container's measured width, e.g. 1080 px
            // gives 270; before the container is first measured the width is 0, so the height is
            // 0.
            mIvEmptyView.getLayoutParams().height = mParent.getMeasuredWidth() / 4;
        }


        ArrayList<EventTopics> tagList = event.getTopics();
        updateRelatedTopicsView(tagList);
        mEngagedUserContainer.updateList(event.getPeople());

        if (event.getName() != null)
            mTvEventTitle.setText(event.getName());
        else
            mTvEventTitle.setText("");

        // Any ticket or schedule entries make AppUtils build the time text from the event;
        // otherwise nicedate is shown as given, or the label is blank.
        if ((mEvent.getTickets() != null && mEvent.getTickets().size() != 0)
                || (mEvent.getSchedule() != null && mEvent.getSchedule().size() != 0))
            mTvEventTime.setText(AppUtils.getEventTimeString(mEvent));
        else if (mEvent.getNicedate() != null)
            mTvEventTime.setText(mEvent.getNicedate() + "");
        else
            mTvEventTime.setText("");

        // The book button appears only when the event has at least one ticket entry.
        if (mEvent.getTickets() != null && mEvent.getTickets().size() != 0)
            mTvBookButton.setVisibility(View.VISIBLE);
        else
            mTvBookButton.setVisibility(View.GONE);

        updateToggleView();
        // The view count is shown in the share-count label; zero or less leaves it blank.
        if (event.getViewscount() <= 0) {
            mTvEventShareCount.setText("");
        } else
            mTvEventShareCount.setText(event.getViewscount() + "");

        // The venue is shown only when both the venue info and its name are present; otherwise the
        // label is hidden and its old text stays behind the GONE state.
        if (event.getVenueinfo() != null && event.getVenueinfo().getVenue_name() != null) {
            mTvEventVenue.setText(event.getVenueinfo().getVenue_name());
            mTvEventVenue.setVisibility(View.VISIBLE);
        } else
            mTvEventVenue.setVisibility(View.GONE);

        if (mEvent.getAway() != null) {
            mTvEventAddr.setText(mEvent.getAway());
            mTvEventAddr.setVisibility(View.VISIBLE);
        } else {
            mTvEventAddr.setVisibility(View.GONE);
        }


        //peoples
        if (event.getPeople() == null || event.getPeople().size() == 0)
            mTopicBottomDivider.setVisibility(View.GONE);
        else {
            // The divider under the topics appears only when the event has at least one person.
            mTopicBottomDivider.setVisibility(View.VISIBLE);
        }

        // The medium size of the cover image object takes precedence over the coverimage string.
        // setImageResource(0) clears the recycled row's old picture before loading, and with
        // neither source loadImage receives null.
        if (event.getCover_image() != null) {
            mIvEventImage.setImageResource(0);
            AppUtils.loadImage(mIvEventImage, event.getCover_image().getMediumimage());
        } else if (event.getCoverimage() != null) {
            mIvEventImage.setImageResource(0);
            AppUtils.loadImage(mIvEventImage, event.getCoverimage());
        } else {
            AppUtils.loadImage(mIvEventImage, null);
        }

        // The price text appears only when it is non-null and non-empty.
        if (event.getPricestring() != null && !event.getPricestring().isEmpty()) {
            mTvMetaText.setText(event.getPricestring());
            mTvMetaText.setVisibility(View.VISIBLE);
        } else {
            mTvMetaText.setVisibility(View.GONE);
        }

        // The promoted badge appears only when promoted is exactly 1.
        if (event.getPromoted() == 1) {
            mIvPromoted.setVisibility(View.VISIBLE);
        } else {
            mIvPromoted.setVisibility(View.GONE);
        }

    }
}
