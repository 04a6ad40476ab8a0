/*
 * Manages a grid of event image slots, uploads each newly picked photo and returns the final list.
 * getExtras rebuilds the image list and cover index from the intent, and setUpVariables sizes the
 * status array and binds it to the grid adapter. updateGrid recomputes every slot's status from
 * the list after each change. A click on an empty slot opens the picker, onActivityResult passes
 * the chosen or captured file's path to uploadImage, and the upload listener either swaps in the
 * server's image or drops the placeholder. Done returns the list only when no slot is still
 * uploading.
 */
package com.cybevio.android.activity;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.GridView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.cybevio.android.R;
import com.cybevio.android.adapter.CustomGridAdapter;
import com.cybevio.android.application.CybevioApplication;
import com.cybevio.android.datatypes.ImageType;
import com.cybevio.android.datatypes.ImageUploadResult;
import com.cybevio.android.service.SendFileTask;
import com.cybevio.android.utils.AppUtils;
import com.cybevio.android.utils.Logger;

import java.util.ArrayList;

/**
 * Event images: each empty slot picks a photo from the gallery or camera and uploads it to the
 * object upload URL; uploaded images can be removed or made the cover. Returns the images as JSON
 * under "imagejson" and the cover index under "cover_image".
 */
public class NewImageUploadActivity extends SuperActivity {

    private static final String TAG = NewImageUploadActivity.class.getSimpleName();
    /**
     * Request code used both when launching the chooser and when checking the result in
     * onActivityResult.
     */
    private static final int FILECHOOSER_RESULTCODE = 1;

    /**
     * Order matches the grid: list index i is slot i, and removing an entry shifts every later
     * image down one slot.
     */
    ArrayList<ImageType> mImageList;
    /**
     * One entry per grid slot: 0 empty, 1 uploading, 2 uploaded.
     */
    int[] mStatus;
    /**
     * Index into mImageList; removals either keep it on the same image or reset it to 0.
     */
    int mCoverImagePosition;
    CustomGridAdapter mAdapter;
    GridView mGridView;
    /**
     * Camera output location from the last chooser launch, used when the result carries no data
     * URI.
     */
    Uri mCaptureIntentUri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.init(R.layout.activity_new_image_upload);
    }

    @Override
    void getExtras() {
        mImageList = new Gson().fromJson(getIntent().getStringExtra("image_array"),
                new TypeToken<ArrayList<ImageType>>() {
                }.getType());
        if (mImageList == null) {
            mImageList = new ArrayList<>();
        }
        // Defaults to the first image when the caller passes no cover.
        mCoverImagePosition = getIntent().getIntExtra("cover_image", 0);
    }

    @Override
    void initializeComponents() {
        mGridView = (GridView) findViewById(R.id.image_upload_grid);
    }

    @Override
    void setUpComponents() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.image_upload_toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.tv_image_upload_done).setOnClickListener(this);
    }

    /**
     * The grid has four slots, or one per image when more were passed in; images are only added
     * through an empty slot, so the list never outgrows the status array.
     */
    @Override
    void setUpVariables() {
        mStatus = new int[Math.max(4, mImageList.size())];
        mAdapter = new CustomGridAdapter(this, mImageList, mStatus, this);
        mAdapter.setData(mCoverImagePosition);
        mGridView.setAdapter(mAdapter);
        updateGrid();
    }

    private void updateGrid() {
        // Status is derived from the list each time: an image with a small image from the server
        // is uploaded (2), one without is still uploading (1), and slots past the list's end are
        // empty (0). Example: a list of 2 whose second image is still uploading gives [2, 1, 0,
        // 0].
        for (int i = 0; i < mStatus.length; i++) {
            if (i >= mImageList.size()) {
                mStatus[i] = 0;
            } else {
                mStatus[i] = mImageList.get(i).getSmallimage() != null ? 2 : 1;
            }
        }
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_image_upload_done:
                handleDoneAction();
                break;
            case R.id.addPhoto:
            case R.id.grid_item_image:
                // The view's tag holds its slot index; clicks on filled or uploading slots do
                // nothing.
                if (mStatus[(Integer) v.getTag()] == 0) {
                    launchImagePickAction();
                }
                break;
            case R.id.setCoverText:
                // Only the cover index changes here; the image list itself is left as it is.
                mCoverImagePosition = (Integer) v.getTag();
                mAdapter.setData(mCoverImagePosition);
                updateGrid();
                break;
            case R.id.remove_image:
                handleRemoveAction((Integer) v.getTag());
                break;
        }
    }

    private void handleRemoveAction(int position) {
        mImageList.remove(position);
        // Example: with the cover at 3, removing 1 moves the cover to 2, removing 3 resets it to
        // 0, and removing 4 leaves it at 3.
        if (mCoverImagePosition == position) {
            mCoverImagePosition = 0;
        } else if (mCoverImagePosition > position) {
            mCoverImagePosition--;
        }
        mAdapter.setData(mCoverImagePosition);
        updateGrid();
    }

    private void launchImagePickAction() {
        // Without upload links nothing could be uploaded, so they are requested again first.
        if (CybevioApplication.mUploadUrls == null) {
            AppUtils.getUploadLinks();
            AppUtils.showToast(this, "Please try again in a moment");
        } else if (PermissionActivity.hasPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            Intent intent = new Intent(Intent.ACTION_PICK);
            intent.setType("image/*");
            Intent chooserIntent = Intent.createChooser(intent, "Event Image");
            Intent captureIntent = AppUtils.getCameraCaptureIntent(getApplicationContext().getPackageManager());
            // The camera writes to this URI and returns no data URI.
            mCaptureIntentUri = captureIntent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
            // The camera intent is offered next to the gallery pickers in the same chooser.
            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Parcelable[]{captureIntent});
            startActivityForResult(chooserIntent, FILECHOOSER_RESULTCODE);
        } else {
            Intent intent = new Intent(this, PermissionActivity.class);
            intent.putExtra("permission_msg", getResources().getString(R.string.external_storage_permission));
            intent.putExtra("permission_string", AppUtils.convertToJson(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}));
            startActivity(intent);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A gallery pick returns its URI in data; otherwise the camera output URI saved at launch
        // is used. Both branches need RESULT_OK, so a cancelled pick uploads nothing.
        if (requestCode == FILECHOOSER_RESULTCODE && resultCode == RESULT_OK && data != null && data.getData() != null) {
            uploadImage(AppUtils.getPath(this, data.getData()));
        } else if (requestCode == FILECHOOSER_RESULTCODE && resultCode == RESULT_OK && mCaptureIntentUri != null) {
            uploadImage(AppUtils.getPath(this, mCaptureIntentUri));
        }
    }

    /**
     * The picked file takes the next slot while it uploads. On success the server's image
     * replaces it; on failure the slot is emptied again.
     */
    private void uploadImage(final String path) {
        final ImageType image = new ImageType();
        image.setPath(path);
        // The placeholder has a path but no small image, so updateGrid marks its slot as uploading
        // (1) and Done stays blocked until it resolves.
        mImageList.add(image);
        updateGrid();

        // Uses the object upload URL that launchImagePickAction checked for before opening the
        // picker.
        SendFileTask task = new SendFileTask(path, "image/jpg", CybevioApplication.mUploadUrls.getObject(),
                AppUtils.getApiRequestMap());
        task.setProgressUpdateListener(new SendFileTask.ProgressUpdateListener() {
            @Override
            public void progress(int i) {

            }

            @Override
            public void finish(Object data) {
                ImageUploadResult result = null;
                try {
                    result = new Gson().fromJson(data.toString(), ImageUploadResult.class);
                } catch (Exception e) {
                    Logger.log(TAG, e.getMessage());
                }
                // The index is looked up only when the upload finishes, because removals in the
                // meantime can shift the placeholder; -1 means it was removed and the server's
                // image is dropped.
                int index = mImageList.indexOf(image);
                // Success needs a parsed reply that has data with a small image; anything else
                // takes the failure branch.
                if (result != null && result.getData() != null && result.getData().getSmallimage() != null) {
                    // The server's image keeps the local path and is marked selected before it
                    // replaces the placeholder.
                    result.getData().setPath(path);
                    result.getData().setSelected(true);
                    result.getData().setMap(AppUtils.getDataField((String) data));
                    if (index >= 0) {
                        mImageList.set(index, result.getData());
                    }
                } else {
                    // Shows the server's error when the reply parsed and carried one, otherwise a
                    // generic message.
                    AppUtils.showToast(getApplicationContext(), result != null && result.getError() != null ? result.getError() : "Image upload failed");
                    // Removes the placeholder by object rather than index, so shifts in other
                    // slots do not matter.
                    mImageList.remove(image);
                }
                updateGrid();
            }

            @Override
            public void error(String error) {
                AppUtils.showToast(getApplicationContext(), error);
                mImageList.remove(image);
                updateGrid();
            }
        });
        task.execute();
    }

    private void handleDoneAction() {
        // Any slot still at 1 blocks Done, so the result never contains a placeholder.
        for (int status : mStatus) {
            if (status == 1) {
                AppUtils.showToast(this, "Please wait until the images are uploaded");
                return;
            }
        }
        Intent intent = new Intent();
        intent.putExtra("imagejson", new Gson().toJson(mImageList));
        intent.putExtra("cover_image", mCoverImagePosition);
        setResult(RESULT_OK, intent);
        finish();
    }
}
