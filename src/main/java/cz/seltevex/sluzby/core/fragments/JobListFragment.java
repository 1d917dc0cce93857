/*
 * Shows commissions as a list that loads one more page whenever the user scrolls near its end.
 * onActivityCreated starts the first request with the category and locality saved in preferences,
 * or, for a retained instance, puts the kept jobList into a new adapter. getMoreResults sends one
 * page request, built either from the filter values and nextPage or from the given url. Its
 * callback appends the results, moves nextPage on and sets canGetMoreResults again. The scroll
 * callbacks record the visible range, and isScrollCompleted uses it to ask for the next page. A
 * filter returned by JobFilterActivity clears the list, sets nextPage back to 1, drops url and
 * starts again from page one.
 */
package cz.seltevex.sluzby.core.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.ListFragment;

import cz.seltevex.sluzby.core.PrefManager;
import cz.seltevex.sluzby.core.R;
import cz.seltevex.sluzby.core.activities.JobDetailActivity;
import cz.seltevex.sluzby.core.activities.JobFilterActivity;
import cz.seltevex.sluzby.core.adapter.JobListAdapter;
import cz.seltevex.sluzby.core.model.Commission;
import cz.seltevex.sluzby.core.model.Job;
import cz.seltevex.sluzby.core.model.dao.Category;
import cz.seltevex.sluzby.core.model.dao.Locality;
import cz.seltevex.sluzby.core.utils.ErrorHandler;
import cz.seltevex.sluzby.core.ws.RestCallback;
import cz.seltevex.sluzby.core.ws.RestResponse;
import cz.seltevex.sluzby.core.ws.SluzbyRestClientAsynch;

import java.util.ArrayList;

public class JobListFragment extends ListFragment implements AbsListView.OnScrollListener {

    /**
     * Extra keys that onActivityResult reads from the Intent returned by the filter screen.
     */
    public static final String FILTER_CATEGORY = "FILTER_CATEGORY";
    public static final String FILTER_LOCALITY = "FILTER_LOCALITY";

    /**
     * Holds every page received so far, in order. It is null only before the first
     * onActivityCreated, which is how a fresh instance is told apart from a retained one.
     */
    public ArrayList<Job> jobList;
    /**
     * Set only through newInstance(url); while set, pages come from this address instead of the
     * filter values.
     */
    private String url;
    // the filter of the first page, used again for the later pages
    private String currentCategory = "";
    private String currentLocality = "";
    private JobListAdapter jobListAdapter;
    private ProgressBar progressBar;
    /**
     * Item count from the cursor of the last successful response; while null, isScrollCompleted
     * never asks for more.
     */
    public Integer itemsTotalCount;
    /**
     * Page to request next, taken from cursor.nextPage after each success; null marks the last
     * page, and getMoreResults then sends nothing.
     */
    public Integer nextPage = 1;
    private TextView errorTextView;
    private LinearLayout footerView;
    //serves for pagination
    private boolean canGetMoreResults = true;
    /**
     * Last values from onScroll and onScrollStateChanged, compared in isScrollCompleted.
     */
    private int currentFirstVisibleItem;
    private int currentVisibleItemCount;
    private int currentScrollState;
    /**
     * Passed to startActivityForResult; onActivityResult does not compare it and only checks the
     * data for null.
     */
    private static final int FILTER_REQUEST_CODE = 202;

    public static JobListFragment newInstance() {
        return new JobListFragment();
    }

    public static JobListFragment newInstance(final String url) {
        final JobListFragment jobListFragment = newInstance();
        jobListFragment.url = url;
        return jobListFragment;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // The retained instance keeps jobList, nextPage and the filters across configuration
        // changes, so the list is not fetched again.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_job, container, false);
        // Inflated without a parent because the ListView takes it as a footer in onViewCreated.
        footerView = (LinearLayout) inflater.inflate(R.layout.footer_search_result_list, null);

        return view;
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        errorTextView = (TextView) view.findViewById(android.R.id.empty);
        // The loading row is no job, so it is not selectable and a tap on it opens nothing.
        getListView().addFooterView(footerView, null, false);
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getActivity().setTitle(R.string.jobs);
        getListView().setOnScrollListener(this);

        // A null list means nothing was loaded yet; otherwise the retained data is shown again
        // without a request.
        if (null == jobList) {
            progressBar.setVisibility(View.VISIBLE);
            jobList = new ArrayList<>();
            final Category commissionCategory = PrefManager.getCommissionFilterCategory();
            final Locality commissionLocality = PrefManager.getCommissionFilterLocality();
            //if preferences empty for category and locality send empty string
            getMoreResults(null != commissionCategory ? commissionCategory.getValue() : "", null != commissionLocality ? commissionLocality.getValue() : "");
        } else {
            // The new view has a new ListView, so an adapter is built here around the kept
            // jobList.
            jobListAdapter = new JobListAdapter(getActivity(), jobList);
            getListView().setAdapter(jobListAdapter);
        }
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        inflater.inflate(R.menu.menu_job_list, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {

        final int id = item.getItemId();

        // Only the filter item opens anything, yet true is returned for every item.
        if (id == R.id.action_filter) {
            final Intent jobFilterIntent = new Intent(getActivity(), JobFilterActivity.class);
            startActivityForResult(jobFilterIntent, FILTER_REQUEST_CODE);
        }

        return true;
    }

    @Override
    public void onListItemClick(final ListView l, final View v, final int position, final long id) {
        final Intent i = new Intent(getActivity(), JobDetailActivity.class);
        // The position can index jobList directly because the footer comes after all jobs and
        // cannot be selected.
        i.putExtra("JOB", jobList.get(position));
        startActivity(i);
    }

    /**
     * Sends one page request and, on success, appends the page through the callback. With a url,
     * page 1 uses the url as it is and later pages add the page number, so "a?x=1" with nextPage 2
     * becomes "a?x=1&page=2".
     */
    private void getMoreResults(final String category, final String locality) {
        //if null then no more result - its last page
        if (null == nextPage) {
            return;
        }
        // Kept so that pages requested while scrolling use the same filter as the first page.
        currentCategory = category;
        currentLocality = locality;
        final SluzbyRestClientAsynch restClient = new SluzbyRestClientAsynch();
        final RestCallback<Commission> callback = new RestCallback<Commission>() {
            @Override
            public void onCompleted(final RestResponse<Commission> response) {
                progressBar.setVisibility(View.GONE);
                // A page counts as a success only with a result, a commission list and a non-zero
                // itemsCount. A filter that matches nothing therefore goes to the error branch,
                // which removes the footer and lets ErrorHandler report it.
                if (null != response.getResult() && null != response.getResult().commissions && 0 != response.getResult().cursor.itemsCount.intValue()) {
                    nextPage = response.getResult().cursor.nextPage;
                    // The last page has arrived, so the loading row is removed for good.
                    if (null == nextPage) {
                        getListView().removeFooterView(footerView);
                    }
                    itemsTotalCount = response.getResult().cursor.itemsCount;
                    jobList.addAll(response.getResult().commissions);
                    // The adapter is created with the first successful page; later pages only
                    // notify it.
                    if (null == jobListAdapter) {
                        jobListAdapter = new JobListAdapter(getActivity(), jobList);
                        setListAdapter(jobListAdapter);
                    }
                    getListView().setVisibility(View.VISIBLE);
                    footerView.setVisibility(View.GONE);
                    jobListAdapter.notifyDataSetChanged();
                    // Allows the next page request, which isScrollCompleted blocked while this one
                    // was running.
                    canGetMoreResults = true;
                } else {
                    getListView().removeFooterView(footerView);
                    ErrorHandler.displayError(getView(), response.getStatusCode(), response.getException(), getActivity());
                }
            }

            @Override
            public void onStarting() {

            }
        };
        //if url is okay - use it otherwise generate new
        if (null == url) {
            // Without a url, the filter values and page number go to the client separately.
            restClient.getCommissions(category, locality, nextPage, callback);
        } else {
            // Later pages of the given url carry the page number, as the filtered list does.
            restClient.getCommissions(1 == nextPage ? url : url + (url.contains("?") ? "&" : "?") + "page=" + nextPage, callback);
        }
    }

    @Override
    public void onScrollStateChanged(final AbsListView view, final int scrollState) {
        // The need for more data is checked only when the scroll state changes, not on every
        // onScroll call.
        this.currentScrollState = scrollState;
        this.isScrollCompleted();
    }

    @Override
    public void onScroll(final AbsListView view, final int firstVisibleItem, final int visibleItemCount, final int totalItemCount) {
        this.currentFirstVisibleItem = firstVisibleItem;
        this.currentVisibleItemCount = visibleItemCount;
    }

    /**
     * Requests the next page when the visible range reaches within three items of the end of
     * jobList.
     */
    private void isScrollCompleted() {
        //no successful response yet - total count unknown
        if (null == itemsTotalCount) {
            return;
        }
        // Everything the server reported is loaded, so the loading row is removed and no request
        // is made.
        if (jobList.size() >= itemsTotalCount) {
            getListView().removeFooterView(footerView);
            return;
        }
        if (!canGetMoreResults) {
            return;
        }

        // Example: with 20 jobs, first visible 10 and 8 visible, 18 > 17, so the next page is
        // requested.
        if ((this.currentFirstVisibleItem + this.currentVisibleItemCount) > (jobList.size() - 3)) {
            // Cleared before the request so further scroll events send no duplicate request until
            // the callback sets it again.
            canGetMoreResults = false;
            footerView.setVisibility(View.VISIBLE);
            getMoreResults(currentCategory, currentLocality);
        }
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A filter screen closed without data leaves the current list as it is.
        if (null == data) {
            return;
        }

        errorTextView.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        // Hidden until the callback shows the list again, so the old rows do not show while the
        // new filter loads.
        getListView().setVisibility(View.GONE);
        footerView.setVisibility(View.GONE);
        final Category category = (Category) data.getSerializableExtra(FILTER_CATEGORY);
        final Locality locality = (Locality) data.getSerializableExtra(FILTER_LOCALITY);
        // The list is cleared and nextPage reset before the request, so the new results start at
        // page 1 in an empty list.
        jobList.clear();
        nextPage = 1;
        // A chosen filter lists from all commissions, also in a firm's own list.
        url = null;
        // A missing filter or one with an empty value is sent as an empty string.
        getMoreResults(null != category && !TextUtils.isEmpty(category.getValue()) ? category.getValue() : "", null != locality && !TextUtils.isEmpty(locality.getValue()) ? locality.getValue() : "");
    }
}
