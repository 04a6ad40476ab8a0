/*
 * Shows a list of ChatMessage rows in a RecyclerView, with an optional caller-supplied header view
 * at position 0 and an optional footer view at the last position. getItemCount adds one slot for
 * each of header and footer that is set, and getItemViewType picks the type from the position.
 * onCreateViewHolder wraps the stored header or footer view or inflates a message row, and
 * onBindViewHolder shifts the position back by one when a header exists before reading mDataSet.
 * Timestamps are rendered through getTimeAgoString, and attached images are sized by updateImage.
 * setHeader and setFooter change both the count and the position mapping, so an attached adapter
 * must be told of a data change after calling them.
 */
package com.cybevio.android.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.cybevio.android.R;
import com.cybevio.android.activity.CropImageViewActivity;
import com.cybevio.android.activity.ImagePreviewActivity;
import com.cybevio.android.datatypes.ChatMessage;
import com.cybevio.android.datatypes.ImageType;
import com.cybevio.android.utils.AppUtils;
import com.cybevio.android.utils.DeviceConfiguration;
import com.cybevio.android.utils.Logger;

import java.sql.Date;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class PublicMessagesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
    ArrayList<ChatMessage> mDataSet;
    Activity mActivity;

    Point mSize;

    private static final String TAG = PublicMessagesAdapter.class.getSimpleName();

    View mHeader;

    View mFooter;

    /**
     * View type codes returned by getItemViewType and matched in onCreateViewHolder: 0 is header,
     * 1 is footer and 2 is a message row.
     */
    int TYPE_HEADER = 0;

    int TYPE_FOOTER = 1;

    int TYPE_ITEM = 2;

    /**
     * Shared formatter used by getTimeAgoString for timestamps more than three days away from now,
     * giving day/month/year.
     */
    static DateFormat format = new SimpleDateFormat("dd/MM/yyyy");

    /**
     * The list is kept by reference, so rows the caller adds to it are shown once the adapter is
     * notified.
     */
    public PublicMessagesAdapter(ArrayList<ChatMessage> dataset, Activity activity)
    {
        mActivity = activity;
        mDataSet = dataset;
        mSize = AppUtils.getScreenWidthHeight(activity);
    }
    
    public void setHeader(View header)
    {
        mHeader = header;
    }

    public void setFooter(View footer)
    {
        mFooter = footer;
    }


    /**
     * Header and footer holders wrap the single view stored by setHeader or setFooter, so each of
     * those views backs one holder; message rows are inflated fresh from
     * public_messages_item_layout.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        RecyclerView.ViewHolder holder;
        if (viewType == TYPE_HEADER)
        {
            VHHeader vhHeader = new VHHeader(mHeader);
            holder = vhHeader;
        } else if (viewType == TYPE_FOOTER)
        {
            VHFooter vhHeader = new VHFooter(mFooter);
            holder = vhHeader;
        } else
        {
            View itemview = LayoutInflater.from(mActivity).inflate(R.layout.public_messages_item_layout, parent, false);
            ChatMessageHolder chatMessageHolder = new ChatMessageHolder(itemview, mActivity);
            holder = chatMessageHolder;
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        // Header and footer views are shown as supplied, so their holders need no binding.
        if (holder instanceof VHHeader)
        {

        } else if (holder instanceof VHFooter)
        {

        } else if (!isPositionFooter(position) && !isPositionHeader(position))
        {
            // Converts the adapter position to a list index: with a header, position 1 maps to
            // mDataSet index 0; without one, the two are equal.
            int index;
            if (mHeader != null)
            {
                index = position - 1;
            } else
            {
                index = position;
            }
            ChatMessage userChat = mDataSet.get(index);
            ChatMessageHolder chatMessageHolder = (ChatMessageHolder) holder;
            chatMessageHolder.setObject(userChat);

            // The time string is expected to be epoch seconds; if it does not parse as a long, the
            // raw string is shown instead.
            try
            {
                long when = Long.parseLong(userChat.getTime());

                chatMessageHolder.mTvTimeStampUser.setText(getTimeAgoString(when));
            } catch (Exception e)
            {
                chatMessageHolder.mTvTimeStampUser.setText(userChat.getTime());
            }

            // A count of 0 hides the unread banner, 1 gives "1 NEW MESSAGE" and anything above 1
            // gives the plural form, e.g. "3 NEW MESSAGES".
            if (userChat.getUndreadcount() == 0)
            {
                chatMessageHolder.mUnreadView.setVisibility(View.GONE);
            } else
            {
                chatMessageHolder.mUnreadView.setVisibility(View.VISIBLE);
                if (userChat.getUndreadcount() > 1)
                {
                    chatMessageHolder.mTvUnreadCount.setText(userChat.getUndreadcount() + " NEW MESSAGES");
                } else
                {
                    chatMessageHolder.mTvUnreadCount.setText(userChat.getUndreadcount() + " NEW MESSAGE");
                }

            }


            AppUtils.loadUserImage(chatMessageHolder.mIvUserImage, userChat.getUserinfo());
            // With an image attached, the plain message view is hidden and any non-empty text is
            // shown as the caption under the image; without an image, the attachment area is
            // hidden. Both branches set visibility because holders are recycled between messages.
            if (userChat.getImage() != null)
            {
                updateImage(chatMessageHolder.mIvMessageImageUser, userChat.getImage());
                chatMessageHolder.mAttachmentHolder.setVisibility(View.VISIBLE);
                chatMessageHolder.mTvMessageUser.setVisibility(View.GONE);

                // if message and caption(image) present
                if (userChat.getMessage() != null && !userChat.getMessage().isEmpty())
                {
                    chatMessageHolder.mTvCaption.setVisibility(View.VISIBLE);
                    chatMessageHolder.mTvCaption.setText(userChat.getMessage());
                } else
                {
                    chatMessageHolder.mTvCaption.setVisibility(View.GONE);
                }


            } else
            {
                // only Message user
                chatMessageHolder.mTvMessageUser.setVisibility(View.VISIBLE);
                //setting the attachment holder invisible
                chatMessageHolder.mAttachmentHolder.setVisibility(View.GONE);
            }

            // Set in both cases; when an image is present this view is GONE and the caption
            // carries the same text.
            chatMessageHolder.mTvMessageUser.setText(userChat.getMessage());


            // message sent by the current user
            if (userChat.getUserinfo().getUserid().equals(AppUtils.getUserId()))
            {
                chatMessageHolder.mTvNameUser.setText("You");
                chatMessageHolder.mItemView.setBackgroundColor(ContextCompat.getColor(mActivity, R.color.divider_color));

            } else
            {
                chatMessageHolder.mTvNameUser.setText(userChat.getUserinfo().getLabel());
                chatMessageHolder.mItemView.setBackgroundColor(ContextCompat.getColor(mActivity, R.color.white));
            }
        }
    }

    public void updateImage(SimpleDraweeView mIvMessageImage, ImageType image)
    {
        Point size = AppUtils.getScreenWidthHeight(mActivity);
        if (image.getSmallimage() != null)
        {
            mIvMessageImage.setAspectRatio(image.getAr());
            AppUtils.loadImage(mIvMessageImage, image.getMediumimage() != null ? image.getMediumimage() : image.getSmallimage());

        } else if (image.getPath() != null)
        {
            int i = size.x - AppUtils.convertDpToPixel(mActivity, 60);
            Point image_size = CropImageViewActivity.getWidthHeight(image.getPath());
            Logger.log(TAG, "Size " + image_size.x + " : " + image_size.y);
            // Aspect ratio is width over height; for example, a 1200 x 800 file gives 1.5.
            float f = image_size.x * 1.0f / image_size.y * 1.0f;
            mIvMessageImage.setAspectRatio(f);
            AppUtils.loadImage(mIvMessageImage, "file://" + image.getPath());
        }

    }

    /**
     * Looks up its views once in the constructor; onBindViewHolder calls setObject on each bind so
     * the click handler acts on the message currently shown.
     */
    public static class ChatMessageHolder extends RecyclerView.ViewHolder implements View.OnClickListener
    {

        LinearLayout mItemView;
        FrameLayout mMessageContentLeft;

        TextView mTvNameUser;
        TextView mTvMessageUser;
        TextView mTvTimeStampUser;

        View mAttachmentHolder;
        SimpleDraweeView mIvMessageImageUser;
        SimpleDraweeView mIvUserImage;
        TextView mTvCaption;


        TextView mTvUnreadCount;
        View mUnreadView;


        ChatMessage mObject;

        Activity mActivity;

        public ChatMessageHolder(View itemView, Activity activiy)
        {
            super(itemView);


            mActivity = activiy;

            mItemView = (LinearLayout) itemView.findViewById(R.id.chat_view);


            // left layout
            mMessageContentLeft = (FrameLayout) itemView.findViewById(R.id.message_content_left);
            // Name, text, time, caption and attachment views are looked up inside the
            // message_content_left frame; the sender image and unread views are looked up from the
            // whole row.
            mTvNameUser = (TextView) mMessageContentLeft.findViewById(R.id.tv_sender_name);
            mTvMessageUser = (TextView) mMessageContentLeft.findViewById(R.id.tv_message);
            mTvTimeStampUser = (TextView) mMessageContentLeft.findViewById(R.id.tv_message_time);
            // caption
            mTvCaption = (TextView) mMessageContentLeft.findViewById(R.id.tv_caption);


            mAttachmentHolder = mMessageContentLeft.findViewById(R.id.attachment_holder);
            mIvMessageImageUser = (SimpleDraweeView) mMessageContentLeft.findViewById(R.id.iv_message_image);
            mIvUserImage = (SimpleDraweeView) itemView.findViewById(R.id.iv_sender_image);
            mTvUnreadCount = (TextView) itemView.findViewById(R.id.tv_total_unread_count);
            mUnreadView = (View) itemView.findViewById(R.id.unread_view);


            // Listeners go on the message image, sender image and name, but onClick acts only on
            // the message image id.
            mIvMessageImageUser.setOnClickListener(this);
            mUnreadView.setVisibility(View.GONE);
            mIvUserImage.setOnClickListener(this);
            mTvNameUser.setOnClickListener(this);
            mTvMessageUser.setMaxWidth(DeviceConfiguration.mDeviceScreenWidth - DeviceConfiguration.DPI * 100);

        }

        public void setObject(ChatMessage data)
        {
            mObject = data;
        }

        @Override
        public void onClick(View view)
        {

            switch (view.getId())
            {
                case R.id.iv_message_image:
                    handleMessageImageAction();
                    break;

            }
        }

        /**
         * Opens the full preview with the original image URL, but only for server images (small
         * image present); locally pathed images are not previewed. The image view is clickable
         * only while the attachment area is visible, which happens only when the message has an
         * image.
         */
        private void handleMessageImageAction()
        {
            if (mObject.getImage().getSmallimage() != null)
            {
                ArrayList<ImageType> list = new ArrayList<>();
                list.add(mObject.getImage());
                Intent intent = ImagePreviewActivity.createIntent(mActivity, mObject.getImage().getOriginalimage());
                mActivity.startActivity(intent);

            }
        }
    }


    /**
     * Takes a time in epoch seconds and reports only the largest non-zero unit of the absolute
     * gap, so future times read the same as past ones. Examples: a gap of 3725 s gives "1h", 45 s
     * gives "45s", 8 s gives "Just Now", 2 days gives "2d", and more than 3 days gives the
     * formatted date.
     */
    public static String getTimeAgoString(long when)
    {
        long now = System.currentTimeMillis() / 1000;


        long diff = now - when;
        diff = Math.abs(diff);


        // Each unit is a remainder within the next larger unit, so 90061 s splits into 1 day, 1
        // hour, 1 minute and 1 second.
        long diffSeconds = diff % 60;
        long diffMinutes = (diff / 60) % 60;
        long diffHours = (diff / 3600) % 24;
        long diffDays = diff / 86400;

        Logger.log("Alex", "Difference " + diff);
        if (diffDays != 0)
        {
            if (diffDays > 3)
            {
                return "" + format.format(new Date(when * 1000));

            } else
            {
                return diffDays + "d";
            }

        } else if (diffHours != 0)
        {
            if (diffHours == 1)
            {
                return diffHours + "h";
            } else
            {
                return diffHours + "h";
            }
        } else if (diffMinutes != 0)
        {
            if (diffMinutes == 1)
            {
                return diffMinutes + "m";
            } else
            {
                return diffMinutes + "m";
            }

        } else if (diffSeconds > 10)
        {
            return diffSeconds + "s";
        } else
        {
            return "Just Now";
        }
    }

    /**
     * List size plus one for each of header and footer that is set; for example, 5 messages with
     * both gives 7.
     */
    @Override
    public int getItemCount()
    {

        int c = mDataSet.size();
        int hf = 0;

        if (mHeader != null)
        {
            hf = hf + 1;
        }
        if (mFooter != null)
        {
            hf = hf + 1;
        }
        return c + hf;
    }


    @Override
    public int getItemViewType(int position)
    {
        if (isPositionHeader(position)) return TYPE_HEADER;
        if (isPositionFooter(position)) return TYPE_FOOTER;
        return TYPE_ITEM;
    }

    /**
     * The header can occupy position 0 only when a header view has been set.
     */
    private boolean isPositionHeader(int position)
    {
        return position == 0 && mHeader != null;
    }

    /**
     * The footer is the last slot; with 7 items that is position 6, and only when a footer view is
     * set.
     */
    private boolean isPositionFooter(int position)
    {
        int count = getItemCount();
        return position == count - 1 && mFooter != null;
    }

    class VHHeader extends RecyclerView.ViewHolder
    {
        public VHHeader(View itemView)
        {
            super(itemView);
        }
    }

    class VHFooter extends RecyclerView.ViewHolder
    {
        public VHFooter(View itemView)
        {
            super(itemView);
        }
    }
}
