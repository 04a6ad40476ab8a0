/*
 * Shows five pages in a ViewPager tied to a TabLayout: four BaseFragment feeds, each built from a
 * key and a page colour, followed by one SocialFragment. The pager adapter writes each fragment it
 * gets back into mBaseFragments or mSocialFragment, so those fields point at the live pages even
 * when the fragment manager restores them. onResume reloads every page when the shared
 * CybevioApplication.SHOULD_INVALIDATE flag is set, and onPaymentCompleted reloads only the social
 * page. Progress is shown with an overlay in the layout instead of a dialog, and the static
 * mIsAlive flag follows this screen's lifetime.
 */
package com.cybevio.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.cybevio.android.R;
import com.cybevio.android.application.CybevioApplication;
import com.cybevio.android.fragment.BaseFragment;
import com.cybevio.android.fragment.SocialFragment;
import com.cybevio.android.utils.AppUtils;

/**
 * The home screen: Events, Places, Topics and Artists feeds and the Social feed in a tabbed pager,
 * with an options menu leading to the user's own screens. Feeds report their scrolling through
 * handleScroll, which hides the toolbar and tabs while scrolling down.
 */
public class CybevioHomeScreen extends PaymentCompatActivity {

    /**
     * True while an instance exists, so screens opened from a notification know whether back
     * has a home screen to return to.
     */
    public static boolean mIsAlive;

    /**
     * handleScroll only acts when dy is more than 10 either way, so small jitters leave the header
     * alone. For example, dy 8 does nothing, dy 12 hides it and dy -12 shows it again.
     */
    private static final int SCROLL_THRESHOLD = 10;

    /**
     * Its length sets the page count (5) and the offscreen limit (4). Positions 0 to 3 are the
     * feeds in mBaseFragments and position 4 is the social page, so this order must match the
     * array built in setUpVariables.
     */
    private static final String[] TITLES = {"Events", "Places", "Topics", "Artists", "Social"};

    Toolbar mToolbar;
    View mHeader;
    View mProgressLayout;
    TabLayout mTabLayout;
    ViewPager mViewPager;
    /**
     * Replaced slot by slot in instantiateItem, so an entry may be a restored fragment rather than
     * the one created in setUpVariables.
     */
    BaseFragment[] mBaseFragments;
    /**
     * Reassigned in instantiateItem in the same way as the feeds.
     */
    SocialFragment mSocialFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before init and cleared in onDestroy before super runs, so the flag is false once
        // teardown of this instance begins.
        mIsAlive = true;
        // The inherited category field is assigned before init builds the screen.
        GA_TAG_CATEGORY = "Home";
        super.init(R.layout.activity_cybevio_home_screen);
    }

    @Override
    protected void onDestroy() {
        mIsAlive = false;
        super.onDestroy();
    }

    /**
     * Pages are reloaded here after an event was created, topics saved or the location changed.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // The flag is a process-wide static that other screens set. It is cleared only after every
        // page, the social page included, has been invalidated.
        if (CybevioApplication.SHOULD_INVALIDATE) {
            for (BaseFragment fragment : mBaseFragments) {
                fragment.invalidate();
            }
            mSocialFragment.invalidate();
            CybevioApplication.SHOULD_INVALIDATE = false;
        }
    }

    @Override
    void getExtras() {

    }

    @Override
    void initializeComponents() {
        mToolbar = (Toolbar) findViewById(R.id.home_toolbar);
        mHeader = findViewById(R.id.home_header);
        mProgressLayout = findViewById(R.id.home_progress);
        mTabLayout = (TabLayout) findViewById(R.id.home_tabs);
        mViewPager = (ViewPager) findViewById(R.id.home_pager);
    }

    @Override
    void setUpComponents() {
        setSupportActionBar(mToolbar);
    }

    @Override
    void setUpVariables() {
        // Four feeds, each given a key and a page colour. Their order fixes the tab each one
        // appears under through TITLES.
        mBaseFragments = new BaseFragment[]{
                BaseFragment.getNewInstance("euid", ContextCompat.getColor(this, R.color.event_page_color)),
                BaseFragment.getNewInstance("nvid", ContextCompat.getColor(this, R.color.places_page_color)),
                BaseFragment.getNewInstance("tpid", ContextCompat.getColor(this, R.color.channel_page_color)),
                BaseFragment.getNewInstance("lmid", ContextCompat.getColor(this, R.color.artist_page_color))};
        mSocialFragment = SocialFragment.getNewInstance();

        mViewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // Positions below 4 return a feed and position 4 returns the social fragment.
                // getCount limits positions to 0 to 4.
                return position < mBaseFragments.length ? mBaseFragments[position] : mSocialFragment;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // After recreation the manager hands back the restored page, so keep that one.
                Object fragment = super.instantiateItem(container, position);
                // The casts rely on the manager restoring the same fragment type at each position
                // as getItem created.
                if (position < mBaseFragments.length) {
                    mBaseFragments[position] = (BaseFragment) fragment;
                } else {
                    mSocialFragment = (SocialFragment) fragment;
                }
                return fragment;
            }

            @Override
            public int getCount() {
                return TITLES.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return TITLES[position];
            }
        });
        // Every page stays alive, so each can be invalidated from onResume.
        mViewPager.setOffscreenPageLimit(TITLES.length - 1);
        // Tab labels come from getPageTitle, so tabs and pages share the TITLES order.
        mTabLayout.setupWithViewPager(mViewPager);
    }

    /**
     * Called by the feeds with the scrolled distance: scrolling down hides the toolbar and tabs,
     * scrolling up shows them again.
     */
    public void handleScroll(int dy) {
        // Checking the current visibility means a run of scroll events in one direction changes
        // the header only once.
        if (dy > SCROLL_THRESHOLD && mHeader.getVisibility() == View.VISIBLE) {
            mHeader.setVisibility(View.GONE);
        } else if (dy < -SCROLL_THRESHOLD && mHeader.getVisibility() != View.VISIBLE) {
            mHeader.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.home_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Guests may change location and topics or log out; everything else asks them to sign in.
        if (AppUtils.isGuestUser() && id != R.id.menu_change_location && id != R.id.menu_topics
                && id != R.id.menu_logout) {
            AppUtils.promptSignIn(this);
            return true;
        }
        // Only reached by signed-in users, or by guests choosing location, topics or logout.
        switch (id) {
            case R.id.menu_profile:
                startActivity(CybevioUserDetailActivity.createIntent(this, AppUtils.getUserInfo()));
                return true;
            case R.id.menu_bookings:
                startActivity(BookingListActivity.createIntent(this));
                return true;
            case R.id.menu_wallet:
                startActivity(new Intent(this, WalletActivity.class));
                return true;
            case R.id.menu_my_activity:
                startActivity(new Intent(this, MyActivity.class));
                return true;
            case R.id.menu_shared_events:
                startActivity(new Intent(this, ShareEventActivity.class));
                return true;
            case R.id.menu_referrals:
                startActivity(new Intent(this, ReferredPeopleActivity.class));
                return true;
            case R.id.menu_apply_referral_code:
                startActivity(new Intent(this, ApplyReferralCodeActivity.class));
                return true;
            case R.id.menu_create_event:
                startActivity(new Intent(this, NewCreateEventActivity.class));
                return true;
            case R.id.menu_change_location:
                Intent intent = new Intent(this, LocationActivity.class);
                intent.putExtra("setup", false);
                startActivity(intent);
                return true;
            case R.id.menu_topics:
                startActivity(new Intent(this, SelectTopicActivity.class));
                return true;
            case R.id.menu_logout:
                // Guest and signed-in sessions are logged out through separate application calls.
                if (AppUtils.isGuestUser()) {
                    CybevioApplication.logoutGuestUser(this);
                } else {
                    CybevioApplication.logoutUser(this);
                }
                return true;
        }
        // Menu ids not handled above go to the default handling.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * After a payment only the social page is reloaded; the four feeds keep their data.
     */
    @Override
    public void onPaymentCompleted() {
        mSocialFragment.invalidate();
    }

    /**
     * The message is ignored, and the in-layout progress overlay is shown instead of a dialog.
     */
    @Override
    public void showProgressDialog(String message) {
        mProgressLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideProgressDialog() {
        mProgressLayout.setVisibility(View.GONE);
    }
}
