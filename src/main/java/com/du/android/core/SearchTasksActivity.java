/*
 * Shows the search screen and, when started with a search intent, reads the query text and passes
 * it to doSearch, which only logs it. The content is a placeholder fragment with a fixed layout.
 */
package com.du.android.core;

import android.app.Activity;
import android.app.Fragment;
import android.app.SearchManager;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class SearchTasksActivity extends Activity {


	private static final String LOG_TAG = "SearchTasksActivity";
	private void doSearch(String query) {
		Log.d(LOG_TAG, "Searching for" + query);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_tasks);

		// After recreation the framework restores the fragment itself, so it is added only on
		// first creation.
		if (savedInstanceState == null) {
			getFragmentManager().beginTransaction()
			.add(R.id.container, new PlaceholderFragment())
			.commit();
		}
		Intent intent = getIntent();
		// Verify the action and get the query
		if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
			String query = intent.getStringExtra(SearchManager.QUERY);
			doSearch(query);
		}

	}

	/**
	 * A placeholder fragment containing a simple view.
	 */
	public static class PlaceholderFragment extends Fragment {

		public PlaceholderFragment() {
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			View rootView = inflater.inflate(R.layout.fragment_search_tasks, container, false);
			return rootView;
		}
	}

}
