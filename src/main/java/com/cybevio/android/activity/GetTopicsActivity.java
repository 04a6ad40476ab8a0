/*
 * Lets the user pick a set of topics, keyed by slug, and returns that set to the caller. The
 * selection arrives and leaves as a HashMap extra under SELECTED_CATS, and getExtras must fill
 * mSelectedTopics before setUpComponents and setUpVariables use it. Topics come from a
 * getCatDetails request whose result is flattened into the static mAllTopicsList and mCatList.
 * Because these lists are static, they outlive the activity, and the request is made only while
 * the topic list is empty. Topics are added from search suggestions or tapped topic views and
 * removed through clear icons, and each change refreshes the tag container and the category
 * fragment.
 */
package com.cybevio.android.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Filter;
import android.widget.TextView;

import com.cybevio.android.R;
import com.cybevio.android.datatypes.Category;
import com.cybevio.android.datatypes.CategoryDetailsResult;
import com.cybevio.android.datatypes.Data;
import com.cybevio.android.datatypes.Topic;
import com.cybevio.android.fragment.AllCategoriesFragment;
import com.cybevio.android.service.ServiceTask;
import com.cybevio.android.utils.AppUtils;
import com.cybevio.android.utils.Logger;
import com.cybevio.android.widgets.TagsContainer;

import java.util.ArrayList;
import java.util.HashMap;

public class GetTopicsActivity extends SuperActivity
		implements
		AllCategoriesFragment.OnItemClickListener
{

	private static final String TAG = GetTopicsActivity.class.getSimpleName();
	
	
	/**
	 * Intent extra key used both for the incoming selection and for the result, so a caller can
	 * pass a returned map straight back into createIntent.
	 */
	public static final String SELECTED_CATS = "SELECTED_CATS";



	AutoCompleteTextView mEtSearchBox;
	
	
	private TagsContainer mSelectedTopicsContainer;


	
	
	/**
	 * Selected topics keyed by slug, so each topic appears at most once. The same map object is
	 * handed to the suggestion adapter and the category fragment, so it is changed in place rather
	 * than replaced.
	 */
	HashMap<String , Topic> mSelectedTopics;
	
	TopicsSuggestionAdapter mAdapter;
	
	
	/**
	 * Static, so fetched topics outlive this activity instance; the suggestion adapter holds this
	 * same list object, which is why it is cleared and refilled rather than reassigned.
	 */
	static ArrayList<Topic> mAllTopicsList = new ArrayList<Topic>();
    
    AllCategoriesFragment mAllCats;
    
    public static ArrayList<Category> mCatList =new ArrayList<Category>();
	

    @Override
    protected void onCreate (Bundle savedInstanceState)
    {
        super.onCreate (savedInstanceState);
        super.init(R.layout.activity_get_topics);
       
    }
    
   
    
    /**
     * Returns the current selection as a RESULT_OK result under SELECTED_CATS and closes the
     * screen.
     */
    private void handleNextAction()
    {
    	Intent resultIntent = new Intent();
    	resultIntent.putExtra(SELECTED_CATS,mSelectedTopics);
    	setResult(Activity.RESULT_OK, resultIntent);
    	finish();

    }
    
    @Override
	public boolean onCreateOptionsMenu (Menu menu)
	{
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater ().inflate (R.menu.menu_get_topics, menu);
		return true;
	}
    
    private void showProgressLayout()
    {
    	findViewById(R.id.progress_layout).setVisibility(View.VISIBLE);
    }

    private void hideProgressLayout()
    {
    	findViewById(R.id.progress_layout).setVisibility(View.GONE);
    }
    
    
	@Override
	public boolean onOptionsItemSelected (MenuItem item)
	{
		int id = item.getItemId ();
		switch (id)
		{
			case android.R.id.home:
				onBackPressed();
				break;
			case R.id.action_done:
				 handleNextAction();
				break;
		}

		return true;
	}
    


	@Override
	void initializeComponents()
	{
		mEtSearchBox     = (AutoCompleteTextView) findViewById(R.id.et_search_topic);
		mSelectedTopicsContainer = (TagsContainer) findViewById(R.id.topics_container);

		mAllCats = AllCategoriesFragment.getNewInstance();
		initToolBar ();
	}
	

	private void initToolBar()
	{
		Toolbar toolbar =(Toolbar) findViewById (R.id.toolbar);
        setSupportActionBar (toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}



	/**
	 * Shows the progress layout after starting the request; both callbacks hide it again. A null
	 * result is reported as no connection and an error field is shown as a toast. Otherwise the
	 * lists are rebuilt and both the suggestion adapter and the category fragment are refreshed.
	 */
	private void getCats()
	{	
		
		HashMap map = AppUtils.getApiRequestMap();
		
	    ServiceTask serviceTask=new ServiceTask("getCatDetails", map, CategoryDetailsResult.class,ServiceTask.ServiceReqeustType.GET,0,new ServiceTask.ServiceResultListener() {
			
			@Override
			public void result(Object data, int requestCode) 
			{
				hideProgressLayout();
				if(data!=null)
				{
					CategoryDetailsResult result = (CategoryDetailsResult) data;
					if(result.getError() != null)
					{
						AppUtils.showToast(GetTopicsActivity.this, result.getError()+"");
					}
					else
					{
						handleCategoryResult(result);
						mAdapter.notifyDataSetChanged();
						mAllCats.notifyAdapter();
					}
				}
				else
				{
					AppUtils.showToast(GetTopicsActivity.this, "No internet connection");
				}
			}
			
			@Override
			public void error(String errorCode, int requestCode) 
			{
				AppUtils.showToast(GetTopicsActivity.this, errorCode);
				hideProgressLayout();
			}
		});
		
		serviceTask.execute();
		showProgressLayout();
		
	}
	
	@Override
	public void onBackPressed() 
	{
		super.onBackPressed();
	}
	
	
	/**
	 * Adds every category of every data entry to mCatList and collects their topics into
	 * mAllTopicsList, keeping only the first topic seen per slug and resetting each topic's value
	 * to 0. For example, if two categories both list slug "travel", mCatList gets both categories
	 * but mAllTopicsList gets one "travel" topic.
	 */
	private void handleCategoryResult(CategoryDetailsResult result)
	{
		HashMap<String, Boolean> dup=new HashMap<String, Boolean>();
		
		// Cleared first so a repeated fetch replaces earlier results instead of appending to them.
		mAllTopicsList.clear();
		mCatList.clear();
		
		for(int i=0;i<result.getData().size();i++)
		{
			Data data=(Data) result.getData().get(i);
			
			Category[] items=data.getCats();
			for(int j=0;j<items.length;j++)
			{
				ArrayList<Topic>  topic= items[j].getTopics();
				mCatList.add(items[j]);
				
				for(int k=0;k<topic.size();k++)
				{
					Topic myTopic = topic.get(k);
					myTopic.setValue(0);
					if(dup.get(myTopic.getSlug()) ==null)
					{
						mAllTopicsList.add(myTopic);
						dup.put(myTopic.getSlug(), true);
					}
					
				}
				
			}
			
		}
		
	}




	@Override
	void setUpComponents()
	{
		findViewById(R.id.tv_pick_from_all_categories).setOnClickListener(this);

		
  		// The adapter keeps references to mAllTopicsList and mSelectedTopics, so the map must
  		// already exist from getExtras.
  		mAdapter = new TopicsSuggestionAdapter(this, R.layout.topics_list_item, mAllTopicsList,mSelectedTopics);
		
		mEtSearchBox.setAdapter(mAdapter);
		mEtSearchBox.setDropDownAnchor(R.id.topics_dropdown_anchor);
		mEtSearchBox.setThreshold(1);
        
        mEtSearchBox.setOnItemClickListener(new AdapterView.OnItemClickListener() 
        {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) 
			{
				// The position indexes the filtered suggestion list, not the full topic list.
				Topic topics=mAdapter.getItem(position);
			
				addTopics(topics);
				
			}
        } );
        
        mSelectedTopicsContainer.setOnClickListener(this);
        
   		mAllCats.setData(mSelectedTopics);

	}
	
	/**
	 * Adds or replaces the topic under its slug, so re-adding a slug leaves one entry, then
	 * refreshes the tags, clears the search text and refreshes the fragment.
	 */
	private void addTopics(Topic topics)
	{
		mSelectedTopics.put(topics.getSlug(), topics);
	
		mSelectedTopicsContainer.updateTagsList(mSelectedTopics);
        mEtSearchBox.setText("");
        mAllCats.notifyAdapter();

	}

	@Override
	void setUpVariables()
	{
		// Fetch only while the static list is empty, that is, on first use in the process or after
		// an empty result.
		if(mAllTopicsList.size() == 0)
		{
			getCats();
		}
		mSelectedTopicsContainer.updateTagsList(mSelectedTopics);
	
		
	}
	

	
	private void setEnableNext(boolean enable)
	{
	}
	

	

	
	@Override
	void getExtras() 
	{
		mSelectedTopics= (HashMap<String, Topic>) getIntent().getSerializableExtra(SELECTED_CATS);
		if(mSelectedTopics==null)
		{
			mSelectedTopics=new HashMap<String, Topic>();
		}

	}


	/**
	 * Topic-name and clear-icon views carry their Topic as the view tag, which the add and clear
	 * handlers read back.
	 */
	@Override
	public void onClick(View v) 
	{
		switch(v.getId())
		{
		case R.id.tv_next:
			handleNextAction();
		break;
		
		case R.id.tv_pick_from_all_categories:
			handlePickFromAllCategories();
		break;

		 case R.id.tv_topic_name:
	        	handleAddTopicAction(v);
	            break;
		 
	        case R.id.iv_clear_icon:
	        	handleClearTopicAction(v);
	        	break;


		}
		
	}






	/**
	 * Adds the category fragment over R.id.content on the back stack, so Back removes it and
	 * returns to the search view.
	 */
	private void handlePickFromAllCategories() 
	{
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.addToBackStack("all");
		ft.add(R.id.content, mAllCats);
		ft.commit();
		

	}



	private void handleAddTopicAction(View v)
	{
		Topic mTopic = (Topic) v.getTag();
		addTopics(mTopic);

	}
	

    /**
     * Removes by the tagged topic's slug; an unselected slug leaves the map unchanged but still
     * refreshes the views.
     */
    private void handleClearTopicAction(View v)
    {
    	Topic slug = (Topic) v.getTag();
    	Logger.log(TAG,"Slug remove  "+slug);
    	mSelectedTopics.remove(slug.getSlug());
		mSelectedTopicsContainer.updateTagsList(mSelectedTopics);
	    mAllCats.notifyAdapter();

    }
	
	
	/**
	 * Creates the intent, passing the previously selected topics so the user can update them.
	 */
	public static Intent createIntent(Activity activity,HashMap<String,Topic> mCategory)
	{
		Intent selectKeywordsIntent = new Intent (activity, GetTopicsActivity.class);
		selectKeywordsIntent.putExtra(SELECTED_CATS,mCategory);
		return selectKeywordsIntent;
	}


	/**
	 * Redraws the tag container from the current selection before going back.
	 */
	@Override
	public void onBackClick() 
	{
		mSelectedTopicsContainer.updateTagsList(mSelectedTopics);
		onBackPressed();
	}
	
	/**
	 * Auto-complete adapter whose rows come from mSuggestionList, which each filter pass replaces.
	 * The base ArrayAdapter is given no data, so getCount and getItem are overridden.
	 */
	class TopicsSuggestionAdapter extends ArrayAdapter<Topic> {

		ArrayList<Topic>  mSuggestionList = new ArrayList<Topic>();
		ArrayList<Topic>  mAllTopics;
	    ViewHolder holder=null;
        HashMap<String, Topic> mSelectedTopics;

	
        public TopicsSuggestionAdapter(Context context, int resource, ArrayList<Topic> mTopics,HashMap<String, Topic> selectedKeywords) {
			super(context, resource);
			mAllTopics = mTopics;
			mSelectedTopics = selectedKeywords;
		}

		@Override
		public View getView (int position, View convertView, ViewGroup parent)
		{

			if (convertView == null)
			{
				convertView = getLayoutInflater().inflate (R.layout.topics_list_item, null);
				holder =new ViewHolder(convertView, (Context) parent.getContext());
				convertView.setTag(holder);
				
			}
			else
			{
				holder=(ViewHolder) convertView.getTag();
			}
			Topic topics=getItem(position);
			
			holder.mTvTitle.setText(topics.getLabel());
			
			
			return convertView;
		}
		
		
		 @Override
	        public int getCount() {
	            return mSuggestionList.size();
	        }
		 
	        @Override
	        public Topic getItem(int index) {
	            return mSuggestionList.get(index);
	        }
	        
	        @Override
	        public Filter getFilter() 
	        {
	            return new Filter() 
	            {
	                // Runs off the UI thread, as Filter does; a null query leaves values null and
	                // count 0.
	                @Override
	                protected FilterResults performFiltering(CharSequence query) 
	                {
	                    FilterResults filterResults = new FilterResults();
	                    
	                    if (query != null) 
	                    {
	                    	Logger.log(TAG,"query "+query);
	                    	ArrayList<Topic> suggestions = applySearch(query); 
	                    	filterResults.values = suggestions;
	                        filterResults.count = suggestions.size(); 
	                    }
	                    return filterResults;
	                }

	                @Override
	                protected void publishResults(CharSequence contraint, FilterResults results) 
	                {
	                    // Null values keep the previous suggestion list; a zero count invalidates
	                    // the data set instead of reporting a change.
	                    if (results != null && results.values != null)
	                    {
	                        mSuggestionList = (ArrayList<Topic>) results.values;
	                    }
	                    if (results != null && results.count > 0) 
	                    {
	                        notifyDataSetChanged();
	                    }
	                    else 
	                    {
	                        notifyDataSetInvalidated();
	                    }
	                }
	            };
	        }
	        
	        /**
	         * Case-insensitive substring match on the label that skips already selected slugs. For
	         * example, the query "ja" matches labels "Java" and "Ninja" unless their slugs are
	         * keys in mSelectedTopics.
	         */
	        private ArrayList<Topic> applySearch(CharSequence cs)
	        {
	        	ArrayList<Topic> suggestions = new ArrayList<Topic>();

	        	for(int i=0;i<mAllTopics.size();i++)
	        	{
	        		Topic topics=mAllTopics.get(i);
	        	
	        	
	        		if(topics.getLabel().toLowerCase().contains(cs.toString().toLowerCase()))
	        		{
	        			if(mSelectedTopics.get(topics.getSlug()) ==null)
	        			{
	        				suggestions.add(mAllTopics.get(i));
	        			}
	        		}
	        	}
	        	
				Logger.log(TAG,"Suggestion size "+suggestions.size());
				return suggestions;

	        }

	
	}

	/**
	 * Holds the title view, looked up once per inflated row, so rebinding a reused row skips the
	 * lookup.
	 */
	public static class ViewHolder
	{
	    TextView mTvTitle;

		ViewHolder(View view,Context mContext)
		{
			mTvTitle=(TextView) view.findViewById(R.id.tv_topic_name);
		}
	
	}
	

}
