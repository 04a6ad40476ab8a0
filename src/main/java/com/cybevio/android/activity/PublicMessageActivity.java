/*
 * Shows one public conversation, either about an object or with a user, and posts to it; messages
 * are fetched from the server by index range. The loaded messages form a window [mStart, mEnd]
 * over the thread's total count. loadUP pages older batches in above the window and loadDown
 * appends everything after it; each moves its bound when the request is issued, and the bound is
 * rolled back if the reply fails. Each reply that reaches result restarts a 15-second timer, which
 * asks for the current count and calls loadDown when the thread has grown. Sent text and images
 * first appear as "Sending..." placeholders that a later loaded batch replaces. The newest loaded
 * message and the unread totals are stored in preferences per user and conversation.
 */
package com.cybevio.android.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.os.PersistableBundle;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.cybevio.android.R;
import com.cybevio.android.adapter.PublicMessagesAdapter;
import com.cybevio.android.application.CybevioApplication;
import com.cybevio.android.datatypes.ChatMessage;
import com.cybevio.android.datatypes.GetChatLastMessageIdResult;
import com.cybevio.android.datatypes.GetChatMessagesResult;
import com.cybevio.android.datatypes.GetUploadUrlsResult;
import com.cybevio.android.datatypes.ImageType;
import com.cybevio.android.datatypes.ImageUploadResult;
import com.cybevio.android.datatypes.ObjectType;
import com.cybevio.android.datatypes.PostChatMessageResult;
import com.cybevio.android.datatypes.SavedLastMessage;
import com.cybevio.android.datatypes.UserInfo;
import com.cybevio.android.service.SendFileTask;
import com.cybevio.android.service.ServiceTask;
import com.cybevio.android.utils.AppUtils;
import com.cybevio.android.utils.Logger;
import com.cybevio.android.widgets.ImageAttachmentDialog;
import com.cybevio.android.widgets.ScrollingLinearLayoutManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

public class PublicMessageActivity extends SuperActivity implements ServiceTask.ServiceResultListener {
    private static final String TAG = PublicMessageActivity.class.getSimpleName();
    /**
     * Static, and also written to the saved-instance bundle, so the camera output location set in
     * launchImagePickAction can still be read in onActivityResult.
     */
    private static Uri mCaptureIntentUri;

    ScrollingLinearLayoutManager mLayoutManager;
    RecyclerView mRecyclerView;
    ArrayList<ChatMessage> mMessagesList;
    PublicMessagesAdapter mAdapter;
    ImageView mIvAttachImage;
    ImageView mIvSend;
    View mSendingView;
    EditText mEtChatBox;

    // The conversation is either with a user or about an object
    UserInfo mUserInfo;
    /**
     * handleIntent sets one of mUserInfo and mObject and nulls the other; the request builders
     * check mUserInfo first, except postMessage, which assumes mObject when mUserInfo is null.
     */
    ObjectType mObject;
    ImageView mIvBackIcon;
    String mLabel;
    String mOtherUserId;


    boolean mIsLaunchedFromNotification;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.init(R.layout.activity_public_message);
    }

    @Override
    protected void initializeComponents() {
        mEtChatBox = (EditText) findViewById(R.id.et_chatbox);
        mIvSend = (ImageView) findViewById(R.id.iv_send_msg);
        mRecyclerView = (RecyclerView) findViewById(R.id.my_recycler_view);
        mIvAttachImage = (ImageView) findViewById(R.id.iv_add_image);
        mTvSendingMessageText = (TextView) findViewById(R.id.tv_sending_message);
        mSendingView = findViewById(R.id.sending_view);
        mIvBackIcon = (ImageView) findViewById(R.id.iv_back_icon);
    }

    // Set up the header title
    private void setupHeader() {
        TextView title = (TextView) findViewById(R.id.tv_title);
        TextView view = (TextView) findViewById(R.id.tv_hint);
        // An object's name takes precedence; for a user, an isadmin value of 1 shows the admin
        // label instead of the usual user title.
        if (mObject != null) {
            title.setText(mObject.getName());
        } else if (mUserInfo != null) {
            if (mUserInfo.getIsadmin() == 1) {
                title.setText(mUserInfo.getAdminlabel());
            } else {
                title.setText(AppUtils.getUserTitle(mUserInfo));
            }
        }
    }

    private String getObjectTitle() {
        return mObject != null ? mObject.getName() : "";
    }

    @Override
    void setUpComponents() {
        mIvSend.setOnClickListener(this);
        mIvSend.setOnTouchListener(null);
        mIvAttachImage.setOnClickListener(this);
        mIvBackIcon.setOnClickListener(this);
        setupHeader();
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                int visibleItemCount = mLayoutManager.getChildCount();
                int totalItemCount = mLayoutManager.getItemCount();
                int pastVisiblesItems = mLayoutManager.findFirstVisibleItemPosition();

                // Hide Position
                if (mPosition < pastVisiblesItems) {
                    // Reached once the unread marker row at mPosition has scrolled above the first
                    // visible row: its count is zeroed and the marker dropped, so the "new
                    // messages" header is gone when the row is bound again.
                    Logger.log(TAG, "hide position");
                    mPosition = 0;
                    if (mUnreadMessage != null) {
                        mUnreadMessage.setUndreadcount(0);
                        mUnreadMessage = null;
                    }
                }
                // Loads older messages when the first visible row is within one screenful of the
                // top, e.g. 8 rows visible and first visible index 5; mStart > 0 means older
                // messages remain, and mLoadingUp allows only one load-up request at a time.
                if (!mLoadingUp && mStart > 0 && pastVisiblesItems <= visibleItemCount - 1) {
                    mLoadingUp = true;
                    // Posted, as onScrolled also runs inside a layout, where the adapter can't be
                    // notified.
                    recyclerView.post(() -> mAdapter.notifyDataSetChanged());
                    loadUP();
                    Log.v(TAG,
                            "mLoading up Wow ! current msg is " + mMessagesList.get(pastVisiblesItems).getMessage());
                } else if (!mLoadingDown && mEnd > 0 && (visibleItemCount + pastVisiblesItems) >= totalItemCount - visibleItemCount) {
                    // Near the bottom (first visible index plus visible count within one screenful
                    // of the end), new rows are not fetched directly: the count request goes out,
                    // and its reply decides whether loadDown runs.
                    mLoadingDown = true;
                    recyclerView.post(() -> mAdapter.notifyDataSetChanged());
                    getChatLastMessageId();
                    mLoadDownFromScroll = true;
                    Log.v(TAG, "Last Item Wow !");
                }
            }
        });
    }

    // Set up all the data
    @Override
    void setUpVariables() {
        // The adapter holds this same list object, so every later add or remove on mMessagesList
        // needs a matching notify call.
        mMessagesList = new ArrayList<>();
        mAdapter = new PublicMessagesAdapter(mMessagesList, this);
        mLayoutManager = new ScrollingLinearLayoutManager(this);
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();
        mRecyclerView.setLayoutManager(mLayoutManager);
        // A zero count means there is nothing to page in yet; the count request below fetches the
        // real total, and handleLastMessageIdResult then loads the newest batch.
        if (mTotalMessages != 0) {
            showSendingMessageView("Loading messages");
            loadData();
        } else {
            showSendingMessageView(null);
        }
        getUploadLinks();
        // Created before the count request, because its reply goes through result to
        // enqueueReloadTimer, which uses this handler.
        mRefreshHandler = new Handler();

        getChatLastMessageId();
    }

    private void loadData() {
        // mLoadingUp is raised before loadUP so the scroll listener cannot start a second load-up
        // while this one is pending.
        mLoadingUp = true;
        loadUP();
        // When the stored total from a saved record is behind the count from the intent, the gap
        // is fetched as well: saved 40 and intent 45 give a load-up of 20..39 and a load-down of
        // 40..44.
        if (mTotalMessages < mTotalMessagesFromServer) {
            mTotalMessages = mTotalMessagesFromServer;
            loadDown();
        }
    }

    /**
     * null hides the loading overlay; any other text is shown in it.
     */
    protected void showSendingMessageView(String text) {
        if (text == null) {
            mSendingView.setVisibility(View.GONE);
        } else {
            mTvSendingMessageText.setText(text);
            mSendingView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sends the inclusive range [start, end] to getComments; requestCode (LOAD_UP or LOAD_DOWN)
     * comes back to result or error and tells them which bound to commit or roll back. If neither
     * mUserInfo nor mObject is set, no id or type is added.
     */
    protected synchronized void getChatMessages(long start, long end, int requestCode) {
        HashMap map = AppUtils.getApiRequestMap();
        if(mUserInfo != null) {
            map.put("id", mUserInfo.getUserid());
            map.put("type", mUserInfo.getType());
        } else if (mObject != null) {
            map.put("id", mObject.getEuid());
            map.put("type", mObject.getType());
        }
        map.put("start", start);
        map.put("end", end);
        ServiceTask task = new ServiceTask("getComments", map, GetChatMessagesResult.class, ServiceTask.ServiceReqeustType.POST, requestCode, this);
        task.execute();
    }

    private void getUploadLinks() {
        // Upload URLs are cached application-wide in CybevioApplication.mUploadUrls, so they are
        // fetched only while that cache is empty; mUrl is the target that uploadImage posts files
        // to.
        if(CybevioApplication.mUploadUrls != null) {
            mUrl = CybevioApplication.mUploadUrls.getObject();
        } else {
            String token = AppUtils.getValue("token", getApplicationContext());
            String usrid = AppUtils.getValue("userid", getApplicationContext());
            HashMap map = new HashMap();
            map.put("userid", usrid);
            map.put("token", token);
            ServiceTask task = new ServiceTask("getuploadurls", map, GetUploadUrlsResult.class, ServiceTask.ServiceReqeustType.GET, 0, new ServiceTask.ServiceResultListener() {
                @Override
                public void error(String error, int requestcode) {
                    AppUtils.showToast(getApplicationContext(), error);
                }

                @Override
                public void result(Object resultObj, int requestCode) {
                    GetUploadUrlsResult result = (GetUploadUrlsResult) resultObj;
                    if(result != null && result.getData() != null) {
                        Logger.log(TAG, result.getData().getObject());
                        CybevioApplication.mUploadUrls = result.getData();
                        mUrl = result.getData().getObject();
                    } else if (result != null && result.getError() != null) {
                        AppUtils.showToast(getApplicationContext(), "" + result.getError());
                    }
                }
            });
            task.execute();
        }
    }

    // extract extras
    @Override
    void getExtras() {
        handleIntent(getIntent());
    }

    /**
     * Stores the user as JSON under the user-info key; handleIntent reads it only when no object
     * extra is present.
     */
    public static Intent createIntent(boolean isNotification, UserInfo userInfo, Context activity) {
        Intent intent = new Intent(activity, PublicMessageActivity.class);
        intent.putExtra("com.test.localapp.android.USER_INFO", new Gson().toJson(userInfo));
        intent.putExtra("FROM_NOTIFICATION", isNotification);
        return intent;
    }

    /**
     * The object is stored as JSON under "objectid", and handleIntent gives that extra precedence
     * over a user extra.
     */
    public static Intent createIntent(boolean isNotification, ObjectType mObject, Context activity) {
        Intent intent = new Intent(activity, PublicMessageActivity.class);
        intent.putExtra("objectid", new Gson().toJson(mObject));
        intent.putExtra("FROM_NOTIFICATION", isNotification);
        return intent;
    }

    protected void handleIntent(Intent intent) {
        mIsLaunchedFromNotification = intent.getBooleanExtra("FROM_NOTIFICATION", false);
        String objectJson = intent.getStringExtra("objectid");
        String userJson = intent.getStringExtra("com.test.localapp.android.USER_INFO");
        // The object extra is checked first, so an intent carrying both opens the object's
        // conversation.
        if (objectJson != null) {
            mObject = (ObjectType) AppUtils.createFromJson(objectJson, ObjectType.class);
            mUserInfo = null;
            mTotalMessages = mObject.getCommentcount();
        } else if (userJson != null) {
            mUserInfo = (UserInfo) AppUtils.createFromJson(userJson, UserInfo.class);
            mObject = null;
            mTotalMessages = mUserInfo.getCommentcount();
        }
        // Keeps the count from the intent before a saved record can replace mTotalMessages;
        // loadData compares the two to find messages added since the last visit.
        mTotalMessagesFromServer = mTotalMessages;
        // The same key, "last_message_info" + current user id + createChatId(), is written by
        // saveLastMessageInfo.
        String key = "last_message_info" + AppUtils.getUserId() + createChatId();
        String saved_last_message = AppUtils.getValue(key, this);
        Logger.log(TAG, "key is  last_message_info" + AppUtils.getUserId() + key);
        Logger.log(TAG, "Saved last message info " + saved_last_message);
        Logger.log(TAG, "total  messages are " + mTotalMessages);
        // A saved record means this chat was opened before. Its total becomes the edge of the
        // window, so paging starts at what was last seen, and mHasSavedLastMessagedId makes the
        // first load-down scroll to the unread marker.
        if (saved_last_message != null) {
            mHasSavedLastMessagedId = true;
            mLastMessageInfo = (SavedLastMessage) AppUtils.createFromJson(saved_last_message, SavedLastMessage.class);
            mTotalMessages = mLastMessageInfo.getTotalmessage();
        } else {
            mLastMessageInfo = new SavedLastMessage();
        }
        // mStart = mEnd + 1 leaves the window empty but placed at the end: a total of 45 gives
        // mEnd 44 and mStart 45, so the first loadUP asks for 25..44.
        mEnd = mTotalMessages - 1;
        mStart = mEnd + 1;
    }

    /**
     * The request map is sent as one JSON string under "data". The send icon stays disabled until
     * the reply or the error arrives, so only one post is pending.
     */
    protected void postMessage(String message) {
        AppUtils.hideKeyboard(mIvAttachImage, this);
        mIvSend.setEnabled(false);
        HashMap map = AppUtils.getApiRequestMap();
        if (mUserInfo != null) {
            map.put("type", mUserInfo.getType());
            map.put("id", mUserInfo.getUserid());
        } else {
            map.put("type", mObject.getType());
            map.put("id", mObject.getEuid());
        }
        map.put("message", message);

        // A non-null mImage means an upload has finished: its map goes out as "image", and no
        // placeholder is added because openCaptionDialog already added one. A text message gets
        // its "Sending..." placeholder here instead.
        if (mImage != null) {
            map.put("image", mImage.getMap());
        } else {
            ChatMessage chatMessage = createChatMessage(message, null);
            mMessagesList.add(chatMessage);
            mAdapter.notifyDataSetChanged();
            mRecyclerView.smoothScrollToPosition(mMessagesList.size());
        }
        String json_data = new Gson().toJson(map);
        map = new HashMap();
        map.put("data", json_data);
        ServiceTask task = new ServiceTask("postComment", map, PostChatMessageResult.class, ServiceTask.ServiceReqeustType.POST, 0, new ServiceTask.ServiceResultListener() {
            @Override
            public void error(String error, int requestcode) {
                mIvSend.setEnabled(true);
                AppUtils.showToast(PublicMessageActivity.this, error);
                showSendingMessageView(null);
            }

            @Override
            public void result(Object resultObj, int requestCode) {
                mIvSend.setEnabled(true);
                handlePostMessageResult(resultObj);
            }
        });
        task.execute();
    }

    protected void handlePostMessageResult(Object resultObj) {
        if (resultObj != null) {
            showSendingMessageView(null);
            PostChatMessageResult result = (PostChatMessageResult) resultObj;
            if (result.getError() != null) {
                AppUtils.showToast(this, result.getError());
            } else {
                // Cleared only on success; after an error reply the uploaded image stays in mImage
                // and is attached to the next postMessage.
                mImage = null;
                Logger.log(TAG, "mLastMessageId " + mTotalMessages + " chatcount " + result.getData().getTotalcount()
                        + " new last msg id" + (result.getData().getTotalcount() - 1));
                // -1 is handled as an unknown count: the window is rebuilt from the server's total
                // and the newest batch is loaded, e.g. a total of 3 gives mEnd 2, mStart 3 and a
                // request for 0..2.
                if (mTotalMessages == -1) {
                    mTotalMessages = result.getData().getTotalcount();
                    mEnd = result.getData().getTotalcount() - 1;
                    mStart = mEnd + 1;
                    mLoadingUp = true;
                    loadUP();
                    Logger.log(TAG, "end " + mEnd + " start " + mStart);
                } else if (result.getData().getTotalcount() != 0 && mTotalMessages < result.getData().getTotalcount()) {
                    // The server count has grown past ours, so loadDown fetches the new rows,
                    // which include the one just posted. The unread header is cleared first, and
                    // mShouldScrollToBottom makes that load-down result scroll to the end.
                    if (mUnreadMessage != null) {
                        mUnreadMessage.setUndreadcount(0);
                        mAdapter.notifyDataSetChanged();
                    }
                    mTotalMessages = result.getData().getTotalcount();
                    mLoadingDown = true;
                    mShouldScrollToBottom = true;
                    Logger.log(TAG, "end " + mEnd + " start " + mStart);
                    loadDown();
                    Logger.log(TAG, "loaddown ");
                } else {
                    // Nothing new on the server, so only the load-down flag is released.
                    restoreLoadingStatus(LOAD_DOWN);
                }
            }
        } else {
            AppUtils.showToast(this, "Unknown error");
        }
    }


    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Rebuilds the screen for the new conversation, and setUpVariables starts a new, empty
        // list and adapter. handleIntent must run before setUpComponents (the header reads mObject
        // and mUserInfo) and before setUpVariables (which needs the window bounds).
        // initializeComponents must run before both, since they use its views.
        setContentView(R.layout.activity_public_message);
        handleIntent(intent);
        initializeComponents();
        setUpComponents();
        setUpVariables();
        AppUtils.setupDisableKeyboardOutside(this, getWindow().getDecorView());
    }

    /**
     * Requests up to interval (20) messages just below mStart, clamped at 0, so mStart 15 asks for
     * 0..14. mOldStart keeps the previous bound for rollback, and lets the result handler
     * recognise the newest batch by mOldStart == mTotalMessages. At mStart 0 nothing is requested
     * and mLoadingUp stays as the caller set it.
     */
    protected void loadUP() {
        if (mStart > 0) {
            long new_start = mStart - interval;
            if (new_start < 0) {
                new_start = 0;
            }
            getChatMessages(new_start, mStart - 1, LOAD_UP);
            Logger.log(TAG, "Load up for " + new_start + " new end " + (mStart - 1));
            mOldStart = mStart;
            mStart = new_start;
        }
    }

    /**
     * Fetches everything from mEnd + 1 to mTotalMessages - 1 in one request, with no interval cap;
     * e.g. mEnd 44 and a total of 48 ask for 45..47. Callers raise mTotalMessages first, otherwise
     * nothing is requested.
     */
    protected void loadDown() {
        if (mEnd < mTotalMessages - 1) {
            long new_end = mTotalMessages - 1;
            getChatMessages(mEnd + 1, new_end, LOAD_DOWN);
            Logger.log(TAG, "Load down for " + (mEnd + 1) + " new end " + new_end);
            mOldEnd = mEnd;
            mEnd = new_end;
        }
    }

    @Override
    public void onClick(View v) {
        // Guests get a sign-in prompt instead of attaching or sending; mIsGuest is re-read on
        // every onResume.
        switch (v.getId()) {
            case R.id.iv_back_icon:
                handleBackAction();
                break;
            case R.id.iv_add_image:
                if (!mIsGuest) {
                    handleAttachImageAction();
                } else {
                    AppUtils.promptSignIn(this);
                }
                break;
            case R.id.iv_send_msg:
                if (!mIsGuest) {
                    handleSendMessageAction();
                } else {
                    AppUtils.promptSignIn(this);
                }
                break;
            default:
                break;
        }
    }

    private void handleRightViewAction() {
        startActivity(CybevioUserDetailActivity.createIntent(this, mObject.getOwner_userinfo()));
    }

    private void handleLeftViewAction() {
        if (mObject == null) {
            startActivity(CybevioUserDetailActivity.createIntent(this, mUserInfo));
        }
    }

    protected void handleBackAction() {
        onBackPressed();
    }

    private void handleAttachImageAction() {
        launchImagePickAction();
    }

    private String mUrl;

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Both overloads save the same pair, so whichever one the platform calls,
        // onRestoreInstanceState finds the upload URL and the camera Uri if the activity is
        // recreated while the picker or camera is in front.
        outState.putString("url", mUrl);
        outState.putParcelable("uri", mCaptureIntentUri);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
        outState.putString("url", mUrl);
        outState.putParcelable("uri", mCaptureIntentUri);
        super.onSaveInstanceState(outState, outPersistentState);
        Logger.log(TAG, "onSaveInstanceState url " + mUrl + " uri " + mCaptureIntentUri);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        mUrl = savedInstanceState.getString("url");
        mCaptureIntentUri = savedInstanceState.getParcelable("uri");
        Logger.log(TAG, "onRestoreInstanceState url " + mUrl + " uri " + mCaptureIntentUri);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Read again on each resume, so a change to the stored guest flag takes effect whenever
        // the screen returns to the front.
        mIsGuest = AppUtils.getBooleanSharePreference("guest", this);
    }

    private void launchImagePickAction() {
        // Without storage permission, PermissionActivity is opened instead, and nothing here
        // retries the pick afterwards.
        if (PermissionActivity.hasPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            Intent intent = new Intent(Intent.ACTION_PICK);
            intent.setType("image/*");
            Intent chooserIntent = Intent.createChooser(intent, "Upload Image");
            Intent captureIntent = AppUtils.getCameraCaptureIntent(getApplicationContext().getPackageManager());
            // Kept because a camera result can arrive without a data Uri; onActivityResult then
            // reads the image from this output location.
            mCaptureIntentUri = captureIntent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS,
                    new Parcelable[]{
                            captureIntent
                    });
            startActivityForResult(chooserIntent, FILECHOOSER_RESULTCODE);
        } else {
            Intent intent = new Intent(this, PermissionActivity.class);
            intent.putExtra("permission_msg", getResources().getString(R.string.external_storage_permission));
            intent.putExtra("permission_string", AppUtils.convertToJson(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}));
            startActivity(intent);
        }
    }

    private static final int FILECHOOSER_RESULTCODE = 2;
    private static final int CROP_IMAGE = 5;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // FILECHOOSER results are tried in order: a gallery pick carries a data Uri; failing that,
        // the remembered camera Uri is used; failing that, a toast is shown. Either image goes to
        // cropping, and the crop result's "userprofilepicture" path opens the caption dialog.
        if (requestCode == FILECHOOSER_RESULTCODE && resultCode == RESULT_OK && data != null && data.getData() != null) {
            Uri uri = data.getData();
            String path = AppUtils.getPath(this, uri);
            Logger.log(TAG, path);
            cropImage(path);
        } else if (requestCode == FILECHOOSER_RESULTCODE && resultCode == RESULT_OK && mCaptureIntentUri != null) {
            String path = AppUtils.getPath(this, mCaptureIntentUri);
            Logger.log(TAG, path);
            cropImage(path);
        } else if (requestCode == FILECHOOSER_RESULTCODE && resultCode == RESULT_OK) {
            AppUtils.showToast(this, "Not enough memory to save image");
        } else if (requestCode == CROP_IMAGE && resultCode == RESULT_OK) {
            String path = data.getStringExtra("userprofilepicture");
            openCaptionDialog(path);
        }
    }

    private void openCaptionDialog(String path) {
        // On submit, the image row appears at once as a placeholder holding the local path, and
        // then the file is uploaded. The post itself is sent only after the upload succeeds
        // (uploadImage, then handleImageUploaded, then postMessage).
        ImageAttachmentDialog dialog = new ImageAttachmentDialog(this, path);
        dialog.setSubmitCaptionListener(new ImageAttachmentDialog.SubmitCaptionListener() {
            @Override
            public void submitCaption(String caption, String path) {
                ChatMessage chatMessage = createChatMessage(caption, path);
                mMessagesList.add(chatMessage);
                mAdapter.notifyDataSetChanged();
                mRecyclerView.smoothScrollToPosition(mMessagesList.size());
                uploadImage(path, mUrl, caption);
            }
        });
        dialog.show();
    }

    protected ChatMessage createChatMessage(String caption, String path) {
        ChatMessage chatMessage = new ChatMessage();
        // "Sending..." is the marker that checkForPreviousTempChatHolder searches for;
        // createPublicCommentView shows it as raw text because it does not parse as a number.
        chatMessage.setTime("Sending...");
        chatMessage.setMessage(caption);
        chatMessage.setUserinfo(AppUtils.getUserInfo());
        if (path != null) {
            ImageType imageType = new ImageType();
            imageType.setPath(path);
            chatMessage.setImage(imageType);
        }
        chatMessage.setUserinfo(AppUtils.getUserInfo());
        return chatMessage;
    }

    public void cropImage(String path) {
        Intent intent = CropImageViewActivity.createIntent(this, path, true);
        startActivityForResult(intent, CROP_IMAGE);

    }

    public void uploadImage(final String path, String url, final String caption) {
        HashMap addition_data = AppUtils.getApiRequestMap();
        // Posts the file as image/jpg to url, along with the standard API request fields.
        SendFileTask task = new SendFileTask(path, "image/jpg", url, addition_data);
        task.setProgressUpdateListener(new SendFileTask.ProgressUpdateListener() {
            @Override
            public void progress(int progress) {

            }

            @Override
            public void error(String error) {
                AppUtils.showToast(getApplicationContext(), error);
            }

            @Override
            public void finish(Object data) {
                final Gson gson = new Gson();
                ImageUploadResult result = null;
                try {
                    // A parse failure leaves result null, so neither branch below runs and the
                    // user sees nothing.
                    result = gson.fromJson(data.toString(), ImageUploadResult.class);
                } catch (Exception e) {
                    Logger.log(TAG, e.getMessage());
                }
                if (result != null && result.getData() != null && result.getData().getSmallimage() != null) {
                    // The raw response is read a second time by AppUtils.getDataField into the map
                    // that postMessage later sends as "image"; the local path is kept on the
                    // result.
                    HashMap map = AppUtils.getDataField((String) data);
                    result.getData().setPath(path);
                    result.getData().setSelected(true);
                    result.getData().setMap(map);
                    mImage = result.getData();
                    handleImageUploaded(caption, path, result.getData());
                } else if (result != null && result.getError() != null) {
                    AppUtils.showToast(getApplicationContext(), result.getError());
                }
            }
        });
        task.execute();
    }

    private void handleImageUploaded(String caption, String path, ImageType data) {
        // Only the caption is passed on; the image reaches postMessage through mImage, which is
        // set just before this call.
        postMessage(caption);
    }

    private void handleSendMessageAction() {
        // Empty text is ignored; the box is cleared as soon as the request has been issued.
        if (!mEtChatBox.getText().toString().isEmpty()) {
            postMessage(mEtChatBox.getText().toString());
            mEtChatBox.setText("");
        }
    }

    ImageType mImage;
    /**
     * True while a load-up is pending; set by callers before loadUP and cleared by
     * restoreLoadingStatus or restorePreviousStartEnd.
     */
    boolean mLoadingUp;
    boolean mLoadingDown;
    /**
     * Lets getChatLastMessageId keep only one count request pending; cleared when its result or
     * error arrives.
     */
    boolean mGettingLastMessageId;
    /**
     * The thread's message count as last known here; the window never reaches past index
     * mTotalMessages - 1.
     */
    long mTotalMessages;
    /**
     * Lowest loaded message index, inclusive; mStart == mEnd + 1 means nothing is loaded yet.
     */
    long mStart;
    /**
     * Highest loaded message index, inclusive; moved only by loadDown and rolled back through
     * mOldEnd.
     */
    long mEnd;
    long mTotalMessagesFromServer;
    boolean mHasSavedLastMessagedId;
    /**
     * Set in onDestroy; makes getChatLastMessageId return early, which ends timer-driven polling.
     */
    protected boolean mIsDestroyed;
    long mOldStart;
    long mOldEnd;
    /**
     * Batch size for each load-up request.
     */
    int interval = 20;
    boolean mLoadDownFromScroll;
    /**
     * Makes the next successful load-down scroll to the last row; cleared once it has done so.
     */
    boolean mShouldScrollToBottom;
    /**
     * The message row that carries the "N NEW MESSAGES" header; its undreadcount is what
     * createPublicCommentView shows.
     */
    ChatMessage mUnreadMessage;
    boolean mIsRefreshClicked;
    TextView mTvSendingMessageText;
    SavedLastMessage mLastMessageInfo;
    boolean mIsGuest;
    Handler mRefreshHandler;
    /**
     * Adapter index of mUnreadMessage, or 0 when there is no marker.
     */
    int mPosition;

    /**
     * Request codes passed through ServiceTask and handed back to result and error, which use them
     * to route each reply.
     */
    final int LOAD_UP = 1;
    final int LOAD_DOWN = 2;
    final int GET_LAST_MESSAGE_ID = 3;


    @Override
    public synchronized void error(String error, int requestCode) {
        // For a count request only its flags are cleared, so the next poll can run. Unlike result,
        // this method queues no reload timer.
        if (requestCode == GET_LAST_MESSAGE_ID) {
            AppUtils.showToast(this, error);
            resetRefreshStatus(requestCode);
            mLoadDownFromScroll = false;
            mGettingLastMessageId = false;
        } else {
            // For a message request, the bound that loadUP or loadDown moved is put back so the
            // same range is asked for again next time.
            restorePreviousStartEnd(requestCode);
            restoreLoadingStatus(requestCode);
            AppUtils.showToast(this, error);
            resetRefreshStatus(requestCode);
            resetLoadDownFromScroll(requestCode);
            showSendingMessageView(null);
        }
    }

    @Override
    public synchronized void result(Object resultObj, int requestCode) {
        if (requestCode == GET_LAST_MESSAGE_ID) {
            handleLastMessageIdResult(resultObj, requestCode);
        } else {
            handleGetChatMessagesResult(resultObj, requestCode);
        }
        // Every reply to this listener, whatever its request code, restarts the 15-second timer,
        // so polling goes on only while replies keep arriving.
        enqueueReloadTimer();
    }


    protected synchronized void handleGetChatMessagesResult(Object resultObj, int requestCode) {
        if (resultObj != null) {
            GetChatMessagesResult result = (GetChatMessagesResult) resultObj;
            if (result.getError() != null) {
                AppUtils.showToast(this, result.getError());
                showSendingMessageView(null);
                restorePreviousStartEnd(requestCode);
                restoreLoadingStatus(requestCode);
                resetRefreshStatus(requestCode);
                resetLoadDownFromScroll(requestCode);
            } else {
                if (result.getData() != null) {
                    if (requestCode == LOAD_UP) {
                        Logger.log(TAG, "Loading up result " + result.getData().getComments().size());
                        // Only a batch that ends at the newest message can hold a message just posted.
                        if (mOldStart == mTotalMessages && result.getData().getComments().size() > 0) {
                            checkForPreviousTempChatHolder(result.getData().getComments());
                        }
                        // Older messages go in front. A first load, where the list holds only this
                        // batch, scrolls to the batch's last row. When more rows existed than are
                        // on screen, only the insert is signalled so the view keeps its place.
                        // Otherwise, with few rows, the unread marker is updated and the list
                        // jumps to its end.
                        mMessagesList.addAll(0, result.getData().getComments());
                        if (mMessagesList.size() == result.getData().getComments().size()) {
                            Logger.log(TAG, "first result" + result.getData().getComments().size());
                            mAdapter.notifyItemRangeInserted(0, result.getData().getComments().size());
                            mRecyclerView.scrollToPosition(result.getData().getComments().size() - 1);
                        } else if (mMessagesList.size() - result.getData().getComments().size() > mLayoutManager.getChildCount()) {
                            Logger.log(TAG, "Loading up while we are at bottom" + result.getData().getComments().size());
                            mAdapter.notifyItemRangeInserted(0, result.getData().getComments().size());
                        } else {
                            Logger.log(TAG, "Loading up while there is very few messages" + result.getData().getComments().size());
                            updateUnreadCount(mMessagesList, result.getData().getComments(), false);
                            mAdapter.notifyDataSetChanged();
                            mRecyclerView.scrollToPosition(mMessagesList.size() - 1);
                        }
                    } else if (requestCode == LOAD_DOWN) {
                        Logger.log(TAG, "Loading down result " + result.getData().getComments().size());
                        // Measured before the append, because afterwards the last row is no longer
                        // the visible one.
                        boolean wasAtLastPosition = isAtLastPosition();
                        // Puts the batch's first row in place of the newest "Sending..." row
                        // before the append, so that row is not added a second time.
                        checkForPreviousTempChatHolder(result.getData().getComments());
                        mMessagesList.addAll(result.getData().getComments());
                        Logger.log(TAG, "Refresh status" + mIsRefreshClicked + " mshoudscrolltobottom" + mShouldScrollToBottom);
                        // Runs after the append, because updateUnreadCount works out the marker
                        // index from the enlarged list.
                        updateUnreadCount(mMessagesList, result.getData().getComments(), true);
                        mAdapter.notifyItemRangeInserted((mMessagesList.size() - result.getData().getComments().size()),
                                result.getData().getComments().size());
                        // Scrolls to the end only when it was asked for (after a post) or when the
                        // user was already at the bottom; otherwise the reading position stays.
                        if (mShouldScrollToBottom || (wasAtLastPosition && mMessagesList.size() > 0)) {
                            Logger.log(TAG, "Refresh clicked so scrolling");
                            mRecyclerView.smoothScrollToPosition(mMessagesList.size() - 1);
                            mIsRefreshClicked = false;
                            mShouldScrollToBottom = false;
                        }
                        // Only the first load-down after opening a previously seen chat jumps to
                        // the unread marker at mPosition.
                        if (mHasSavedLastMessagedId) {
                            mHasSavedLastMessagedId = false;
                            Logger.log(TAG, "Has saved last message id");
                            mRecyclerView.smoothScrollToPosition(mPosition);
                        }
                    }
                    if (result.getData().getComments().size() > 0 && (requestCode == LOAD_DOWN || mOldStart == mTotalMessages)) {
                        // When this batch ends at the newest message, its last row is stored as the chat's last message, with
                        // mTotalMessages - 1 as its id and mTotalMessages as the total.
                        // handleIntent reads this saved total on the next open.
                        updateLastMessageInfo(mTotalMessages - 1, mTotalMessages, result.getData().getComments().get(result.getData().getComments().size() - 1));
                        saveLastMessageInfo(mLastMessageInfo);
                    }
                    Logger.log(TAG, "Saved total messages id " + mTotalMessages + " msgs " + mTotalMessages);
                    restoreLoadingStatus(requestCode);
                    resetRefreshStatus(requestCode);
                    resetLoadDownFromScroll(requestCode);
                    showSendingMessageView(null);
                }
            }
        } else {
            // A null reply is handled like an error but without a toast.
            restorePreviousStartEnd(requestCode);
            restoreLoadingStatus(requestCode);
            resetRefreshStatus(requestCode);
            resetLoadDownFromScroll(requestCode);
            showSendingMessageView(null);
        }
    }

    private boolean isAtLastPosition() {
        // True when the last visible row is the last item: first visible 10, 5 visible, 15 items
        // gives true.
        int visibleItemCount = mLayoutManager.getChildCount();
        int totalItemCount = mLayoutManager.getItemCount();
        int firstVisibleItemPosition = mLayoutManager.findFirstVisibleItemPosition();
        return firstVisibleItemPosition + visibleItemCount == totalItemCount;
    }

    protected String createChatId() {
        // Part of the preferences key for this conversation's saved record; handleIntent and
        // saveLastMessageInfo both build the key through this method, so changing the format stops
        // existing records from being read.
        return mObject != null ? mObject.getEuid() + ":type" + mObject.getType() : mUserInfo.getUserid() + "type:" + mUserInfo.getType();
    }

    protected void saveLastMessageInfo(SavedLastMessage mLastMessageInfo) {
        // The parameter hides the field of the same name, and the one caller passes the field
        // itself. Example: an overall public unread count of 12 and a stored unread of 5 for this
        // chat save 7; a stored 5 against an overall 5 saves 0 because the subtraction needs
        // strictly more.
        String unread = AppUtils.getValue("total_unread_public" + AppUtils.getUserId(), this);
        int total_unread_count = 0;
        if (unread != null) {
            total_unread_count = AppUtils.parseInt(unread);
        }
        String saved_lastmessage = AppUtils.getValue("last_message_info" + AppUtils.getUserId() + createChatId(), this);
        Logger.log(TAG, "Saved last message" + saved_lastmessage);
        Logger.log(TAG, "New  save last message total: " + mLastMessageInfo.getTotalmessage());
        if (saved_lastmessage != null) {
            // The unread count stored for this chat is copied into the record so it can be
            // subtracted from the overall count below.
            SavedLastMessage temp = new Gson().fromJson(saved_lastmessage, SavedLastMessage.class);
            mLastMessageInfo.setUnread(temp.getUnread());
        }
        Logger.log(TAG, "Last unread in lastmessage info " + mLastMessageInfo.getUnread());
        if (total_unread_count > mLastMessageInfo.getUnread()) {
            total_unread_count = (int) (total_unread_count - mLastMessageInfo.getUnread());
        } else {
            total_unread_count = 0;
            Logger.log(TAG, "There is some problem total unread is lesser then the last message info unread count " + mLastMessageInfo.getLastmessage());
        }
        // Zeroed before saving, since opening the chat counts as reading it.
        mLastMessageInfo.setUnread(0);
        AppUtils.saveValue("last_message_info" + AppUtils.getUserId() + createChatId(), new Gson().toJson(mLastMessageInfo), this);
        AppUtils.saveValue("total_unread_public" + AppUtils.getUserId(), "" + total_unread_count, this);
        Logger.log(TAG, "Saved last message info last_message_info" + AppUtils.getUserId() + createChatId() + " and update total private unread msgs " + total_unread_count);
    }

    // Replaces the last pending "Sending..." placeholder with the first received message
    private void checkForPreviousTempChatHolder(ArrayList<ChatMessage> data) {
        // Searches from the end, so the newest placeholder is the one replaced.
        for (int i = mMessagesList.size() - 1; i >= 0; i--) {
            if (!mMessagesList.get(i).getTime().equals("Sending...")) {
                continue;
            }
            mMessagesList.remove(i);
            // The row is taken out of data so the caller's addAll does not append it again; it is
            // added at the end of the list, not at index i.
            mMessagesList.add(data.remove(0));
            mAdapter.notifyItemChanged(i);
            Logger.log(TAG, "updated last sending message image");
            break;
        }
    }

    protected void updateUnreadCount(ArrayList<ChatMessage> mMessagesList, ArrayList<ChatMessage> data, boolean loadingDown) {
        // Runs only when the list already held rows before this batch and the batch is not empty.
        // An existing marker just gains the batch size.
        if (mMessagesList.size() > data.size() && data.size() > 0) {
            if (mUnreadMessage != null) {
                mUnreadMessage.setUndreadcount(mUnreadMessage.getUndreadcount() + data.size());
            } else {
                // Load-down example: 30 rows plus 5 new ones give size 35, mPosition 30, marker
                // data[0] and a count of 5.
                if (loadingDown) {
                    mPosition = (mMessagesList.size() - data.size());
                    mUnreadMessage = data.get(0);
                    mUnreadMessage.setUndreadcount(data.size());
                } else {
                    // Load-up example: 3 rows plus 20 older ones give size 23, mPosition 20,
                    // marker at index 20 (the first row that was already there) and a count of 3.
                    mPosition = data.size();
                    mUnreadMessage = mMessagesList.get(data.size());
                    mUnreadMessage.setUndreadcount(mMessagesList.size() - data.size());
                }
            }
            // A marker on the current user's own message shows no header.
            if (mUnreadMessage.getUserinfo().getUserid().equals(AppUtils.getUserId())) {
                mPosition = 0;
                mUnreadMessage.setUndreadcount(0);
            }
        }
    }

    protected void updateLastMessageInfo(long mLastMessageId, long mTotalMessages, ChatMessage chatMessage) {
        // The parameters hide the fields of the same names; the values written are the arguments,
        // and the message's time text is parsed into a long.
        mLastMessageInfo.setLastmessageid(mLastMessageId);
        mLastMessageInfo.setTotalmessage(mTotalMessages);
        mLastMessageInfo.setLastmessage(chatMessage.getMessage());
        mLastMessageInfo.setTime(AppUtils.parseLong(chatMessage.getTime()));
        mLastMessageInfo.setUserinfo(chatMessage.getUserinfo());
        mLastMessageInfo.setImage(chatMessage.getImage());
        Logger.log(TAG, "total messaged updated " + mTotalMessages);
    }

    protected void resetLoadDownFromScroll(int requestCode) {
        if (requestCode == LOAD_DOWN) {
            mLoadDownFromScroll = false;
        }
    }

    protected void resetRefreshStatus(int requestCode) {
        if (requestCode == LOAD_DOWN) {
            mIsRefreshClicked = false;
        }
    }

    protected void restoreLoadingStatus(int requestCode) {
        if (requestCode == LOAD_UP) {
            mLoadingUp = false;
        } else if (requestCode == LOAD_DOWN) {
            mLoadingDown = false;
        }
    }

    protected void handleLastMessageIdResult(Object resultObj, int requestCode) {
        // Both flags are cleared first, whatever the outcome, so the next poll or scroll can send
        // another count request.
        mLoadDownFromScroll = false;
        mGettingLastMessageId = false;
        if (resultObj != null) {
            GetChatLastMessageIdResult result = (GetChatLastMessageIdResult) resultObj;
            if (result.getError() != null) {
                AppUtils.showToast(this, result.getError());
                restoreLoadingStatus(LOAD_DOWN);
                hideRefreshStatus("No new Messages");
                mLoadDownFromScroll = false;
            } else {
                Logger.log(TAG, "Total msgs " + mTotalMessages + " count " + result.getData().getChatcount() + " new last msg id "
                        + result.getData().getLastmessageid());
                // The chat was empty when opened: the window is placed at the server's total and
                // the newest batch is loaded, e.g. 30 gives mEnd 29, mStart 30 and a request for
                // 10..29.
                if (mTotalMessages == 0) {
                    mTotalMessages = result.getData().getTotalcount();
                    mEnd = mTotalMessages - 1;
                    mStart = mEnd + 1;
                    mLoadingUp = true;
                    loadUP();
                } else if (result.getData().getTotalcount() != 0) {
                    // loadDown fetches only what lies past mEnd, e.g. mEnd 44 and a new total of
                    // 48 fetch 45..47; when the count has not grown, loadDown requests nothing.
                    mLoadingDown = true;
                    mTotalMessages = result.getData().getTotalcount();
                    loadDown();
                } else {
                    restoreLoadingStatus(LOAD_DOWN);
                    mLoadDownFromScroll = false;
                }
            }
        } else {
            restoreLoadingStatus(LOAD_DOWN);
            mLoadDownFromScroll = false;
        }
    }

    private void restorePreviousStartEnd(int requestCode) {
        // Any code other than LOAD_UP restores the lower end of the window, mEnd, and releases the
        // load-down flag.
        if (requestCode == LOAD_UP) {
            mStart = mOldStart;
            mLoadingUp = false;
        } else {
            mEnd = mOldEnd;
            mLoadingDown = false;
        }
    }

    public static void sort(ArrayList<ChatMessage> data) {
        // Sorts in place by ChatMessage's natural ordering.
        Collections.sort(data);
    }


    protected synchronized void getChatLastMessageId() {
        // A late reply can still queue a timer through result after destruction; this check makes
        // that poll return without sending a request.
        if (mIsDestroyed) {
            Logger.log(TAG, "getChatLastMessageId destroyed");
            return;
        }
        // A count request is already pending, so this call, from the timer or from scrolling, is
        // dropped.
        if (mGettingLastMessageId) {
            Logger.log(TAG, "getChatLastMessageId loaddown from scroll");
            return;
        }
        mGettingLastMessageId = true;
        HashMap map = AppUtils.getApiRequestMap();
        if(mUserInfo != null) {
            map.put("type", mUserInfo.getType());
            map.put("id", mUserInfo.getUserid());
        } else if (mObject != null) {
            map.put("type", mObject.getType());
            map.put("id", mObject.getEuid());
        }
        ServiceTask task = new ServiceTask("getCommentCount", map, GetChatLastMessageIdResult.class, ServiceTask.ServiceReqeustType.POST, GET_LAST_MESSAGE_ID, this);
        task.execute();
    }



    private void showRefreshStatus(String text) {
        AppUtils.showToast(this, text);
    }

    private void enqueueReloadTimer() {
        // Removing every pending callback first leaves at most one queued poll, even when replies
        // arrive in quick succession.
        mRefreshHandler.removeCallbacksAndMessages(null);
        mRefreshHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                getChatLastMessageId();
            }
        }, 15000);
    }

    private void hideRefreshStatus(String text) {
        AppUtils.showToast(this, text);
    }

    @Override
    protected void onDestroy() {
        // Set before the callbacks are removed, so any poll queued after this point also stops at
        // the check in getChatLastMessageId.
        mIsDestroyed = true;
        if (mRefreshHandler != null) {
            mRefreshHandler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }


    public static View createPublicCommentView(ChatMessage userChat, SuperActivity mActivity) {
        // Inflates and binds one message row on its own, without the adapter; clicks on the image,
        // avatar and name go to mActivity's click listener.
        View itemView = LayoutInflater.from(mActivity).inflate(R.layout.public_messages_item_layout, null);
        LinearLayout mItemView = (LinearLayout) itemView.findViewById(R.id.chat_view);
        FrameLayout mMessageContentLeft = (FrameLayout) itemView.findViewById(R.id.message_content_left);
        TextView mTvNameUser = (TextView) mMessageContentLeft.findViewById(R.id.tv_sender_name);
        TextView mTvMessageUser = (TextView) mMessageContentLeft.findViewById(R.id.tv_message);
        TextView mTvTimeStampUser = (TextView) mMessageContentLeft.findViewById(R.id.tv_message_time);
        SimpleDraweeView mIvMessageImageUser = (SimpleDraweeView) mMessageContentLeft.findViewById(R.id.iv_message_image);
        TextView mTvCaption = (TextView) mMessageContentLeft.findViewById(R.id.tv_caption);
        View mAttachmentHolder = mMessageContentLeft.findViewById(R.id.attachment_holder);
        SimpleDraweeView mIvUserImage = (SimpleDraweeView) itemView.findViewById(R.id.iv_sender_image);
        ImageView mIvOnline = (ImageView) itemView.findViewById(R.id.iv_online);
        TextView mTvUnreadCount = (TextView) itemView.findViewById(R.id.tv_total_unread_count);
        View mUnreadView = itemView.findViewById(R.id.unread_view);
        mIvMessageImageUser.setOnClickListener(mActivity);
        mUnreadView.setVisibility(View.GONE);
        mIvUserImage.setOnClickListener(mActivity);
        mTvNameUser.setOnClickListener(mActivity);
        Point size = AppUtils.getScreenWidthHeight(mActivity);
        mTvMessageUser.setMaxWidth(size.x - AppUtils.convertDpToPixel(mActivity, 100));
        try {
            // Numeric times are shown as relative text; anything that does not parse, such as
            // "Sending...", is shown as it is.
            mTvTimeStampUser.setText(PublicMessagesAdapter.getTimeAgoString(Long.parseLong(userChat.getTime())));
        } catch(Exception e) {
            mTvTimeStampUser.setText(userChat.getTime());
        }

        // The header appears only on the marker row; a count of 1 uses the singular wording.
        if (userChat.getUndreadcount() == 0) {
            mUnreadView.setVisibility(View.GONE);
        } else {
            mUnreadView.setVisibility(View.VISIBLE);
            if (userChat.getUndreadcount() > 1) {
                mTvUnreadCount.setText(userChat.getUndreadcount() + " NEW MESSAGES");
            } else {
                mTvUnreadCount.setText(userChat.getUndreadcount() + " NEW MESSAGE");
            }
        }
        AppUtils.loadUserImage(mIvUserImage, userChat.getUserinfo());
        // For an image message the plain message text is hidden and the message is shown as the
        // image's caption instead, or hidden when it is empty.
        if (userChat.getImage() != null) {
            updateImage(mIvMessageImageUser, userChat.getImage(), mActivity);
            mAttachmentHolder.setVisibility(View.VISIBLE);
            mTvMessageUser.setVisibility(View.GONE);
            if (userChat.getMessage() != null && !userChat.getMessage().isEmpty()) {
                mTvCaption.setVisibility(View.VISIBLE);
                mTvCaption.setText(userChat.getMessage());
            } else {
                mTvCaption.setVisibility(View.GONE);
            }
        } else {
            mTvMessageUser.setVisibility(View.VISIBLE);
            mAttachmentHolder.setVisibility(View.GONE);
        }
        mTvMessageUser.setText(userChat.getMessage());
        if (userChat.getUserinfo().getIsonline() == 0) {
            mIvOnline.setImageResource(R.drawable.offline);
        } else {
            mIvOnline.setImageResource(R.drawable.online);
        }
        // The current user's own rows are labelled "You" and get the divider colour as background.
        if (userChat.getUserinfo().getUserid().equals(AppUtils.getUserId())) {
            mTvNameUser.setText("You");
            mItemView.setBackgroundColor(ContextCompat.getColor(mActivity, R.color.divider_color));
        } else {
            mTvNameUser.setText(userChat.getUserinfo().getLabel());
            mItemView.setBackgroundColor(ContextCompat.getColor(mActivity, R.color.white));
        }
        return itemView;
    }

    public static void updateImage(SimpleDraweeView mIvMessageImage, ImageType image, Activity activity) {
        // The height follows the aspect ratio: a 1080 px screen with 60 dp = 180 px gives a width
        // of 900, and an ar of 1.5 gives a height of 600. Nothing changes unless a small image URL
        // is present; the medium image is loaded when it exists.
        Point size = AppUtils.getScreenWidthHeight(activity);
        if(image.getSmallimage() != null) {
            int w = size.x - AppUtils.convertDpToPixel(activity, 60);
            float h = (float) w / image.getAr();
            mIvMessageImage.getLayoutParams().height = (int) h;
            Logger.log(TAG, "Width: " + w + " Height " + h);
            mIvMessageImage.requestLayout();
            AppUtils.loadImage(mIvMessageImage, image.getMediumimage() != null ? image.getMediumimage() : image.getSmallimage());
        }
    }

}
