/*
 * Builds a vertical list of tappable topic chips, grouped under category headers, subcategory
 * headers and dividers (addItems) or as one flat run (addTopics). Chips are packed into horizontal
 * row layouts, and a new row starts when the next chip's estimated width would not fit. Selection
 * state lives in a caller-supplied map of SlugHolder objects keyed by slug, which must be set
 * before any add call because clearing walks it. Layout records each chip's position in its slug's
 * holder, so a tap can flip the holder's value, restyle every chip for that slug, then notify the
 * OnItemClickListener.
 */
package com.cybevio.android.widgets;

import android.animation.Animator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cybevio.android.R;
import com.cybevio.android.datatypes.Category;
import com.cybevio.android.datatypes.CategoryDetailsResult;
import com.cybevio.android.datatypes.Data;
import com.cybevio.android.datatypes.Item;
import com.cybevio.android.datatypes.SlugHolder;
import com.cybevio.android.datatypes.Topic;
import com.cybevio.android.service.GoogleAnalyticsCustom;
import com.cybevio.android.utils.AppUtils;
import com.cybevio.android.utils.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CollectionPicker extends LinearLayout implements View.OnClickListener {

	public static final int LAYOUT_WIDTH_OFFSET = 3;
	private int mWidth;
	private List<Topic> mItems = new ArrayList<Topic>();
	private int mItemMargin = 20;
	private int textPaddingLeft = 30;
	private int textPaddingRight = 30;
	private int textPaddingTop = 30;
	private int texPaddingBottom = 30;
	private int mAddIcon = android.R.drawable.ic_menu_add;
	private int mCancelIcon = android.R.drawable.ic_menu_close_clear_cancel;
	private int mLayoutBackgroundColorNormal = Color.GREEN;
	private int mLayoutBackgroundColorPressed = Color.WHITE;
	private int mTextColor = 0xff2d2d2d;
	private int mRadius = 0;
	private OnItemClickListener mClickListener;
	int mItemTextSize = 15;
	private boolean mInitialized;
	private ViewTreeObserver mViewTreeObserver;
	private LayoutInflater mInflater;
	private HashMap<String, SlugHolder> mCheckedItems;
	private HashMap<String, List<Item>> mMap;
	ViewGroup mContainer;
	private LinearLayout mRow;

	int spareCount;
	int rowCount;
	int itemIndexInRow;
	ArrayList<Integer> mHeaderPositions = new ArrayList<Integer>();
	CategoryDetailsResult mDataSet;
	Category[] mData;
	private boolean mIconEnable;

	public void setHasMap(HashMap<String, List<Item>> map) {
		this.mMap = map;
	}

	public void setItemTextSize(int size) {
		this.mItemTextSize = size;
	}

	private void setDataSet(CategoryDetailsResult dataset) {
		mDataSet = dataset;
	}

	public Category[] getData() {
		return mData;
	}

	public void setData(Category[] data) {
		this.mData = data;
	}

	public CollectionPicker(Context context) {
		this(context, null);
	}

	public CollectionPicker(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CollectionPicker(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mInflater = (LayoutInflater) getContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);

		// Attributes are read by index from the CollectionPicker styleable. Dimension defaults are
		// the field values taken as dp and converted to pixels, while getDimension already returns
		// pixels for values set in XML.
		TypedArray typeArray = context.obtainStyledAttributes(attrs,
				R.styleable.CollectionPicker);
		mItemMargin = (int) typeArray.getDimension(5,
				AppUtils.convertDpToPixel(getContext(), mItemMargin));
		textPaddingLeft = (int) typeArray.getDimension(7,
				AppUtils.convertDpToPixel(getContext(), textPaddingLeft));
		textPaddingRight = (int) typeArray.getDimension(8,
				AppUtils.convertDpToPixel(getContext(), textPaddingRight));
		textPaddingTop = (int) typeArray.getDimension(9,
				AppUtils.convertDpToPixel(getContext(), textPaddingTop));
		texPaddingBottom = (int) typeArray.getDimension(10,
				AppUtils.convertDpToPixel(getContext(), texPaddingBottom));

		mAddIcon = typeArray.getResourceId(3, mAddIcon);
		mCancelIcon = typeArray.getResourceId(4, mCancelIcon);
		mLayoutBackgroundColorNormal = typeArray.getColor(1,
				mLayoutBackgroundColorNormal);
		mLayoutBackgroundColorPressed = typeArray.getColor(2,
				mLayoutBackgroundColorPressed);
		mRadius = (int) typeArray.getDimension(0, mRadius);
		mTextColor = typeArray.getColor(6, mTextColor);
		mIconEnable = typeArray.getBoolean(11, true);
		typeArray.recycle();

		this.setOrientation(VERTICAL);
		this.setGravity(Gravity.CENTER_HORIZONTAL);

	}

	public void setCheckedItems(HashMap<String, SlugHolder> checkedItems) {
		this.mCheckedItems = checkedItems;
	}

	public HashMap<String, SlugHolder> getCheckedItems() {
		return mCheckedItems;
	}

	public void setIconEnable(boolean flag) {
		this.mIconEnable = flag;
	}

	@Override
	public void addView(View child) {
		super.addView(child);

	}

	/**
	 * Replaces all content with a categorized layout. widthFromHolder is the outer width; chips
	 * wrap within it less this view's horizontal padding. A null or empty dataset leaves the view
	 * empty.
	 */
	public void addItems(CategoryDetailsResult dataSet, int widthFromHolder) {
		clearUi();

		Logger.log(TAG, "Adding view to collection picker");
		mWidth = widthFromHolder - getPaddingLeft() - getPaddingRight();
		if (dataSet != null) {
			if (dataSet.getData() != null && dataSet.getData().size() != 0) {
				for (int i = 0; i < dataSet.getData().size(); i++) {
					Data cat = (Data) dataSet.getData().get(i);

					// Each header is added before its subcategories, so mHeaderPositions gets one
					// child index per entry in dataset order, which getHeaderView relies on.
					addCategoryHeaderView(cat.getLabel());
					addSubCategories(cat.getCats(), i);
				}
				requestLayout();
			}
		}

	}

	/**
	 * Looks up the recorded child index of the header for entry loc, or returns null when fewer
	 * than loc + 1 headers exist; with headers at children 0 and 7, loc 1 returns child 7.
	 */
	public View getHeaderView(int loc) {
		if (mHeaderPositions.size() <= loc)
			return null;
		Logger.log(TAG,
				 "View at location " + loc + " pos "
				+ mHeaderPositions.get(loc));
		return getChildAt(mHeaderPositions.get(loc));
	}

	/**
	 * A divider goes only between consecutive subcategories, so three subcategories get two
	 * dividers.
	 */
	private void addSubCategories(Category[] cats, int i) {

		if (cats != null && cats.length != 0) {
			for (int j = 0; j < cats.length; j++) {
				if (j > 0) {
					addDivider();
				}
				addSubCategoryHeaderView(cats[j].getLabel());
				// Clearing the current row makes this subcategory's first chip open a new row
				// below its subheader instead of joining the row built before it.
				mRow = null;
				addTopics(cats[j].getTopics());
			}
		}

	}

	private void addDivider() {

		View divider = mInflater.inflate(R.layout.mood_category_divider, null);
		Logger.log(TAG, "adding divider " + divider);
		addView(divider);
	}

	private void clearSlugsViewCount() {
		for (@SuppressWarnings("rawtypes")
		Map.Entry pairs : mCheckedItems.entrySet()) {

			SlugHolder s = (SlugHolder) pairs.getValue();
			s.clearViews();

		}
		Logger.log(TAG, "cleared slugs view count");
	}

	@SuppressLint("NewApi")
	public void addTopics(ArrayList<Topic> topics, int widthFromHolder) {
		clearUi();
		mWidth = widthFromHolder - getPaddingLeft() - getPaddingRight();

		Logger.log(TAG, "add topics");
		if (topics != null && topics.size() != 0) {
			addTopics(topics);

		} else
			Logger.log(TAG, "  null topics or zero size");

	}

	/**
	 * sumWidth is the running width of the current row: it starts at the horizontal padding, grows
	 * by each chip's estimated width plus any margin, and resets when a chip opens a new row.
	 * indexFrontView is the index of the chip that opened that row.
	 */
	private void addTopics(ArrayList<Topic> topics) {
		if (topics != null && topics.size() != 0) {
			int sumWidth = getPaddingLeft() + getPaddingRight();
			LayoutParams chipParams = getItemLayoutParams();

			int indexFrontView = 0;
			for (int i = 0; i < topics.size(); i++) {

				Topic item = topics.get(i);
				// Every topic slug needs an entry in mCheckedItems; copying the holder's value
				// gives duplicate chips for a slug the same starting state.
				SlugHolder s = mCheckedItems.get(item.getSlug());
				item.setValue(s.getValue());

				View itemView = createItemView(item);
				itemView.setTag(item);
				TextView itemName = (TextView) itemView
						.findViewById(R.id.item_name);

				itemName.setText(item.getLabel());
				itemName.setPadding(textPaddingLeft, textPaddingTop,
						textPaddingRight, texPaddingBottom);
				itemName.setTextColor(mTextColor);
				itemName.setTextSize(TypedValue.COMPLEX_UNIT_SP, mItemTextSize);
				itemView.setOnClickListener(this);

				// Width is estimated, not taken from layout: the upper-cased label measured with
				// this TextView's paint, plus left and right padding.
				float totalViewWidth = itemName.getPaint().measureText(
						item.getLabel().toUpperCase()) + textPaddingLeft
						+ textPaddingRight;

				ImageView itemIcon = (ImageView) (itemView
						.findViewById(R.id.item_icon));
				if (mIconEnable) {
					itemIcon.setBackgroundResource(getItemIcon(s.getValue() == 1));
					itemIcon.setPadding(0, textPaddingTop, textPaddingRight,
							texPaddingBottom);
				} else {
					itemIcon.setVisibility(View.GONE);
				}

				// the icon is 30dp wide, plus its padding
				totalViewWidth += (AppUtils.convertDpToPixel(getContext(), 30)
						+ textPaddingLeft + textPaddingRight);

				// A chip opens a new row when the row would reach or pass mWidth. With mWidth 1000
				// px, no padding, 400 px chips, a 60 px margin and a 9 px offset: chip 1 tests 400
				// + 400 + 9 = 809 and fits, sumWidth becomes 860; chip 2 tests 860 + 400 + 9 =
				// 1269 and opens a new row.
				if (mWidth <= sumWidth + totalViewWidth
						+ AppUtils.convertDpToPixel(getContext(),
                                LAYOUT_WIDTH_OFFSET)) {
					sumWidth = getPaddingLeft() + getPaddingRight();
					indexFrontView = i;
					addItemView(itemView, chipParams, true, i);
				} else {
					// The chip that opened the current row adds no margin to the running width;
					// later chips in it add mItemMargin.
					if (i != indexFrontView) {
						chipParams.leftMargin = mItemMargin;
						sumWidth = sumWidth + mItemMargin;
					}
					addItemView(itemView, chipParams, false, i);
				}
				Logger.log(TAG, 
						("Adding item " + item.getLabel() + " Slug " + item
						.getSlug()) + " at "
						+ (getChildCount() - 1) + ", "
						+ (mRow.getChildCount() - 1));
				// Stores the current row's index among this view's children and the chip's index
				// within that row, so onClick can find the chip again.
				s.addView(getChildCount() - 1, mRow.getChildCount() - 1);
				sumWidth = (int) (sumWidth + totalViewWidth);

			}
		} else
			Logger.log(TAG, " final null topics or zero size");

	}

	private View createItemView(Topic item) {
		Logger.log(TAG, "Creating topic " + item.getLabel());
		View itemView = mInflater.inflate(R.layout.item_layout, this, false);
		AppUtils.setBackground(itemView, getSelector(item));
		return itemView;
	}

	private LayoutParams getItemLayoutParams() {
		LayoutParams chipParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		chipParams.bottomMargin = mItemMargin;
		chipParams.topMargin = mItemMargin;
		chipParams.leftMargin = mItemMargin;
		chipParams.rightMargin = mItemMargin;
		return chipParams;
	}

	private int getItemIcon(Boolean isSelected) {

		return isSelected ? mAddIcon : mCancelIcon;
	}

	/**
	 * Removes all children and forgets recorded positions and header indexes; resetting mRow makes
	 * the next chip open a fresh row instead of joining a detached one.
	 */
	private void clearUi() {
		removeAllViews();
		clearSlugsViewCount();
		mHeaderPositions.clear();
		mRow = null;
	}

	private void addSubCategoryHeaderView(String category_name) {
		TextView categoryName = (TextView) mInflater.inflate(
				R.layout.mood_subcategory_layout, null);
		categoryName.setText(category_name);
		addView(categoryName);
		Logger.log(TAG, "Adding Category SubHeaderView " + category_name
				+ "at " + (getChildCount() - 1) + ",0");
	}

	private void addCategoryHeaderView(String category_name) {

		TextView categoryName = (TextView) mInflater.inflate(
				R.layout.mood_category_layout, null);
		categoryName.setText(category_name);
		addView(categoryName);
		mHeaderPositions.add(getChildCount() - 1);
		Logger.log(TAG, "Adding Category HeaderView " + category_name + "at "
				+ (getChildCount() - 1) + ",0");
	}

	/**
	 * Opens a new full-width, centered horizontal row as the next child when none is open or
	 * useNewLine is set, then appends the chip to it.
	 */
	private void addItemView(View child, LayoutParams params,
			boolean useNewLine, int topic) {
		if (mRow == null || useNewLine) {

			mRow = new LinearLayout(getContext());
			mRow.setGravity(Gravity.CENTER);
			mRow.setOrientation(LinearLayout.HORIZONTAL);
			LayoutParams layoutParams = new LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			mRow.setLayoutParams(layoutParams);
			addView(mRow);
			rowCount++;
			itemIndexInRow = -1;
		}
		itemIndexInRow++;

		mRow.addView(child, params);

	}

	private Drawable getSelector(Topic item) {
		Drawable bg = null;
		if (item.getValue() == 1)
			bg = getSelectorSelected();
		else
			bg = getSelectorNormal();
		return bg;
	}

	private Drawable getSelectorSelected() {
		GradientDrawable normal = new GradientDrawable();
		normal.setColor(0xACFF404D);
		normal.setCornerRadius(mRadius);
		normal.setStroke(2, 0xFFFFFFFF);
		return normal;
	}

	private GradientDrawable getSelectorNormal() {

		GradientDrawable normal = new GradientDrawable();
		normal.setColor(0x4D000000);
		normal.setCornerRadius(mRadius);
		normal.setStroke(2, 0xFFFFFFFF);
		normal.setShape(GradientDrawable.RECTANGLE);
		return normal;
	}

	public List<Topic> getItems() {
		return mItems;
	}

	public void setItems(List<Topic> items) {
		this.mItems = items;
	}

	public void clearItems() {
		this.mItems.clear();
	}

	public void setOnItemClickListener(OnItemClickListener clickListener) {
		mClickListener = clickListener;
	}

	private boolean isJellyBeanAndAbove() {
		return android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
	}

	/**
	 * Bounces the tapped chip: it scales up to 1.2 over 100 ms, and when that ends
	 * reverseAnimation scales it back to 1.
	 */
	private void animateView(final View v) {

		v.setScaleY(1.0f);
		v.setScaleX(1.0f);
		v.animate().scaleX(1.2f).scaleY(1.2f)
				.setDuration(100).setStartDelay(0).setListener(new Animator.AnimatorListener() {
					@Override 
					public void onAnimationStart(Animator animator) {
					}

					@Override
					public void onAnimationEnd(Animator animation) {
						reverseAnimation(v);
					}

					@Override
					public void onAnimationCancel(Animator animation) {

					}

					@Override
					public void onAnimationRepeat(Animator animation) {

					}
				}).start();
	}

	/**
	 * Pops a chip in from zero scale over 200 ms, staggered by position: position 3 waits 10 + 10
	 * * 3 = 40 ms.
	 */
	private void animateItemView(View v, int position) {
		long animDelay = (long) (10 + 10 * position);
		v.setScaleY(0f);
		v.setScaleX(0f);
		v.animate().scaleY(1f).scaleX(1f).setDuration(200).setInterpolator(new DecelerateInterpolator()).setListener(null).setStartDelay(animDelay).start();
	}


	private void reverseAnimation(View v) {
		v.setScaleY(1.2f);
		v.setScaleX(1.2f);
		// A view's animator keeps its listener between runs, so clearing it here stops the end of
		// this shrink from starting another bounce.
		v.animate().scaleX(1f).scaleY(1f).setDuration(100).setListener(null).start();
	}
	/**
	 * Taps are ignored while icons are disabled; otherwise the slug's holder is the single source
	 * of selection state for all chips of that slug.
	 */
	@Override
	public void onClick(View v) {
		if (mIconEnable) {
			final Topic item = (Topic) v.getTag();
			SlugHolder s = mCheckedItems.get(item.getSlug());
			s.setValue((s.getValue() == 1 ? 0 : 1));
			Logger.log(TAG, 
					"Topic "
							+ item.getLabel()
							+ (s.getValue() == 0 ? "DESELECTED" : "SELECTED"));
			AppUtils.setBackground(v, getSelector(item));

			GoogleAnalyticsCustom.tapped("SelectTopics", "SelectTopics", "SelectTopics_" + item.getLabel() + (s.getValue() == 0 ? "Deselected" : "Selected"), "SelectTopics_" + item.getLabel() + (s.getValue() == 0 ? "Deselected" : "Selected"));

			if( Build.VERSION.SDK_INT > 13 ) {
				animateView(v);
			}

			// Each recorded cell resolves to a child of this view and then a child of that row;
			// the tapped chip is among them, and a missing row is skipped.
			ArrayList<SlugHolder.Cell> indexes = s.getViewIndexes();
			Logger.log(TAG, 
					"Need to update " + indexes.size()
					+ " View for this slug");
			for (int i = 0; i < indexes.size(); i++) {
				Logger.log(TAG, indexes.get(i) + "");
				SlugHolder.Cell c = indexes.get(i);
				ViewGroup child = (ViewGroup) getChildAt(c.i);
				if (child != null) {
					View vi = (View) child.getChildAt(c.j);
					Topic topic = (Topic) vi.getTag();
					// The topic value is flipped, not copied from the holder, which keeps chips in
					// step because addTopics gave each the holder's value; the icon is set from
					// the holder.
					topic.setValue(topic.getValue() == 0 ? 1 : 0);
					AppUtils.setBackground(vi, getSelector(topic));
					ImageView icon = (ImageView) (vi
							.findViewById(R.id.item_icon));
					icon.setBackgroundResource(getItemIcon(s.getValue() == 1));
				}
			}

			// The listener gets the updated holder; the count argument is always 0 from here.
			if (mClickListener != null)
				mClickListener.onClick(s, 0);
		}
	}

	public static interface OnItemClickListener {
		public void onClick(SlugHolder s, int slugCount);
	}

	static final String TAG = CollectionPicker.class.getSimpleName();
}
