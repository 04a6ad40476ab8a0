/*
 * Lets the user edit a list of ArtistType entries handed in through the intent and returns the
 * list, with one new artist appended, as the activity result. The list in mArtists is the shared
 * state: it is filled from the intent extra and re-rendered into the artists container after every
 * change. Each rendered row and its delete icon carry their ArtistType as a view tag, so click
 * handling can find the entry without an index. Tapping a row moves its values back into the form
 * and drops it from the list, and tapping delete only drops it. Adding checks that name and info
 * are non-empty, appends a new artist and finishes with RESULT_OK.
 */
package com.cybevio.android.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cybevio.android.R;
import com.cybevio.android.datatypes.ArtistType;
import com.cybevio.android.utils.AppUtils;

import java.util.ArrayList;

public class AddArtistActivity extends SuperActivity {
    /**
     * Extra key used both for the list coming in and for the list sent back in the result intent.
     */
    public static final String ARTIST_INFO = "artist_info";
    public static final String TAG = AddArtistActivity.class.getSimpleName();
    ArrayList<ArtistType> mArtists;

    /**
     * The list goes in as a Serializable extra, which works because ArrayList implements
     * Serializable.
     */
    public static Intent createIntent(Context context, ArrayList<ArtistType> artists) {
        Intent intent = new Intent(context, AddArtistActivity.class);
        intent.putExtra(ARTIST_INFO, artists);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.init(R.layout.activity_add_artist);
    }

    @Override
    void initializeComponents() {

    }

    @Override
    void setUpComponents() {
        findViewById(R.id.iv_back_icon).setOnClickListener(this);
        findViewById(R.id.tv_add_artist).setOnClickListener(this);
    }

    @Override
    void setUpVariables() {
        updateArtists(mArtists);
    }

    @Override
    void getExtras() {
        // Unchecked cast: the extra is expected to be the ArrayList that createIntent put under
        // ARTIST_INFO.
        mArtists = (ArrayList<ArtistType>) getIntent().getSerializableExtra(ARTIST_INFO);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back_icon:
                handleBackAction();
                break;
            case R.id.tv_add_artist:
                handleAddArtistAction();
                break;
            // Row and delete-icon clicks come from the views built in addArtist, which register
            // this activity as their listener.
            case R.id.artist_item:
                fillArtistInfo(v);
                break;
            case R.id.iv_delete_artist:
                handleDeleteArtistAction(v);
                break;
        }
    }

    /**
     * Loads a tapped row back into the form and removes it from the list, so saving adds the
     * edited version as a new entry instead of leaving the old one beside it.
     */
    private void fillArtistInfo(View v) {
        ArtistType artist = (ArtistType) v.getTag();
        EditText name = (EditText) findViewById(R.id.et_artist_name);
        EditText info = (EditText) findViewById(R.id.et_artist_info);
        EditText url = (EditText) findViewById(R.id.et_artist_detail_url);
        EditText imageurl = (EditText) findViewById(R.id.et_artist_image_url);

        name.setText(artist.getLabel());
        info.setText(artist.getMoreinfo());
        url.setText(artist.getDetailurl());
        imageurl.setText(artist.getImageurl());

        // The tagged object is the one held in mArtists, so remove finds it by equals.
        mArtists.remove(artist);
        updateArtists(mArtists);
    }

    private void handleDeleteArtistAction(View v) {
        ArtistType artist = (ArtistType) v.getTag();
        mArtists.remove(artist);
        updateArtists(mArtists);
    }

    /**
     * Nothing happens unless validation passes. The detail and image URLs are not checked and may
     * be empty strings.
     */
    private void handleAddArtistAction() {
        boolean isValidUserInput = isValidUserInput();
        if (isValidUserInput) {
            EditText name = (EditText) findViewById(R.id.et_artist_name);
            EditText info = (EditText) findViewById(R.id.et_artist_info);
            EditText url = (EditText) findViewById(R.id.et_artist_detail_url);
            EditText imageurl = (EditText) findViewById(R.id.et_artist_image_url);
            ArtistType mArtist = new ArtistType();
            mArtist.setName(name.getText().toString());
            mArtist.setDescription(info.getText().toString());
            mArtist.setDetailurl(url.getText().toString());
            mArtist.setImageurl(imageurl.getText().toString());
            mArtists.add(mArtist);

            // The whole list goes back, earlier entries included, so the caller receives the
            // complete updated list and not just the new artist.
            Intent intent = new Intent();
            intent.putExtra(ARTIST_INFO, mArtists);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    /**
     * Fields are checked in order and only the first failure is reported. For example, with both
     * name and info empty, only "Please write artist name" is shown.
     */
    private boolean isValidUserInput() {
        boolean isValid = false;
        EditText name = (EditText) findViewById(R.id.et_artist_name);
        EditText info = (EditText) findViewById(R.id.et_artist_info);

        if (name.getText().length() == 0) {
            AppUtils.showErrorMessage("Please write artist name");
        } else if (info.getText().length() == 0) {
            AppUtils.showErrorMessage("Please write artist info.");
        } else {
            isValid = true;
        }
        return isValid;
    }

    private void handleBackAction() {
        onBackPressed();
    }

    /**
     * Clears and rebuilds the container from the list, so removals and restored entries show at
     * once.
     */
    private void updateArtists(ArrayList<ArtistType> artist) {
        LinearLayout layout = (LinearLayout) findViewById(R.id.artists_container);
        layout.removeAllViews();
        for (int i = 0; i < artist.size(); i++) {
            addArtist(artist.get(i), layout);
        }
    }

    private void addArtist(ArtistType artistType, LinearLayout container) {
        View view = createArtistView(this, artistType);
        view.findViewById(R.id.iv_delete_artist).setOnClickListener(this);
        view.setOnClickListener(this);
        container.addView(view);
    }

    /**
     * Public and static so other screens can render the same artist row. Both the root view and
     * the delete icon are tagged with the artist, so a click on either one finds the same entry in
     * onClick.
     */
    public static View createArtistView(Context context, ArtistType artistType) {
        View view = LayoutInflater.from(context).inflate(R.layout.event_artist, null);
        TextView name = (TextView) view.findViewById(R.id.tv_artist_name);
        TextView info = (TextView) view.findViewById(R.id.tv_artist_info);
        TextView detail_url = (TextView) view.findViewById(R.id.tv_artist_detail_url);
        TextView image_url = (TextView) view.findViewById(R.id.tv_artist_image_url);

        detail_url.setText(artistType.getDetailurl());
        image_url.setText(artistType.getImageurl());

        name.setText(artistType.getLabel());
        info.setText(artistType.getMoreinfo());
        view.findViewById(R.id.iv_delete_artist).setTag(artistType);
        view.setTag(artistType);
        return view;
    }
}
