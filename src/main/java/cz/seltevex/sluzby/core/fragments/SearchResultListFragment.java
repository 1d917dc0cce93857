/*
 * Shows the search results held by the SearchResultClient singleton as a list that asks for
 * another page when the user scrolls near its end. onActivityCreated attaches the scroll listener,
 * registers a local broadcast receiver and sets the adapter. onScroll records the visible window,
 * and each scroll state change calls isScrollCompleted, which either removes the loading footer or
 * requests more results. When the client broadcasts, the receiver refreshes the adapter, shows an
 * error or the empty message, and hides the footer. Tapping a row opens the browser activity with
 * the whole list and the tapped position.
 */
package cz.seltevex.sluzby.core.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.ListFragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import cz.seltevex.sluzby.core.R;
import cz.seltevex.sluzby.core.activities.SearchResultBrowserActivity;
import cz.seltevex.sluzby.core.adapter.SearchResultAdapter;
import cz.seltevex.sluzby.core.model.SearchResult;
import cz.seltevex.sluzby.core.utils.ErrorHandler;
import cz.seltevex.sluzby.core.ws.SearchResultClient;

import java.util.ArrayList;

public class SearchResultListFragment extends ListFragment implements AbsListView.OnScrollListener{
    /**
     * Read from the "or" argument in onCreate; when true the loading footer is never added.
     */
    boolean isInARES = false;

    SearchResultReciever searchResultReciever;

    /**
     * Taken from the client's searchResults field; onReceive assigns it again on every broadcast.
     */
    ArrayList<SearchResult> mData;
    SearchResultAdapter mAdapter;

    private LinearLayout footerView;
    /**
     * Set once an error or empty result has been shown and never reset, so a recreated view gets
     * the client's message back in onViewCreated.
     */
    private boolean shouldDisplayEmptyView = false;

    /**
     * Both are written by onScroll and read by isScrollCompleted to see how close the user is to
     * the end.
     */
    private int currentFirstVisibleItem;
    private int currentVisibleItemCount;

    private int currentScrollState;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mData = SearchResultClient.getInstance().searchResults;
        isInARES = getArguments().getBoolean("or");
        // The instance survives configuration changes, so the flags and receiver reference outlive
        // each recreated view.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_search_result_list, container, false);
        // Inflated without a parent, because the ListView takes it as a footer in onViewCreated.
        footerView = (LinearLayout) inflater.inflate(R.layout.footer_search_result_list, null);
        return  view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Log.d("CreateView", String.valueOf(shouldDisplayEmptyView));
        if(shouldDisplayEmptyView) {
            TextView emptyTextView = (TextView) view.findViewById(android.R.id.empty);
            emptyTextView.setText(SearchResultClient.getInstance().message);
        }
        if(!isInARES) {
            // onViewCreated runs before onActivityCreated, so the footer is added before
            // setListAdapter. On older platform versions, addFooterView must come before the
            // adapter is set. The loading row is no result, so it is not selectable.
            getListView().addFooterView(footerView, null, false);
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getListView().setOnScrollListener(this);
        Log.d("Fragment", "register reciever");
        // The retained fragment comes here again for each new view; the earlier receiver goes.
        if (searchResultReciever != null) LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(searchResultReciever);
        searchResultReciever = new SearchResultReciever();
        IntentFilter intentFilter =
                new IntentFilter("cz.seltevex.sluzby.core.SEARCH_RESULT_BROADCAST");
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(searchResultReciever, intentFilter);

        // Without client data no adapter is set.
        if(mData != null) {
            mAdapter = new SearchResultAdapter(getActivity(), mData);
            setListAdapter(mAdapter);
        }
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        Intent intent = new Intent(getActivity(), SearchResultBrowserActivity.class);
        // The whole list goes along with the tapped position; the footer row sits after the
        // results and is not selectable, so position indexes mData.
        intent.putExtra("data", mData);
        intent.putExtra("pos", position);
        startActivity(intent);
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int scrollState) {
        // Called on every state change, including the return to idle, so the near-end check runs
        // at the start and end of each scroll.
        this.currentScrollState = scrollState;
        this.isScrollCompleted();
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        this.currentFirstVisibleItem = firstVisibleItem;
        this.currentVisibleItemCount = visibleItemCount;
    }

    private void isScrollCompleted() {
        //no page has come yet - total count unknown
        if (SearchResultClient.getInstance().itemsTotalCount == null) {
            return;
        }
        // itemsTotalCount is unboxed here; once every result is held, the footer is removed
        // instead of another page being asked for.
        if(mData.size() >= SearchResultClient.getInstance().itemsTotalCount) {
            getListView().removeFooterView(footerView);
        } else {
            // Asks for more when the last visible row is within three rows of the end, e.g. 20
            // results, first visible 10, 8 visible: 18 > 17 requests; first visible 5: 13 > 17
            // does not.
            if ((this.currentFirstVisibleItem + this.currentVisibleItemCount) > (mData.size() - 3)) {
                footerView.setVisibility(View.VISIBLE);
                SearchResultClient.getInstance().getMoreSearchResults(getActivity());
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Unregistered in onDestroy rather than with the view, since one receiver serves the
        // retained fragment across view recreations.
        if (searchResultReciever != null) {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(searchResultReciever);
        }
    }

    private class SearchResultReciever extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Picks up the client's list, then has the adapter redraw.
            mData = SearchResultClient.getInstance().searchResults;
            mAdapter.notifyDataSetChanged();
            // A client exception takes precedence over an empty list; both paths set
            // shouldDisplayEmptyView so the message survives view recreation.
            if (SearchResultClient.getInstance().getException() != null) {
                shouldDisplayEmptyView = true;
                ErrorHandler.displayError(getListView().getEmptyView(), SearchResultClient.getInstance().getException().statusCode, SearchResultClient.getInstance().getException(), getActivity());
            } else if (mData.isEmpty()) {
                shouldDisplayEmptyView = true;
                TextView emptyTextView = (TextView) getListView().getEmptyView().findViewById(android.R.id.empty);
                emptyTextView.setText(SearchResultClient.getInstance().message);
            }

            // The footer is hidden after every broadcast, whatever the outcome; isScrollCompleted
            // shows it again with the next request.
            footerView.setVisibility(View.GONE);
        }
    }
}
