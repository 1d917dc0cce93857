package cz.seltevex.sluzby.core.ws;

import cz.seltevex.sluzby.core.model.Commission;
import cz.seltevex.sluzby.core.model.DeleteAccountResponse;
import cz.seltevex.sluzby.core.model.SearchResult;
import cz.seltevex.sluzby.core.model.SimpleFirm;
import cz.seltevex.sluzby.core.model.ares.AresData;
import cz.seltevex.sluzby.core.model.dao.CategorySuggestions;
import cz.seltevex.sluzby.core.model.dao.LocalitySuggestions;

/**
 * The API calls of the search, suggestion, favourites, jobs and account screens. Callbacks come on
 * the main thread; getLocalities and getCategory answer on the calling thread (not the main one).
 */
public class SluzbyRestClientAsynch extends SluzbyRestClient {

    public SluzbyRestClientAsynch() {
        super();
    }

    /**
     * One page of firms (or, with isAres, of business-register entries) for what and where.
     */
    public void search(String what, String where, int nextPage, RestCallback<SearchResult.FirmsList> callback, boolean isAres) {
        String url = baseUrl + (isAres ? "ares/search" : "firms/search")
                + "?what=" + encode(what) + "&where=" + encode(where) + "&page=" + nextPage;
        getAsync(url, callback, SearchResult.FirmsList.class);
    }

    /**
     * All localities, as a conditional request: on 304 the result is the cached list.
     */
    @SuppressWarnings("unchecked")
    public RestResponse<LocalitySuggestions> getLocalities() {
        return makeRequestSync(baseUrl + "localities", null, RequestType.GET, null, null, LocalitySuggestions.class);
    }

    /**
     * All categories, as a conditional request: on 304 the result is the cached list.
     */
    @SuppressWarnings("unchecked")
    public RestResponse<CategorySuggestions> getCategory() {
        return makeRequestSync(baseUrl + "categories", null, RequestType.GET, null, null, CategorySuggestions.class);
    }

    public void getFavoriteFirms(RestCallback<SimpleFirm.FirmList> callback) {
        getSecuredAsync(baseUrl + "account/favorites", callback, SimpleFirm.FirmList.class, null);
    }

    public void deleteFavoriteFirm(int id, RestCallback<Void> callback) {
        deleteSecuredAsync(baseUrl + "account/favorites/" + id, callback, Void.class, null);
    }

    /**
     * A page of jobs; an empty category or locality does not filter.
     */
    public void getCommissions(String category, String locality, Integer page, RestCallback<Commission> callback) {
        String url = baseUrl + "commissions?category=" + encode(category) + "&locality=" + encode(locality)
                + "&page=" + page;
        getAsync(url, callback, Commission.class);
    }

    /**
     * A page of jobs from a URL the server gave (e.g. a firm's own jobs from its menu).
     */
    public void getCommissions(String url, RestCallback<Commission> callback) {
        getSecuredAsync(url, callback, Commission.class, null);
    }

    public void deleteAccount(RestCallback<DeleteAccountResponse> callback) {
        deleteSecuredAsync(baseUrl + "account", callback, DeleteAccountResponse.class, null);
    }

    /**
     * Business-register (ARES) data of the firm with the given identification number.
     */
    public void getBusinessRegisterData(String id, RestCallback<AresData> callback) {
        getAsync(baseUrl + "ares/" + encode(id), callback, AresData.class);
    }
}
