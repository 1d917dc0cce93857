/*
 * Runs one page of a firm search in the background from the intent's extras, stores the outcome in
 * the shared SearchResultClient singleton, and then sends a local broadcast so listeners can read
 * that state. The callback either appends the page of firms and updates the paging fields, stores
 * a server message, or stores the exception, and it broadcasts after any of these.
 */
package cz.seltevex.sluzby.core.service;

import android.app.IntentService;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import cz.seltevex.sluzby.core.R;
import cz.seltevex.sluzby.core.SluzbyApplication;
import cz.seltevex.sluzby.core.model.SearchResult;
import cz.seltevex.sluzby.core.model.Section;
import cz.seltevex.sluzby.core.ws.RestCallback;
import cz.seltevex.sluzby.core.ws.RestResponse;
import cz.seltevex.sluzby.core.ws.SearchResultClient;
import cz.seltevex.sluzby.core.ws.SluzbyRestClientAsynch;

import java.util.ArrayList;

public class SearchResultService extends IntentService {

    public static final String NEXT_PAGE = "NEXT_PAGE";
    public static final String NEXT_PAGE_RESULT = "NEXT_PAGE_RESULT";
    public static final String NEXT_PAGE_SEARCH_RESULT = "NEXT_PAGE_SEARCH_RESULT";
    public static final String WHAT = "WHAT";
    public static final String WHERE = "WHERE";
    public static final String IS_ARES = "IS_ARES";

    public static final String SEARCH_RESULT_BROADCAST = "cz.seltevex.sluzby.core.SEARCH_RESULT_BROADCAST";

    public SearchResultService() {
        super("SearchResultService");
    }


    @Override
    protected void onHandleIntent(Intent intent) {
        // A missing NEXT_PAGE extra becomes -1 and is passed to the search unchanged.
        int nextPage = intent.getIntExtra(NEXT_PAGE, -1);
        String what = intent.getStringExtra(WHAT);
        String where = intent.getStringExtra(WHERE);
        boolean isAres = intent.getBooleanExtra(IS_ARES, false);
        new SluzbyRestClientAsynch().search(what, where, nextPage, new RestCallback<SearchResult.FirmsList>() {
            @Override
            public void onStarting() {

            }

            @Override
            public void onCompleted(RestResponse<SearchResult.FirmsList> response) {
                // A null response updates no state; only the broadcast below is sent.
                if (response != null && response.getResult() != null) {
                    // Clearing the exception first keeps an error from an earlier request from
                    // showing beside this result.
                    SearchResultClient.getInstance().setException(null);
                    if (response.getResult().resultType.equals("firms")) {
                        ArrayList<SearchResult> firmsList = response.getResult().firms;
                        // An empty page sets the not-found message, but its cursor is still
                        // recorded below.
                        if(firmsList.size() == 0)
                            SearchResultClient.getInstance().message = SluzbyApplication.getContext().getString(R.string.error_not_found);

                        if (response.getResult().sections != null) {
                            // Each section is attached to the firm at its position within this
                            // page, before the page is appended, so positions index this page and
                            // not the accumulated list.
                            for (Section section : response.getResult().sections) {
                                firmsList.get(section.position).section = section;
                            }
                        }
                        // Appends rather than replaces, so results from successive pages build up
                        // in one list.
                        SearchResultClient.getInstance().searchResults.addAll(firmsList);
                        SearchResultClient.getInstance().nextPage = response.getResult().cursor.nextPage;
                        SearchResultClient.getInstance().itemsTotalCount = response.getResult().cursor.itemsCount;
                        // More results are offered only while the cursor names a next page; a null
                        // nextPage on the last page turns loading off.
                        SearchResultClient.getInstance().canGetMoreResults = response.getResult().cursor.nextPage != null;
                    }
                    else if(response.getResult().resultType.equals("message"))
                        SearchResultClient.getInstance().message = response.getResult().message;
                }
                else if(response != null)
                    SearchResultClient.getInstance().setException(response.getException());
                // The broadcast carries no extras; receivers read the results from
                // SearchResultClient.
                Intent i = new Intent(SEARCH_RESULT_BROADCAST);
                LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(i);
            }
        }, isAres);
    }
}
