/*
 * Holds the state of one paged search for the whole app and starts SearchResultService to fetch
 * each page. startSearchResultService records the query, and getMoreSearchResults repeats it for
 * the next page. start does nothing while canGetMoreResults is false or nextPage is null, and it
 * clears the flag before each request, so one page load is started at a time. Since nextPage and
 * the flag carry over, deleteSearchResults must run before a new query, or the new query starts
 * from the old page.
 */
package cz.seltevex.sluzby.core.ws;

import android.content.Context;
import android.content.Intent;

import cz.seltevex.sluzby.core.R;
import cz.seltevex.sluzby.core.SluzbyApplication;
import cz.seltevex.sluzby.core.model.SearchResult;
import cz.seltevex.sluzby.core.service.SearchResultService;
import cz.seltevex.sluzby.core.ws.Exceptions.RestError;

import java.util.ArrayList;

public class SearchResultClient {
    private static SearchResultClient ourInstance = new SearchResultClient();

    private String what;
    private String where;
    public String message;
    private RestError exception;

    private boolean isAresSearch;

    public ArrayList<SearchResult> searchResults = new ArrayList<>();

    public Integer nextPage = 1;
    public Integer itemsTotalCount;

    public boolean canGetMoreResults = true;

    public static SearchResultClient getInstance() {
        return ourInstance;
    }

    private SearchResultClient() {
    }

    public void startSearchResultService(Context context, String what, String where, boolean isAresSearch) {
        this.what = what;
        this.where = where;
        this.isAresSearch = isAresSearch;

        start(context, what, where, isAresSearch);
    }

    public void getMoreSearchResults(Context context) {
        start(context, what, where, isAresSearch);
    }

    public void deleteSearchResults() {
        searchResults = new ArrayList<>();
        nextPage = 1;
        canGetMoreResults = true;
    }

    private void start(Context context, String what, String where, boolean isAresSearch) {
        if (nextPage == null || !canGetMoreResults) {
            return;
        }
        // Cleared before the service starts, so a second call does nothing until the flag is set
        // back to true, as deleteSearchResults does.
        canGetMoreResults = false;
        Intent intent = new Intent(context, SearchResultService.class);
        intent.putExtra(SearchResultService.NEXT_PAGE, nextPage);
        intent.putExtra(SearchResultService.WHAT, what);
        intent.putExtra(SearchResultService.WHERE, where);
        intent.putExtra(SearchResultService.IS_ARES, isAresSearch);

        context.startService(intent);
    }

    public RestError getException() {
        return exception;
    }

    public void setException(RestError exception) {
        this.exception = exception;

        // Null clears the error after a successful search. Code -1 covers every thrown error except
        // an unknown host, -2 an unknown host; both read as no connection, as ErrorHandler shows
        // them. HTTP codes show the error's own message.
        if( exception == null ){
            // message keeps its previous text here; only the stored exception is cleared.
            return;
        }
        if( exception.statusCode == -1 || exception.statusCode == -2 ){
            message = SluzbyApplication.getContext().getString(R.string.error_no_connection);
        } else {
            message = exception.getMessage();
        }
    }
}
