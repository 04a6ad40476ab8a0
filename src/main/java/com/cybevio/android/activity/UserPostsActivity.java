/*
 * Displays a screen built from the activity_user_posts layout through SuperActivity's init. All
 * the hooks it overrides and its click handler are empty, so it binds no views, reads no extras
 * and reacts to no clicks.
 */
package com.cybevio.android.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.cybevio.android.R;
import com.cybevio.android.datatypes.ObjectType;

import java.util.ArrayList;

public class UserPostsActivity extends SuperActivity {

    ListView mLvEvents;
    ArrayList<ObjectType> mObjectList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.init(R.layout.activity_user_posts);
    }

    @Override
    void initializeComponents() {

    }

    @Override
    void setUpComponents() {

    }

    @Override
    void setUpVariables() {

    }

    @Override
    void getExtras() {

    }

    @Override
    public void onClick(View v) {

    }
}
