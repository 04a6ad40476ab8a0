/*
 * Adapts the shared message screen from PublicMessageActivity to a one-to-one chat with the user
 * described by a UserInfo passed as JSON. Every server call sends that user's id and type, and all
 * results return through ServiceTask listeners. The request codes are the caller's code for
 * message pages, 0 for posting and 3 for the message-count query. handleIntent sets the message
 * total and the mStart/mEnd window from the server count or from a locally saved last-message
 * record, and later loads rely on that window. The locally stored unread totals are adjusted
 * whenever a chat's last-message record is saved.
 */
package com.cybevio.android.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.google.gson.Gson;
import com.cybevio.android.R;
import com.cybevio.android.datatypes.ChatMessage;
import com.cybevio.android.datatypes.GetChatLastMessageIdResult;
import com.cybevio.android.datatypes.GetChatMessagesResult;
import com.cybevio.android.datatypes.PostChatMessageResult;
import com.cybevio.android.datatypes.SavedLastMessage;
import com.cybevio.android.datatypes.UserInfo;
import com.cybevio.android.service.ServiceTask;
import com.cybevio.android.utils.AppUtils;
import com.cybevio.android.utils.Logger;

import java.util.HashMap;

public class PrivateMessagesActivity extends PublicMessageActivity implements ServiceTask.ServiceResultListener{

    private static final String TAG = PrivateMessagesActivity.class.getSimpleName();
    String mOtherUserLabel;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    private void handleActionReload() {


        // A reload is ignored while another refresh or a downward load is in progress, and
        // mIsRefreshClicked marks this one as in progress.
        if (!mIsRefreshClicked && !mLoadingDown) {

            showRefreshStatus("Refreshing..");

            mIsRefreshClicked = true;

            // When mStart sits on the last index, for example mStart 9 with 10 messages, older
            // messages are loaded upward. Otherwise the server is asked for the current message
            // count first.
            if (mStart == mTotalMessages - 1) {

                loadUP();

            } else {

                getChatLastMessageId();
            }

        }


    }


    @Override
    protected synchronized void getChatMessages(long startid, long endid, final int requestCode) {

        HashMap<String, Object> params = AppUtils.getApiRequestMap();

        if (mUserInfo != null) {
            params.put("id", mUserInfo.getUserid());
            params.put("type", mUserInfo.getType());
        }


        params.put("start", startid);
        params.put("end", endid);
        ServiceTask serviceTask = new ServiceTask("getChatMessages", params, GetChatMessagesResult.class,
                ServiceTask.ServiceReqeustType.POST, requestCode, this);
        serviceTask.execute();

    }


    public static Intent createIntent(boolean isNotification, UserInfo userInfo,Context activity){


        Intent intent = new Intent(activity, PrivateMessagesActivity.class);
        // The UserInfo travels as a JSON string, and handleIntent reads it back with Gson under
        // the same key.
        intent.putExtra("com.test.localapp.android.USER_INFO", new Gson().toJson(userInfo));

        intent.putExtra("FROM_NOTIFICATION", isNotification);
        return intent;

    }


    @Override
    protected void handleIntent(Intent intent) {


        mIsLaunchedFromNotification = intent.getBooleanExtra("FROM_NOTIFICATION", false);
        intent.getStringExtra("objectid");

        String userInfoKey = intent.getStringExtra("com.test.localapp.android.USER_INFO");
        mOtherUserLabel = intent.getStringExtra("otheruserlabel");


        if (userInfoKey != null) {
            // The server's chat count becomes the initial total. When there is no user info the
            // screen finishes, because every later request needs the user id and type.
            mUserInfo = new Gson().fromJson(userInfoKey, UserInfo.class);
            mTotalMessages = mUserInfo.getChatcount();
        } else {
            finish();
        }

        mTotalMessagesFromServer = mTotalMessages;

        // The saved record is keyed by the current user id plus createChatId(), so each
        // conversation of each local user has its own entry.
        String saved_last_message = AppUtils.getValue("last_message_info" + AppUtils.getUserId()
                + createChatId(), this);
        Logger.log(TAG, "key is  " + "last_message_info" + AppUtils.getUserId() + createChatId());
        Logger.log(TAG, "Saved last message info " + saved_last_message);
        Logger.log(TAG, "Total messages id " + mTotalMessages);


        if (saved_last_message != null) {
            mHasSavedLastMessagedId = true;
            mLastMessageInfo = new Gson().fromJson(saved_last_message, SavedLastMessage.class);
            // When a record was saved, its stored total replaces the server's chat count as the
            // starting point.
            mTotalMessages = mLastMessageInfo.getTotalmessage();

        } else {
            mLastMessageInfo = new SavedLastMessage();
        }

        // mStart is set one past mEnd, so no messages are in the window yet. For example, a total
        // of 10 gives mEnd 9 and mStart 10.
        mEnd = mTotalMessages - 1;
        mStart = mEnd + 1;

        Logger.log(TAG, "total msg count msg id " + mTotalMessages + " total messages " + mTotalMessages);


    }


    @Override
    protected void postMessage(String message) {

        HashMap<String, Object> map = AppUtils.getApiRequestMap();
        map.put("message", message);

        if (mUserInfo != null) {
            map.put("id", mUserInfo.getUserid());
            map.put("type", mUserInfo.getType());
        }

        AppUtils.hideKeyboard(mIvSend, this);
        // Sending stays disabled until the post either succeeds or fails, and both listener
        // callbacks turn it back on.
        mIvSend.setEnabled(false);

        // An image post is not shown locally. A text post is appended to the list straight away
        // and scrolled into view, before the server replies.
        if (mImage != null) {
            map.put("image", mImage.getMap());

        } else {


            ChatMessage chatMessage = createChatMessage(message, null);
            mMessagesList.add(chatMessage);
            mAdapter.notifyDataSetChanged();
            mRecyclerView.smoothScrollToPosition(mMessagesList.size());


        }

        // The whole request map is serialised to JSON and sent as the single "data" parameter.
        String json_data = new Gson().toJson(map);
        HashMap<String, Object> final_map = new HashMap<>();
        final_map.put("data", json_data);

        ServiceTask serviceTask = new ServiceTask("postChat", final_map, PostChatMessageResult.class,
                ServiceTask.ServiceReqeustType.POST, 0, new ServiceTask.ServiceResultListener() {
            @Override
            public void error(String error_msg, int requestcode) {

                mIvSend.setEnabled(true);


                AppUtils.showToast(PrivateMessagesActivity.this, error_msg);
                showSendingMessageView(null);

            }

            @Override
            public void result(Object result1, int requestCode) {
                mIvSend.setEnabled(true);

                if (result1 != null) {



                    showSendingMessageView(null);

                    PostChatMessageResult postResult = ((PostChatMessageResult) result1);

                    if (postResult.getError() != null) {
                        AppUtils.showToast(PrivateMessagesActivity.this, postResult.getError());
                    } else {

                        AppUtils.showToast(PrivateMessagesActivity.this, "Message sent");
                        mImage = null;
                        mEtChatBox.setText("");

                        Logger.log(TAG, "total msgs " + mTotalMessages + " chatcount " + postResult.getData().getTotalcount());

                        // When the conversation had no messages, the window is rebuilt from the
                        // server's new total and loaded upward. For example, a total count of 1
                        // gives mEnd 0 and mStart 1.
                        if (mTotalMessages == 0) {

                            mTotalMessages = postResult.getData().getTotalcount();
                            mEnd = mTotalMessages - 1;
                            mStart = mEnd + 1;
                            mLoadingUp = true;
                            loadUP();

                        } else {

                            // When the conversation already had messages, the unread marker is
                            // cleared and the newest messages are loaded downward, scrolling to
                            // the bottom. A total count of 0 only resets the loading state.
                            if (postResult.getData().getTotalcount() != 0) {
                                if (mUnreadMessage != null) {
                                    mUnreadMessage.setUndreadcount(0);
                                    mAdapter.notifyDataSetChanged();
                                }

                                mTotalMessages = postResult.getData().getTotalcount();
                                mLoadingDown = true;
                                mShouldScrollToBottom = true;
                                loadDown();
                                Logger.log(TAG, "loaddown ");
                            } else {
                                restoreLoadingStatus(2);
                            }

                        }


                    }
                } else {

                    AppUtils.showToast(PrivateMessagesActivity.this, "Unknown error");

                }
            }
        });
        serviceTask.execute();


    }

    @Override
    protected void saveLastMessageInfo(SavedLastMessage savedLastMessage) {

        // The unread count already stored for this chat is carried into the new record and then
        // subtracted from the user's total private unread count. For example, a total of 7 with 3
        // unread here leaves 4. A total that is not greater than the chat's count becomes 0.
        int total_unread_count = 0;

        String unread = AppUtils.getValue("total_unread_private" + AppUtils.getUserId(),
                this);
        String saved_lastmessage = AppUtils.getValue("last_message_info" +
                AppUtils.getUserId() + createChatId(), this);
        Logger.log(TAG, "Saved last message" + saved_lastmessage);


        if (saved_lastmessage != null) {

            SavedLastMessage sofar_updated = new Gson().fromJson(saved_lastmessage, SavedLastMessage.class);
            savedLastMessage.setUnread(sofar_updated.getUnread());

        }

        if (unread != null) {
            total_unread_count = AppUtils.parseInt(unread);
        }


        Logger.log(TAG, "Last unread in lastmessage info " + savedLastMessage.getUnread());


        if (total_unread_count > savedLastMessage.getUnread()) {
            total_unread_count = (int) (total_unread_count - savedLastMessage.getUnread());

        } else {
            total_unread_count = 0;
            Logger.log(TAG, "There is some problem total unread is lesser then the last message info unread count " +
                    savedLastMessage.getLastmessage());
        }
        // The chat is treated as read, so its record is saved with zero unread alongside the
        // reduced total.
        savedLastMessage.setUnread(0L);

        AppUtils.saveValue("last_message_info" + AppUtils.getUserId() + createChatId(),
                new Gson().toJson(savedLastMessage), this);
        AppUtils.saveValue("total_unread_private" + AppUtils.getUserId(), "" + total_unread_count, this);
        Logger.log(TAG, "Saved last message info last_message_info" + AppUtils.getUserId() + createChatId() + " and " +
                "update total private unread msgs " + total_unread_count);

    }

    @Override
    void setUpComponents() {

        super.setUpComponents();

        TextView tvTitle = (TextView) findViewById(R.id.tv_title);
        TextView tvHint = (TextView) findViewById(R.id.tv_hint);


        // With mObject present, the title and hint use the label from the intent. Otherwise an
        // admin is shown with their admin label, and any other user with the title produced by
        // AppUtils.
        if (mObject != null) {

            if (mOtherUserLabel != null) {
                tvTitle.setText(mOtherUserLabel + " Private Chat");
                tvHint.setText("Visible only to you and " + mOtherUserLabel);

            } else {
                tvTitle.setText("Private Chat");
                tvHint.setText("");
            }

        } else if (mUserInfo != null) {

            if (mUserInfo.getIsadmin() == 1) {

                tvTitle.setText(mUserInfo.getAdminlabel());
                tvHint.setText("Visible only to you and " + mUserInfo.getLabel());
            } else {

                tvTitle.setText(AppUtils.getUserTitle(mUserInfo));
                tvHint.setText("Visible only to you and " + AppUtils.getUserTitle(mUserInfo));
            }

        }

    }



    @Override
    protected synchronized void getChatLastMessageId() {



        // Once the activity is destroyed, or while a count request is already outstanding, the
        // call does nothing. mGettingLastMessageId blocks overlapping requests.
        if (mIsDestroyed) {
            Logger.log(TAG, "getChatLastMessageId destroyed");
        } else if (mGettingLastMessageId) {
            Logger.log(TAG, "getChatLastMessageId loaddown from scroll");

        } else {

            mGettingLastMessageId = true;
            HashMap<String, Object> map = AppUtils.getApiRequestMap();
            if (mUserInfo != null) {
                map.put("id", mUserInfo.getUserid());
                map.put("type", mUserInfo.getType());
            }

            ServiceTask task = new ServiceTask("getChatMessageCount", map, GetChatLastMessageIdResult.class,
                    ServiceTask.ServiceReqeustType.POST, 3, this);
            task.execute();
        }

    }

    @Override
    protected void onNewIntent(Intent intent) {

        // The whole screen is rebuilt for the new intent, in the same order as the initial setup.
        // The new intent is handed straight to handleIntent, and setIntent is not called, so
        // getIntent() keeps returning the earlier intent.
        setContentView(R.layout.activity_public_message);
        handleIntent(intent);
        initializeComponents();
        setUpComponents();
        setUpVariables();
        AppUtils.setupDisableKeyboardOutside(this, getWindow().getDecorView());

    }

    @Override
    public void onBackPressed() {
        if (mIsLaunchedFromNotification) {
        }
        // The activity finishes without calling super, whatever way it was launched.
        finish();
    }


    private void showRefreshStatus(String text) {

        AppUtils.showToast(this, text);

    }

    private void enqueueReloadTimer() {

        // Pending callbacks are removed first, so repeated calls keep only one 15-second timer
        // instead of stacking several.
        mRefreshHandler.removeCallbacksAndMessages(null);

        mRefreshHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                getChatLastMessageId();
            }
        }, 15000L);


    }


    private void hideRefreshStatus(String text) {

        AppUtils.showToast(this, text);
    }

    @Override
    protected void onDestroy() {
        // The flag is set before the timer is cleared and super runs, so any count request
        // triggered from here on does nothing.
        mIsDestroyed = true;

        if (mRefreshHandler != null) {
            mRefreshHandler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }
}
