/*
 * Shows the user's private conversations as rows with the other person's name, the last message,
 * the time since it was sent and an avatar. bindView fills each ChatHolder from a ChatType item.
 * Users without an image get a placeholder: a gender drawable, or a letter drawn on a background
 * picked from their user id. Tapping a row opens the private message screen for that user.
 * Participant thumbnails added by updateParticipants open that participant's detail screen
 * instead.
 */
package com.cybevio.android.adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.cybevio.android.R;
import com.cybevio.android.activity.CybevioUserDetailActivity;
import com.cybevio.android.activity.PrivateMessagesActivity;
import com.cybevio.android.application.CybevioApplication;
import com.cybevio.android.datatypes.ChatInfo;
import com.cybevio.android.datatypes.GetPrivateChatsResult;
import com.cybevio.android.datatypes.UserInfo;
import com.cybevio.android.utils.AppUtils;
import com.cybevio.android.utils.InformationUtils;
import com.cybevio.android.utils.Logger;

import java.util.ArrayList;

public class UserPrivateChatListAdapter extends RecyclerViewHeaderFooterAdapter {


    private static final String TAG=UserPrivateChatListAdapter.class.getSimpleName();

    /**
     * The dataset is a list of ChatType items; bindView casts each entry to that type.
     */
    public UserPrivateChatListAdapter( ArrayList<GetPrivateChatsResult.ChatType> dataset, AppCompatActivity activity) {
        mActivity = activity;
        mDataSet = dataset;

    }

    /**
     * Binds the private chat view
     *
     * @param holder
     * @param position
     */
    @Override
    protected void bindView(RecyclerView.ViewHolder holder, int position) {
        GetPrivateChatsResult.ChatType userChat = (GetPrivateChatsResult.ChatType) mDataSet.get(position);
        ChatHolder chatHolder = (ChatHolder) holder;
        // The holder keeps the chat item so its click handler can open the right conversation
        // later.
        chatHolder.setObject(userChat);
        chatHolder.mTvChatLabel.setText(userChat.getDatainfo().getFirstname() + " " + userChat.getDatainfo().getLastname());


        // When the datainfo user is the current user, the last message gets a "You: " prefix.
        if(userChat.getDatainfo().getUserid().equals(AppUtils.getUserId())){
            chatHolder.mTvLastMessage.setText("You: " + userChat.getMessage());
        }else
            chatHolder.mTvLastMessage.setText( userChat.getMessage());


        Logger.log(TAG,"unreadcount "+ userChat.getDatainfo().getUnreadCount());
        // The time label is relative to now, as formatted by getTimeAgoString.
        chatHolder.mTvLastMessageTime.setText(AppUtils.getTimeAgoString(userChat.getTime()));
        if (userChat.getDatainfo().getImage() != null)
            AppUtils.loadImage(chatHolder.mIvImage, userChat.getDatainfo().getImage().getSmallimage());

        else {
            // Clears any image left from a recycled row so the placeholder set below is what
            // shows.
            chatHolder.mIvImage.setImageURI(null);
            // The gender value must be exactly "male" or "female" to get a gender drawable.
            // Anything else, including null, gets a letter placeholder made from the label's first
            // character.
            if (userChat.getDatainfo().getGender() != null && userChat.getDatainfo().getGender().equals("male"))
                chatHolder.mIvImage.getHierarchy().setPlaceholderImage(CybevioApplication.mMaleDrawable);
            else if (userChat.getDatainfo().getGender() != null && userChat.getDatainfo().getGender().equals("female"))
                chatHolder.mIvImage.getHierarchy().setPlaceholderImage(CybevioApplication.mFemaleDrawable);
            else
                chatHolder.mIvImage.getHierarchy().setPlaceholderImage(AppUtils.writeOnDrawable(getRandomBgId(userChat.getDatainfo()), userChat.getDatainfo().getLabel().substring(0, 1)));


            if (userChat.getDatainfo().getImage() != null)
                AppUtils.loadImage(chatHolder.mIvImage, userChat.getDatainfo().getImage().getSmallimage());
        }

    }

    /**
     * Picks a placeholder background according to userid
     * @param userInfo
     */
    private static int getRandomBgId(ChatInfo userInfo) {
        // The user id is read as a hexadecimal number and reduced modulo the number of
        // backgrounds. For example, id "1a" is 26, and with 5 backgrounds that gives index 1, so
        // the same user always gets the same color.
        int id = 0;
        try {
            Logger.log(TAG,"userid "+Integer.parseInt(userInfo.getUserid(), 16));
            id = AppUtils.bgs[(Integer.parseInt(userInfo.getUserid(), 16)) % AppUtils.bgs.length];
        } catch (Exception e) {
            Logger.writeException(e);
            id = AppUtils.bgs[0];

        }
        return id;
    }

    /**
     * inflates the layout for chat holder
     *
     * @param parent
     */
    @Override
    protected RecyclerView.ViewHolder createObjectView(ViewGroup parent) {
        View itemview = LayoutInflater.from(mActivity).inflate(R.layout.user_private_chats_list_item, parent, false);
        return new ChatHolder(itemview, mActivity);
    }


    /**
     * Chat holder in recyclerview
     */
    public static class ChatHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        /**
         * The chat this holder is showing, set by setObject during binding and read when the row
         * is tapped.
         */
        GetPrivateChatsResult.ChatType mObject;
        Activity mActivity;
        TextView mTvChatLabel;
        TextView mTvLastMessageTime;
        TextView mTvLastMessage;
        LinearLayout mParticipants;
        SimpleDraweeView mIvImage;

        /**
         * constructor
         * @param itemView
         * @param activiy
         */
        public ChatHolder(View itemView, Activity activiy) {
            super(itemView);
            mActivity = activiy;


            mTvChatLabel = (TextView) itemView.findViewById(R.id.tv_chat_label);
            mTvLastMessageTime = (TextView) itemView.findViewById(R.id.tv_last_message_time);
            mTvLastMessage = (TextView) itemView.findViewById(R.id.tv_last_message);
            mParticipants = (LinearLayout) itemView.findViewById(R.id.paritcipant_images);
            mIvImage = (SimpleDraweeView) itemView.findViewById(R.id.iv_chat_image);
            // Only the row is registered here; participant thumbnails register this same listener
            // in updateParticipants.
            itemView.setOnClickListener(this);


        }

        /**
         * sets chat object
         * @param data
         */
        public void setObject(GetPrivateChatsResult.ChatType data) {
            mObject = data;

        }

        @Override
        public void onClick(View view) {
            // Participant thumbnails use the iv_user_image id, so they open that participant's
            // detail screen. Every other click, including the row itself, opens the conversation.
            if (view.getId() == R.id.iv_user_image)
                handleUserDetailAction(view);
            else
                handleChatDetailAction();

        }

        /**
         * goes to user detail on click on user image
         * @param view
         */
        private void handleUserDetailAction(View view) {
            // The UserInfo comes from the view tag that updateParticipants sets on each thumbnail.
            UserInfo info = (UserInfo) view.getTag();
            Intent intent = CybevioUserDetailActivity.createIntent(mActivity, info);
            mActivity.startActivity(intent);
        }

        /**
         * goes to detail chat activity
         */
        protected void handleChatDetailAction() {
            // The chat's datainfo is converted to a UserInfo before being passed to the private
            // message screen.
            Intent mIntent = PrivateMessagesActivity.createIntent(false, InformationUtils.createUserInfo(mObject.getDatainfo()), mActivity);
            mActivity.startActivity(mIntent);
        }

        /**
         * adds participant images with online offline indicator
         * @param participants
         */
        public void updateParticipants(ArrayList<UserInfo> participants) {
            // Clears earlier thumbnails first so a recycled row doesn't keep the previous chat's
            // participants; a null list leaves the strip empty.
            mParticipants.removeAllViews();
            if (participants != null)
                for (UserInfo userinfo : participants) {
                    FrameLayout layout = (FrameLayout) mActivity.getLayoutInflater().inflate(R.layout.participants_image_layout, null);
                    ImageView imageView = (ImageView) layout.findViewById(R.id.iv_user_image);
                    ImageView online = (ImageView) layout.findViewById(R.id.iv_online);

                    // Each thumbnail is 30dp square, converted to pixels for the current screen
                    // density.
                    int width = AppUtils.convertDpToPixel(mActivity, 30);
                    mParticipants.addView(layout, new LinearLayout.LayoutParams(
                            width, width));
                    imageView.setTag(userinfo);
                    imageView.setOnClickListener(this);
                    // An isonline value of exactly 1 shows the online indicator; any other value
                    // shows offline.
                    if (userinfo.getIsonline() == 1)
                        online.setImageResource(R.drawable.online);
                    else
                        online.setImageResource(R.drawable.offline);

                }

        }
    }
}
