/*
 * Drives a grid of image-upload slots, where each slot's look comes from a status code in a shared
 * int array. Empty slots show an add-photo prompt, uploading slots show a progress overlay and
 * loading text, and uploaded slots show the image with remove and set-cover controls. The status
 * array and image list are held by reference, so the owning activity updates them and refreshes
 * the grid, and setData marks which slot is the cover. A single click listener from the activity
 * serves every control, and each control is tagged with its slot position so the listener can tell
 * which slot was tapped.
 */
package com.cybevio.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.cybevio.android.R;
import com.cybevio.android.activity.NewImageUploadActivity;
import com.cybevio.android.datatypes.ImageType;
import com.cybevio.android.utils.AppUtils;
import com.cybevio.android.utils.Logger;

import java.util.ArrayList;

public class CustomGridAdapter extends BaseAdapter {

    private static final String TAG = CustomGridAdapter.class.getSimpleName();
    Context context;
    ArrayList<ImageType> imageId;
    /**
     * Static, so all instances share the inflater from the most recently constructed adapter.
     */
    private static LayoutInflater inflater = null;
    int[] imageStatus;
    View.OnClickListener mListner;
    /**
     * Defaults to 0, so slot 0 counts as the cover until setData sets another position.
     */
    int coverImagePos;

    public CustomGridAdapter(NewImageUploadActivity newImageUploadActivity, ArrayList<ImageType> prgmImages,int mStatus[], View.OnClickListener listener) {
        context = newImageUploadActivity;
        imageId = prgmImages;
        imageStatus = mStatus;
        mListner = listener;
        inflater = (LayoutInflater) context.
                getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void setData(int pos){
        coverImagePos = pos;
    }

    /**
     * For example, 2 images give 4 slots and 6 images give 6.
     */
    @Override
    public int getCount() {
        // always show at least four grid slots
        return imageId.size()>=4? imageId.size():4;
    }


    @Override
    public ImageType getItem(int position) {
        return imageId.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        // A new row inflates its layout and wires every control once. A recycled row reuses the
        // Holder stored in its tag, so listeners are not added a second time.
        if (convertView == null) {
            holder = new Holder();
            convertView = inflater.inflate(R.layout.upload_image_grid_item, null);
            holder.img = (ImageView) convertView.findViewById(R.id.grid_item_image);
            holder.img.setOnClickListener(mListner);

            holder.setCover = (TextView) convertView.findViewById(R.id.setCoverText);
            holder.setCover.setOnClickListener(mListner);

            holder.removeImage = convertView.findViewById(R.id.remove_image);
            holder.removeImage.setOnClickListener(mListner);

            holder.isCover = convertView.findViewById(R.id.isCover);

            holder.addPhoto = (TextView) convertView.findViewById(R.id.addPhoto);
            holder.addPhoto.setOnClickListener(mListner);

            holder.loading = (TextView) convertView.findViewById(R.id.loading);

            holder.placeHolder = convertView.findViewById(R.id.place_holder);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }


        // Clearing the image first keeps a recycled row from showing the previous slot's picture.
        holder.img.setImageURI(null);

        // 0 = empty slot, 1 = uploading, 2 = uploaded
        if(imageStatus[position] == 0){
            // In an empty slot only the add-photo prompt is visible, with the placeholder drawable
            // behind it.
            holder.img.setImageURI(null);
            holder.addPhoto.setVisibility(View.VISIBLE);
            holder.removeImage.setVisibility(View.GONE);
            holder.setCover.setVisibility(View.GONE);
            holder.isCover.setVisibility(View.GONE);
            holder.loading.setVisibility(View.GONE);
            ((SimpleDraweeView)holder.img).getHierarchy().setPlaceholderImage(R.drawable.createevent_placeholder_pic);
            hideProgressLayout(holder.placeHolder);
        } else if(imageStatus[position] == 1){
            // In an uploading slot the image stays cleared and the progress view is shown. The
            // placeholder drawable is not set in this branch.
            showProgressLayout(holder.placeHolder);
            holder.addPhoto.setVisibility(View.GONE);
            holder.removeImage.setVisibility(View.GONE);
            holder.setCover.setVisibility(View.GONE);
            holder.isCover.setVisibility(View.GONE);
            holder.loading.setVisibility(View.VISIBLE);
        } else if(imageStatus[position] == 2){
            Logger.log(TAG," position " + position);
            holder.img.setImageURI(null);
            // Loads the small image of the ImageType at the same index, so the image list and the
            // status array must stay aligned by position.
            AppUtils.loadImage((SimpleDraweeView) holder.img, getItem(position).getSmallimage());
            hideProgressLayout(holder.placeHolder);
            holder.loading.setVisibility(View.GONE);
            holder.addPhoto.setVisibility(View.GONE);
            holder.removeImage.setVisibility(View.VISIBLE);

            // Exactly one uploaded slot shows the cover marker, and every other uploaded slot
            // offers the set-cover action instead.
            if(position == coverImagePos){
                holder.isCover.setVisibility(View.VISIBLE);
                holder.setCover.setVisibility(View.GONE);
            } else {
                holder.setCover.setVisibility(View.VISIBLE);
                holder.isCover.setVisibility(View.GONE);
            }
        }

        // Tags are refreshed on every bind because recycled views move between positions, and the
        // shared listener reads them to find the slot.
        holder.img.setTag(position);
        holder.setCover.setTag(position);
        holder.removeImage.setTag(position);
        holder.addPhoto.setTag(position);

        return convertView;
    }


    public class Holder {
        ImageView img;
        TextView setCover;
        TextView addPhoto;
        TextView loading;
        View removeImage;
        View isCover;
        View placeHolder;
    }

    /**
     * The progress view is looked up inside the placeholder on every call rather than being cached
     * in Holder.
     */
    private void showProgressLayout(View parent) {
        parent.findViewById(R.id.image_progress).setVisibility(View.VISIBLE);
    }

    private void hideProgressLayout(View parent) {
        parent.findViewById(R.id.image_progress).setVisibility(View.GONE);
    }
}
