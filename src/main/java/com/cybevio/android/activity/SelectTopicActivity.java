/*
 * An Android screen where the user picks topics of interest from server-supplied categories,
 * filters them by keyword and submits at least 10 selections. On creation it either reuses the
 * static cached category result or fetches it, first obtaining and storing a device id and token
 * if none are saved. handleCategoryResult fills the checkedItems map that both pickers share, and
 * picker taps keep selectedCount current for progress toasts. The next button turns checkedItems
 * into one encoded request parameter and posts it, and a scroll listener fades and slides the
 * header overlays. setUpVariables must have run before any category handling, because that
 * handling reads checkedItems and mSize.
 */
package com.cybevio.android.activity;

import android.content.Intent;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.cybevio.android.R;
import com.cybevio.android.application.CybevioApplication;
import com.cybevio.android.datatypes.Category;
import com.cybevio.android.datatypes.CategoryDetailsResult;
import com.cybevio.android.datatypes.Data;
import com.cybevio.android.datatypes.ResultAccessToken;
import com.cybevio.android.datatypes.SetUserTopicsResult;
import com.cybevio.android.datatypes.SlugHolder;
import com.cybevio.android.datatypes.Topic;
import com.cybevio.android.service.GoogleAnalyticsCustom;
import com.cybevio.android.service.ServiceTask;
import com.cybevio.android.utils.AppConstants;
import com.cybevio.android.utils.AppUtils;
import com.cybevio.android.utils.Logger;
import com.cybevio.android.widgets.CollectionPicker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class SelectTopicActivity extends SuperActivity

{
	private final static String TAG = SelectTopicActivity.class.getSimpleName();

	/**
	 * Main title, faded out by handleScroll as the first section header scrolls away.
	 */
	TextView mTvHeader;
	/**
	 * Pinned overlay that shows the section header which has already scrolled under the action
	 * bar.
	 */
	TextView mTvHeaderCurrent;
	/**
	 * Overlay that slides down with the incoming section header until it reaches the action bar.
	 */
	TextView mTvHeaderNext;

	CollectionPicker mTopicCollection;
	CollectionPicker mTopicSearchedCollection;
	SwipeRefreshLayout swipeContainer;

	Point mSize;
	View mActionBarView;
	ImageView mIvNext;

	View mIvPrevious;
	View mSearchIcon;

	View mProgressLayout;

	View mSearchContainer;
	EditText mSearchField;

	/**
	 * Slugs already added during the current search, so a topic listed in several categories
	 * appears only once in the results.
	 */
	HashMap<String, Boolean> mSearchResult;

	Handler mSearchHandler;

	ScrollView mScrollViewMain;

	/**
	 * Both flags are read from intent extras and decide whether a successful save hands off to the
	 * splash screen or just finishes.
	 */
	boolean mIsSetup;
	boolean mIsPromo;
	/**
	 * Slug to selection holder; a holder value of 1 means selected. The same map instance is given
	 * to both pickers, so a choice made in search mode also appears in the full list.
	 */
	HashMap<String, SlugHolder> checkedItems;

	/**
	 * Running count used only for the progress toasts; the save step recounts from checkedItems
	 * instead.
	 */
	int selectedCount;

	/**
	 * Static, so it outlives this activity instance and onCreate can skip the network; it is reset
	 * to null after a successful save or an offline exit so the next visit refetches.
	 */
	private static CategoryDetailsResult mCategories;

	int mCurrentHeader = 0;
	int mNextHeader = 1;

	public synchronized void setCategories(CategoryDetailsResult result) {
		mCategories = result;
	}

	public synchronized CategoryDetailsResult getCategories() {
		return mCategories;
	}

	@Override
	protected void onResume() {

		super.onResume();
	}

	@Override
	protected void onPause() {

		super.onPause();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.init(R.layout.activity_select_topic);

		// A cached result is shown immediately; otherwise the request chain starts, and it may
		// request credentials first.
		if (mCategories == null) {
			requestCategories();
		} else {
			handleCategoryResult(mCategories);
		}

		// The inherited analytics tag is also the prefix of every tap event name sent from this
		// screen.
		GA_TAG_CATEGORY = "SelectTopics";
		GoogleAnalyticsCustom.setScreen(GA_TAG_CATEGORY);
	}

	/*
	 * Initialize the UI components.
	 */
	@Override
	void initializeComponents() {

		// Get the status bar height
		int height = AppUtils.getStatusBarHeight(this);

		// Create a space in upper end so that status bar of phone does not hide the icons
		View v = findViewById(R.id.status_bar_view);
		// Gives the spacer view the status bar's height so the top icons are not drawn under the
		// status bar.
		v.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height));

		mTvHeader = (TextView) findViewById(R.id.tv_header);
		mTvHeaderCurrent = (TextView) findViewById(R.id.tv_header_curent);
		mTvHeaderNext = (TextView) findViewById(R.id.tv_header_next);

		mTopicCollection = (CollectionPicker) findViewById(R.id.topic_collection);

		mTopicSearchedCollection = (CollectionPicker) findViewById(R.id.search_topic_collection);

		mActionBarView = findViewById(R.id.action_bar);

		mIvNext = (ImageView) findViewById(R.id.iv_next);
		mIvPrevious = findViewById(R.id.iv_back_icon);
		mSearchIcon = findViewById(R.id.iv_search_icon);
		mSearchContainer = findViewById(R.id.ll_search_bar_container);
		mSearchField = (EditText) findViewById(R.id.et_search_keyword_field);

		mScrollViewMain = (ScrollView) findViewById(R.id.sv_main);

		// initialize map to hold search result
		mSearchResult = new HashMap<String, Boolean>();

		swipeContainer = (SwipeRefreshLayout) findViewById(R.id.swipeContainer);

		mProgressLayout = findViewById(R.id.progress_layout);
	}

	/*
	 * Initialize the components and set the listeners 
	 */
	@Override
	void setUpComponents() {

		// Starts from zero; handleCategoryResult then adds any topics the server reports as
		// already selected.
		selectedCount = 0;

		// Set click listeners
		mIvNext.setOnClickListener(this);
		mIvPrevious.setOnClickListener(this);
		mSearchIcon.setOnClickListener(this);

		// Set the selected category holder
		mTopicCollection.setOnItemClickListener(new CollectionPicker.OnItemClickListener() {

			@Override
			public void onClick(SlugHolder item, int position) {
				// Reads the holder's value after the tap: 0 decrements the count, and any other
				// value increments it.
				updateTotalCount(item);

			}
		});

		// Set the selected topic holder
		mTopicSearchedCollection.setOnItemClickListener(new CollectionPicker.OnItemClickListener() {

			@Override
			public void onClick(SlugHolder item, int position) {
				updateTotalCount(item);
			}
		});

		// Add search listener
		mSearchField.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

				//Call the collection searching thing
				updateSearchCollection();
			}
		});

		// Add scrolling listener
		mScrollViewMain.getViewTreeObserver().addOnScrollChangedListener(
				new ViewTreeObserver.OnScrollChangedListener() {

					@Override
					public void onScrollChanged() {
						int scrollY = mScrollViewMain.getScrollY();
						handleScroll(scrollY);

					}
				});

		swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh() {
				GoogleAnalyticsCustom.tapped(GA_TAG_CATEGORY, GA_TAG_CATEGORY, GA_TAG_CATEGORY
						+ "_refresh", GA_TAG_CATEGORY + "_refresh");

				// Pull-to-refresh only refetches when nothing is cached; with a cache it simply
				// stops the spinner.
				if (mCategories == null) {
					requestCategories();
				}
				swipeContainer.setRefreshing(false);
			}
		});
	}

	/**
	 * Runs on every text change and rebuilds the search picker from scratch; an empty keyword
	 * passes an empty list, which clears previous results.
	 */
	private void updateSearchCollection() {

		if (mSearchHandler == null) {
			mSearchHandler = new Handler();
		}
		mSearchHandler.removeCallbacks(null);

		Logger.log(TAG, "Updating search result  for " + mSearchField.getText().toString());

		String keyword = mSearchField.getText().toString();

		ArrayList<Topic> searchedTopics = new ArrayList<Topic>();
		if (keyword.length() > 0) {
			getSearchedTopic(searchedTopics, keyword);
		}

		// Add topic collection of search categories
		mTopicSearchedCollection.addTopics(searchedTopics, mSize.x);
	}

	/**
	 * Wraps the matches for text in one Data holding one Category, both with empty labels, so
	 * search results take the same shape as a server category result.
	 */
	private CategoryDetailsResult getSearchResult(String text) {
		// Create search category
		CategoryDetailsResult result = new CategoryDetailsResult();

		ArrayList<Data> datalist = new ArrayList<Data>();

		Data data = new Data();
		Category cat[] = new Category[1];
		cat[0] = new Category();

		cat[0].setLabel("");

		ArrayList<Topic> searchedTopics = new ArrayList<Topic>();
		cat[0].setTopics(searchedTopics);

		data.setLabel("");
		data.setCats(cat);
		datalist.add(data);
		result.setData(datalist);

		if (text.length() > 0) {
			getSearchedTopic(searchedTopics, text);
		}
		return result;

	}

	/**
	 * Appends to searchedTopics every topic whose uppercased label starts with the keyword, or has
	 * any space-separated word that does. For example, "sci" matches "Computer Science" through
	 * the word "SCIENCE", while "computer sc" matches only through the whole label. Without
	 * categories it returns without touching the list.
	 */
	private void getSearchedTopic(ArrayList<Topic> searchedTopics, String keyword) {

		if (getCategories() == null || getCategories().getData() == null
				|| getCategories().getData().size() == 0) {
			// We have no category to search
			return;
		}
		// Deduplication applies per search, so each new keyword starts from an empty set.
		mSearchResult.clear();
		for (int i = 0; i < getCategories().getData().size(); i++) {
			//Iterate over all category
			Data data = (Data) getCategories().getData().get(i);

			Category[] cats = data.getCats();
			for (int j = 0; j < cats.length; j++) {
				ArrayList<Topic> topics = cats[j].getTopics();
				for (int k = 0; k < topics.size(); k++) {

					String[] words = topics.get(k).getLabel().toUpperCase().split(" ");

					//If label starts with keyword or if any word in label starts with keyword
					if (topics.get(k).getLabel().toUpperCase().startsWith(keyword.toUpperCase())
							|| isInString(words, keyword.toUpperCase())) {

						// The first occurrence of a slug wins, and later copies in other
						// categories are skipped.
						if (mSearchResult.get(topics.get(k).getSlug()) == null) {
							// Is Not a duplicate one
							mSearchResult.put(topics.get(k).getSlug(), true);
							searchedTopics.add(topics.get(k));
						}
					}
					Logger.log(TAG, "Label: " + topics.get(k).getLabel() + " keyword " + keyword);
				}
			}
		}
	}

	/* 
	 * Do UI specific work
	 */
	@Override
	void setUpVariables() {
		// One shared instance, so updates from handleCategoryResult and from either picker are
		// seen everywhere.
		checkedItems = new HashMap<String, SlugHolder>();
		mTopicCollection.setCheckedItems(checkedItems);
		mTopicSearchedCollection.setCheckedItems(checkedItems);

		// Both dimensions are stored; the code uses only x, as the layout width for the pickers.
		mSize = AppUtils.getScreenWidthHeight(this);
	}

	/*
	 * Get data from intent
	 */
	@Override
	void getExtras() {

		// A missing extra defaults to false, which means the plain flow: finish on success.
		mIsSetup = getIntent().getBooleanExtra("setup", false);
		mIsPromo = getIntent().getBooleanExtra("promo", false);
	}

	/* 
	 * Handle the click of view
	 */
	@Override
	public void onClick(View v) {
		// Each tap first logs an analytics event named with its own suffix, then runs its handler.
		switch (v.getId()) {
		case R.id.iv_back_icon:
			GoogleAnalyticsCustom.tapped(GA_TAG_CATEGORY, GA_TAG_CATEGORY, GA_TAG_CATEGORY
					+ "_back_button", GA_TAG_CATEGORY + "_back_button");
			handleBackIconClick();
			break;

		case R.id.iv_search_icon:
			GoogleAnalyticsCustom.tapped(GA_TAG_CATEGORY, GA_TAG_CATEGORY, GA_TAG_CATEGORY
					+ "_search", GA_TAG_CATEGORY + "_search");
			handleSearchIconClick();
			break;

		case R.id.iv_next:
			GoogleAnalyticsCustom.tapped(GA_TAG_CATEGORY, GA_TAG_CATEGORY, GA_TAG_CATEGORY
					+ "_forward_button", GA_TAG_CATEGORY + "_forward_button");
			handleNextButton();
			break;
		}
	}

	/**
	 * Handle the click of next button
	 */
	private void handleNextButton() {
		// Without a connection the selection cannot be saved

		if (!AppUtils.isOnline(this)) {
			// Offline, the screen clears the cache and closes without saving anything.
			AppUtils.showToast(this, "No internet connection");
			mCategories = null;
			finish();
		} else {

			setUserTopics();
		}
	}

	/**
	 * Set the selected topic to server
	 */
	private void setUserTopics() {
		HashMap map = AppUtils.getApiRequestMap();

		// Builds "slug=value&" for every entry, including value 0, so deselections are sent too.
		// For example, {a:1, b:0} gives "a=1&b=0&", which is trimmed to "a=1&b=0".
		String data = "";
		Iterator<Map.Entry<String, SlugHolder>> it = checkedItems.entrySet().iterator();
		int count = 0;
		while (it.hasNext()) {
			Map.Entry<String, SlugHolder> pair = (Map.Entry<String, SlugHolder>) it.next();
			data += pair.getKey() + "=" + pair.getValue().getValue() + "&";

			if (pair.getValue().getValue() == 1) {
				count++;
			}
		}

		// check selected topic is min 10
		if (count < 10) {
			AppUtils.showToast(this, "Please select 10 or more topics to proceed");
			return;
		}

		// Remove the last &
		String trimmed = data.substring(0, data.length() - 1);

		try {

			// convert the string to internet recognized format
			map.put("data", Uri.encode(trimmed));
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		ServiceTask task = new ServiceTask("setUserTopics", map, SetUserTopicsResult.class,
				ServiceTask.ServiceReqeustType.POST, 0, new ServiceTask.ServiceResultListener() {

					@Override
					public void result(Object resultObj, int requestCode) {

						// The progress layout is hidden before any branch, so it cannot stay
						// visible after a response.
						hideProgressLayout();
						//parse the reponse
						if (resultObj != null) {
							SetUserTopicsResult result = (SetUserTopicsResult) resultObj;
							// Topics added successfully . Update the event topics
							if (result.getRecotopics() != null) {
								CybevioApplication.updateEventTopics(result.getRecotopics(), TAG);
							}
							CybevioApplication.SHOULD_INVALIDATE = true;

							// Marks the topic selection has been completed
							AppUtils.saveBooleanSharePreference("MOOD_SCREEN", true,
									SelectTopicActivity.this);
							// set the null so that it fetches topic from server everytime it comes
							mCategories = null;
							finishTopicSelection();
						} else {
							AppUtils.showToast(
									SelectTopicActivity.this,
									"Sorry, unable to save your topic preferences due to some error");
						}
					}

					@Override
					public void error(String error, int requestcode) {
						AppUtils.showToast(SelectTopicActivity.this, error);
						hideProgressLayout();
					}
				});
		// The progress layout is hidden in the result and error callbacks.
		showProgressLayout();
		// The request runs asynchronously, and the listener above handles both outcomes.
		task.execute();
	}

	/**
	 * Only reached after a successful save.
	 */
	private void finishTopicSelection() {
		// In setup or promo flow let the splash screen pick the next screen
		if (mIsSetup || mIsPromo) {
			SplashScreen.startAppropriateScreen(this);
		} else {
			finish();
		}
	}

	/**
	 * Open the location screen
	 */
	private void startLocation() {
		// Carries the setup and promo flags forward to the location screen.
		Intent intent = new Intent(this, LocationActivity.class);
		intent.putExtra("setup", mIsSetup);
		intent.putExtra("promo", mIsPromo);
		startActivity(intent);
	}

	/**
	 *  Handle search icon click
	 */
	private void handleSearchIconClick() {
		// Show the search bar
		mSearchContainer.setVisibility(View.VISIBLE);

		// Hide the actionbar title
		mTvHeaderCurrent.setVisibility(View.GONE);
		mTvHeaderNext.setVisibility(View.GONE);

		// Hide the category collection
		mTopicCollection.setVisibility(View.GONE);

		// Show the back icon and disable search icon
		mIvPrevious.setVisibility(View.VISIBLE);
		mSearchIcon.setVisibility(View.GONE);

		// clear the edittext field
		mSearchField.setText("");
	}

	/**
	 *  Handle the back icon click. 
	 *  Always go back to All topic screen
	 */
	private void handleBackIconClick() {
		// hide back icon and show search 
		mIvPrevious.setVisibility(View.GONE);
		mSearchContainer.setVisibility(View.GONE);
		mSearchIcon.setVisibility(View.VISIBLE);

		// Show the actionbar title
		mTvHeaderCurrent.setVisibility(View.VISIBLE);
		mTvHeaderNext.setVisibility(View.VISIBLE);

		// Clear the edittext and load all topic categories
		mSearchField.setText("");
		mTopicCollection.addItems(getCategories(), mSize.x);

		// show the All topic category
		mTopicCollection.setVisibility(View.VISIBLE);

		AppUtils.hideSoftKeyboard(this, mSearchIcon);
	}

	/**
	 * Update the total count of selected item
	 */
	private void updateTotalCount(SlugHolder holder) {

		Logger.log(TAG, " Updating count " + holder.getValue() + " current count " + selectedCount);

		if (holder.getValue() == 0) {
			selectedCount--;
		} else {
			selectedCount++;

			if (selectedCount == 1) {
				AppUtils.showToastInCenter(SelectTopicActivity.this,
						"1 Selected\n Select atleast 9 more");
			} else if (selectedCount == 9) {
				AppUtils.showToastInCenter(SelectTopicActivity.this,
						"9 Selected\n Select atleast 1 more");
			} else if (selectedCount == 10) {

				AppUtils.showToastInCenter(SelectTopicActivity.this,
						"Awesome! You may proceed now or\n continue selecting");
			}

		}
	}

	/**
	 * 
	 * @param words array of string
	 * @param keyword String text to be find
	 * @return return true if any word in @param words array satisfies @param keyword
	 */
	private boolean isInString(String words[], String keyword) {
		for (int i = 0; words != null && i < words.length; i++) {
			if (words[i].startsWith(keyword)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Walks the header views from index 0 and returns the first j where y is at or above the next
	 * header's top, or the last index when no next header exists. For example, with header tops 0,
	 * 500 and 1200, y=600 gives 1. With no headers at all it returns 0.
	 */
	private int findCurrent(int y) {

		int j = 0;
		while (true) {

			View viewCurrent = mTopicCollection.getHeaderView(j);
			View viewNext = mTopicCollection.getHeaderView(j + 1);

			if ((viewCurrent != null && viewNext != null && y <= viewNext.getTop())
					|| viewNext == null) {
				return j;
			}
			j++;
		}
	}

	private View findNext(int y) {
		return null;
	}

	/**
	 * Rereads the section positions on every scroll, fades the main title and moves the two
	 * overlays to follow the section header that y falls in.
	 */
	private void handleScroll(int y) {
		int current = findCurrent(y);

		TextView headerCurrent = (TextView) mTopicCollection.getHeaderView(current);
		TextView headerPrevious = null;

		if (current > 0) {
			headerPrevious = (TextView) mTopicCollection.getHeaderView(current - 1);
		}

		if (headerCurrent != null) {
			mTvHeaderNext.setText(headerCurrent.getText());
		}

		// Both overlays are hidden first, so they stay invisible when no header view exists.
		mTvHeaderNext.setAlpha(0);
		mTvHeaderCurrent.setAlpha(0);

		if (headerCurrent != null) {
			// Fade the main header out as it scrolls away
			float factor = (headerCurrent.getHeight() - y) * 1.0f
					/ (headerCurrent.getHeight() * 1.0f);

			mTvHeader.setAlpha(factor < 0 ? 0 : factor);
			mTvHeaderNext.setAlpha(1);
			mTvHeaderNext.setText(headerCurrent.getText());

			// Visible to invisible and vice versa
			Logger.log(TAG, "y Cordinate " + (mActionBarView.getBottom() - (y - headerCurrent.getBottom())));
			// The offset is the action bar's bottom minus how far the header has scrolled past y.
			// With bottom 150 and header top 500, y=700 gives -50, so the header is under the bar
			// and the pinned overlay takes over.
			if (mActionBarView.getBottom() - (y - headerCurrent.getTop()) <= 0) {
				// Header Next view takeover
				mTvHeaderCurrent.setTranslationY(0);
				mTvHeaderCurrent.setAlpha(1);
				mTvHeaderCurrent.setText(mTvHeaderNext.getText());
				mTvHeaderNext.setAlpha(0);
				Logger.log(TAG, "Header view set");
			} else {
				// Handle the sliding and dissolving
				mTvHeaderNext.setAlpha(1);
				// With the same numbers, y=400 gives 50, so the next overlay sits 50 pixels down
				// and closes in as the user scrolls.
				float translation = mActionBarView.getBottom() - (y - headerCurrent.getTop());
				mTvHeaderNext.setTranslationY(translation);
				if (current > 0) {
					// The previous section's title fades as the incoming header nears the bar,
					// using the same offset divided by the header height.
					factor = (mActionBarView.getBottom() - (y - headerCurrent.getTop()))
							* 1.0f / (headerCurrent.getHeight() * 1.0f);
					mTvHeaderCurrent.setAlpha(factor);

					mTvHeaderCurrent.setText(headerPrevious.getText());

				}
			}

		}
	}

	/**
	 * Returns false when either stored value is missing or empty, after starting the credential
	 * request. The caller must then stop, because that request calls requestCategories again once
	 * the values are saved.
	 */
	private boolean checkForDeviceIdToken() {
		String deviceid = AppUtils.getValue("deviceid", this);
		String token = AppUtils.getValue("token", this);

		if (deviceid == null || deviceid.isEmpty() || token == null || token.isEmpty()) {

			// call for deviceid and token
			requestDeviceIdToken();
			return false;
		}
		return true;
	}

	private void requestDeviceIdToken() {

		showProgressLayout();
		HashMap map = new HashMap<String, String>();

		map.put("deviceId", "null");
		map.put(AppConstants.userid, AppConstants.userid_value);
		map.put(AppConstants.password, AppConstants.password_value);
		map.put("platform", "android");

		ServiceTask task = new ServiceTask("getAccessToken", map, ResultAccessToken.class,
				ServiceTask.ServiceReqeustType.GET, 0, new ServiceTask.ServiceResultListener() {

					@Override
					public void result(Object resultObj, int requestCode) {

						//parse the reponse
						if (resultObj != null) {
							ResultAccessToken result = (ResultAccessToken) resultObj;
							if (result.getError() != null) {
								AppUtils.showToast(getApplicationContext(), result.getError());
								hideProgressLayout();
							} else {

								// got the device id and token.Save it to share preference
								AppUtils.saveValue("deviceid", result.getDeviceId(),
										SelectTopicActivity.this);
								AppUtils.saveValue("token", result.getToken(),
										SelectTopicActivity.this);
								// Retries the category request, and the credential check now
								// passes.
								requestCategories();
							}
						} else {
							AppUtils.showToast(SelectTopicActivity.this,
									"Some problem occurred. Restarting...");
							// A null response is treated as unrecoverable and restarts the
							// application.
							CybevioApplication.restartApplication();
						}
					}

					@Override
					public void error(String error, int requestcode) {
						AppUtils.showToast(getApplicationContext(), error);
						hideProgressLayout();
					}
				});
		task.execute();
	}

	/**
	 * request all category from server 
	 */
	private void requestCategories() {

		// Stops here while credentials are being fetched; their response restarts this request.
		if (!checkForDeviceIdToken()) {
			return;
		}
		showProgressLayout();

		HashMap map = new HashMap<String, String>();

		map.put("deviceId", AppUtils.getDeviceId());
		map.put("token", AppUtils.getToken());
		map.put("platform", "android");

		ServiceTask task = new ServiceTask("getCatDetails", map, CategoryDetailsResult.class,
				ServiceTask.ServiceReqeustType.GET, 0, new ServiceTask.ServiceResultListener() {

					@Override
					public void result(Object resultObj, int requestCode) {

						//parse the reponse
						if (resultObj != null) {
							CategoryDetailsResult result = (CategoryDetailsResult) resultObj;
							if (result.getError() != null) {
								// The refresh spinner is stopped on both error and success.
								swipeContainer.setRefreshing(false);
								AppUtils.showToast(SelectTopicActivity.this, ""
										+ result.getError());
							} else {
								swipeContainer.setRefreshing(false);
								setCategories(result);
								handleCategoryResult(result);
							}

						} else {
							// A null result is reported to the user as a connection problem.
							AppUtils.showToast(SelectTopicActivity.this, "No internet connection");
						}
						hideProgressLayout();
					}

					@Override
					public void error(String error, int requestcode) {
						AppUtils.showToast(SelectTopicActivity.this, error);
						hideProgressLayout();
					}
				});
		task.execute();
	}

	private void hideProgressLayout() {

		mProgressLayout.setVisibility(View.GONE);
		swipeContainer.setRefreshing(false);
	}

	private void showProgressLayout() {

		mProgressLayout.setVisibility(View.VISIBLE);
	}

	/**
	 *  Handle all category returned by server
	 * @param result 
	 */
	private void handleCategoryResult(CategoryDetailsResult result) {
		mIvNext.setEnabled(true);

		for (int j = 0; j < result.getData().size(); j++) {
			Category[] cats = ((Data) result.getData().get(j)).getCats();

			for (int i = 0; i < cats.length; i++) {
				ArrayList<Topic> topics = cats[i].getTopics();

				for (int k = 0; k < topics.size(); k++) {

					Topic topic = topics.get(k);

					Logger.log(TAG, "Putting slug from fun  map " + topic.getSlug() + " value "
							+ topic.getValue() + " Category " + cats[i].getLabel());
					SlugHolder holder = checkedItems.get(topic.getSlug());
					if (holder == null) {
						holder = new SlugHolder();
						// count topics the server reports as already selected
						if (topic.getValue() == 1) {
							selectedCount++;
						}
					}
					holder.setValue(topic.getValue());
					checkedItems.put(topic.getSlug(), holder);
				}
			}
		}
		// add title and topic collection to activity
		mTopicCollection.addItems(result, mSize.x);

		// Caches the result when it was not stored already.
		if (getCategories() == null) {
			setCategories(result);
		}
	}
}
