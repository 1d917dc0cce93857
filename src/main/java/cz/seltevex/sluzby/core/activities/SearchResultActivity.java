package cz.seltevex.sluzby.core.activities;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import cz.seltevex.sluzby.core.R;
import cz.seltevex.sluzby.core.fragments.SearchResultListFragment;
import cz.seltevex.sluzby.core.fragments.SearchResultMapFragment;
import cz.seltevex.sluzby.core.model.dao.BaseSuggestData;
import cz.seltevex.sluzby.core.model.dao.Category;
import cz.seltevex.sluzby.core.model.dao.Locality;
import cz.seltevex.sluzby.core.ws.SearchResultClient;

/**
 * Starts a search and shows its results as a list, or on a map. Callers clear the previous
 * results (SearchResultClient.deleteSearchResults) before they start this activity.
 */
public class SearchResultActivity extends AppCompatActivity {

    public static final String EXTRA_WHAT = "what";
    public static final String EXTRA_CATEGORY = "category";
    public static final String EXTRA_LOCALITY = "locality";
    public static final String EXTRA_WHERE_TYPE = "where_type";
    /**
     * true: "what" is a full-text search term (firm names and id numbers) rather than a category.
     */
    public static final String EXTRA_OR = "or";

    private static final String STATE_SHOWS_MAP = "STATE_SHOWS_MAP";
    private static final int MENU_SWITCH = 1;

    private boolean showsMap = false;
    private boolean isOrSearch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_fragment_wrapper);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Category category = (Category) getIntent().getSerializableExtra(EXTRA_CATEGORY);
        Locality locality = (Locality) getIntent().getSerializableExtra(EXTRA_LOCALITY);
        BaseSuggestData.SuggestDataType whereType = (BaseSuggestData.SuggestDataType) getIntent().getSerializableExtra(EXTRA_WHERE_TYPE);
        isOrSearch = getIntent().getBooleanExtra(EXTRA_OR, false);

        // A category search sends the category's value; otherwise the typed text is sent.
        String what = category != null && category.getValue() != null ? category.getValue() : getIntent().getStringExtra(EXTRA_WHAT);
        String where = locality != null && whereType != BaseSuggestData.SuggestDataType.REGION_ANYWHERE ? locality.getValue() : null;
        setTitle(category != null ? category.getTitle() : what);
        if (locality != null && where != null) {
            getSupportActionBar().setSubtitle(locality.getTitle());
        }

        if (savedInstanceState == null) {
            SearchResultClient.getInstance().startSearchResultService(this, what == null ? "" : what, where == null ? "" : where, isOrSearch);
            showFragment();
        } else {
            showsMap = savedInstanceState.getBoolean(STATE_SHOWS_MAP);
        }
    }

    private void showFragment() {
        Fragment fragment;
        if (showsMap) {
            fragment = SearchResultMapFragment.newInstance(SearchResultClient.getInstance().searchResults);
        } else {
            fragment = new SearchResultListFragment();
            Bundle args = new Bundle();
            args.putBoolean(EXTRA_OR, isOrSearch);
            fragment.setArguments(args);
        }
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(Menu.NONE, MENU_SWITCH, Menu.NONE, showsMap ? R.string.search_result_show_list : R.string.search_result_show_map)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        } else if (item.getItemId() == MENU_SWITCH) {
            showsMap = !showsMap;
            showFragment();
            invalidateOptionsMenu();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(STATE_SHOWS_MAP, showsMap);
    }
}
