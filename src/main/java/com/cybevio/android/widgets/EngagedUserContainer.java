/*
 * Shows up to ten engaged participants as a row of inflated child views, each with the user's
 * picture and a badge for the action they took. updateList reuses existing children first and
 * inflates new ones only when the list is longer. Leftover children are hidden rather than
 * removed, so their views stay in place for later calls. updateActionImage is static, so it also
 * works on an ImageView outside this container.
 */
package com.cybevio.android.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.facebook.drawee.view.SimpleDraweeView;
import com.cybevio.android.R;
import com.cybevio.android.datatypes.EngagedParticipant;
import com.cybevio.android.utils.AppUtils;
import com.cybevio.android.utils.Logger;

import java.util.ArrayList;

public class EngagedUserContainer extends LinearLayout {
    private static final String TAG = EngagedUserContainer.class.getSimpleName();

    public EngagedUserContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void updateList(ArrayList<EngagedParticipant> list) {
        // A null or empty list hides the whole container and leaves the children untouched.
        if (list == null || list.size() == 0) {
            Logger.log(TAG, "List size is zero so visibility gone");
            setVisibility(GONE);
            return;
        } else {
            Logger.log(TAG, "List size is non zero so visibility visible");
            setVisibility(VISIBLE);
        }

        // Captured before any views are added, so the last loop only visits children that existed
        // on entry.
        int childcount = getChildCount();
        int i;
        // Reuses existing children and makes them visible again, since an earlier call may have
        // hidden them. Example: 4 children and a list of 12 update children 0 to 3 here, inflate 6
        // more below (indices 4 to 9), and drop entries past the tenth.
        for (i = 0; i < childcount && i < list.size() && i < 10; i++) {
            View view = getChildAt(i);
            updateView(view,list.get(i));
            view.setVisibility(VISIBLE);
        }

        for (; i < list.size() && i < 10; i++) {
            // Inflated with this as parent only to get layout params, not attached, so addView
            // attaches it exactly once.
            View view = LayoutInflater.from(getContext()).inflate(R.layout.engaged_user_layout, this, false);
            updateView(view, list.get(i));
            addView(view);
        }

        // Example: 6 children and a list of 2 leave i at 2, so children 2 to 5 are hidden.
        for (; i < childcount; i++) {
            getChildAt(i).setVisibility(GONE);
        }
    }

    private void updateView(View view, EngagedParticipant engagedParticipant) {
        SimpleDraweeView image = (SimpleDraweeView) view.findViewById(R.id.iv_user_image);
        ImageView action_image = (ImageView) view.findViewById(R.id.iv_action_image);
        AppUtils.loadUserImage(image, engagedParticipant.getUserInfo());
        updateActionImage(action_image, engagedParticipant);
    }

    public static void updateActionImage(ImageView action_image, EngagedParticipant engagedParticipant) {
        // Maps the action key to a badge drawable. The three RSVP keys share one badge, and a key
        // matching none of these leaves the current image unchanged.
        if (engagedParticipant.getActionkey().equals("rsvpgoing")) {
            action_image.setImageResource(R.drawable.userbadge_rsvp);
        } else
        if (engagedParticipant.getActionkey().equals("rsvpinterested")) {
            action_image.setImageResource(R.drawable.userbadge_rsvp);
        } else
        if (engagedParticipant.getActionkey().equals("rsvpmaybe")) {
            action_image.setImageResource(R.drawable.userbadge_rsvp);
        } else
        if (engagedParticipant.getActionkey().equals("followevent")) {
            action_image.setImageResource(R.drawable.userbadge_love);
        } else
        if (engagedParticipant.getActionkey().equals("follow")) {
            action_image.setImageResource(R.drawable.userbadge_following);
        } else
        if (engagedParticipant.getActionkey().equals("review")) {
            action_image.setImageResource(R.drawable.userbadge_review);
        } else
        if (engagedParticipant.getActionkey().equals("comment")) {
            action_image.setImageResource(R.drawable.userbadge_comment);
        } else
        if (engagedParticipant.getActionkey().equals("ticket")) {
            action_image.setImageResource(R.drawable.userbadge_ticket);
        } else
        if (engagedParticipant.getActionkey().equals("share")) {
            action_image.setImageResource(R.drawable.userbadge_share);
        }
    }
}
