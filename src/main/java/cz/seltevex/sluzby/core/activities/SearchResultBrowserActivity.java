/*
 * Shows search results one per page in a swipeable pager and loads further result pages as the
 * user nears the end. The initial list, start position and query values come from the launching
 * Intent. onPageSelected asks the SearchResultClient singleton for more results once the user is
 * within four items of the end, and then blocks further requests. SearchResultReciever receives
 * the local broadcast that the client's results changed, swaps in the client's list and re-enables
 * loading. The "n/total" label and the prev/next buttons are refreshed after every page change and
 * every data update.
 */
package cz.seltevex.sluzby.core.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.ShareActionProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import cz.seltevex.sluzby.core.R;
import cz.seltevex.sluzby.core.adapter.SearchDetailViewPagerAdapter;
import cz.seltevex.sluzby.core.model.SearchResult;
import cz.seltevex.sluzby.core.ws.SearchResultClient;

import java.util.ArrayList;

/**
 * Listens to its own pager, registered in onCreate, so that pos always mirrors the page on screen.
 */
public class SearchResultBrowserActivity extends AppCompatActivity implements ViewPager.OnPageChangeListener {

    public static final String EXTRA_DATA = "data";
    public static final String EXTRA_POS = "pos";
    public static final String EXTRA_WHERE = "where";
    public static final String EXTRA_WHAT = "what";

    private ViewPager mViewPager;
    private SearchDetailViewPagerAdapter mAdapter;

    /**
     * Starts as the list passed in the Intent and is replaced by the client's full list on each
     * broadcast.
     */
    public ArrayList<SearchResult> mData;
    public int pos;
    public String mWhere;
    public String mWhat;
    private TextView mTvPagination;

    public Integer itemsCount;

    private View mBtnNext;
    private View mBtnPrev;

    public boolean mOrSearch;
    /**
     * Set to false once a load request is sent, and back to true only when the receiver sees new
     * data, so at most one request is pending at a time.
     */
    private boolean shouldGetMore = true;
    private RelativeLayout detailViewPagerInidicator;
    private ShareActionProvider mShareActionProvider;
    private SearchResultReciever mReciever;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_detail);

        // Unchecked cast of the serialized extra; the launcher must put an ArrayList of
        // SearchResult under EXTRA_DATA.
        mData = (ArrayList<SearchResult>) getIntent().getExtras().getSerializable(EXTRA_DATA);
        pos = getIntent().getIntExtra(EXTRA_POS, 0);


        mWhere = getIntent().getStringExtra(EXTRA_WHERE);
        mWhat = getIntent().getStringExtra(EXTRA_WHAT);

        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setElevation(0);

        mReciever = new SearchResultReciever();
        IntentFilter filter = new IntentFilter("cz.seltevex.sluzby.core.SEARCH_RESULT_BROADCAST");
        // Registered here and unregistered in onDestroy, so updates reach the activity only during
        // its lifetime.
        LocalBroadcastManager.getInstance(this).registerReceiver(mReciever, filter);

        // Must run before the adapter is set, because mViewPager is looked up in initGUI.
        initGUI();

        mAdapter = new SearchDetailViewPagerAdapter(getSupportFragmentManager(), mData);
        mViewPager.setAdapter(mAdapter);
        mViewPager.setCurrentItem(pos);
        mViewPager.setOnPageChangeListener(this);

        // With zero or one result there is nothing to page through, so the indicator bar with the
        // label and buttons is hidden.
        if (mData == null || mData.size() <= 1) {
            detailViewPagerInidicator.setVisibility(View.GONE);
        }
    }

    private void initGUI() {
        detailViewPagerInidicator = (RelativeLayout) findViewById(R.id.detailViewPagerInidicator);
        mViewPager = (ViewPager) findViewById(R.id.vpDetail);

        mBtnNext = findViewById(R.id.btnNext);
        mBtnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mViewPager != null && pos < mData.size()) mViewPager.setCurrentItem(pos + 1);
            }
        });

        mBtnPrev = findViewById(R.id.btnPrev);
        mBtnPrev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mViewPager != null && pos > 0) mViewPager.setCurrentItem(pos - 1);
            }
        });

        mTvPagination = (TextView) findViewById(R.id.tvPagination);
        updatePagination();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mReciever);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }

        // Calls super even after handling Up, so the base class still sees the item.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPageSelected(int selectedPosition) {
        pos = selectedPosition;
        updatePagination();
        // load the next page of results when nearing the end
        if (pos >= mData.size() - 4 && shouldGetMore) {
            SearchResultClient.getInstance().getMoreSearchResults(this);
            shouldGetMore = false;
        }
    }

    private void updatePagination() {
        if (mTvPagination != null)
            mTvPagination.setText((pos + 1) + "/" + SearchResultClient.getInstance().itemsTotalCount);
        mBtnPrev.setEnabled(pos > 0);
        mBtnNext.setEnabled(pos < mData.size() - 1);
        // Disabled buttons are dimmed to half opacity so the first and last pages look different.
        mBtnPrev.setAlpha(mBtnPrev.isEnabled() ? 1f : 0.5f);
        mBtnNext.setAlpha(mBtnNext.isEnabled() ? 1f : 0.5f);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    private class SearchResultReciever extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            // Reads the client's full list rather than anything in the Intent, so the pager now
            // shows every result loaded so far.
            mData = SearchResultClient.getInstance().searchResults;
            mAdapter.setData(mData);
            updatePagination();
            shouldGetMore = true;
        }
    }
}
