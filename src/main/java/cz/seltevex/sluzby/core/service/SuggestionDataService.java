/*
 * Refreshes the locally stored locality and category suggestions from the REST service, localities
 * first and then categories. Each step gets its response directly from the client and changes the
 * table only when that response is valid, is not 304 Not Modified and holds a non-empty list. In
 * that case it deletes every row and saves each received item in a single transaction, after
 * tagging it with its suggestion type. Any other outcome leaves the stored rows as they were.
 */
package cz.seltevex.sluzby.core.service;

import android.app.IntentService;
import android.content.Intent;

import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.sql.language.Delete;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;
import com.raizlabs.android.dbflow.structure.database.transaction.ITransaction;

import cz.msebera.android.httpclient.HttpStatus;

import cz.seltevex.sluzby.core.database.AppDatabase;
import cz.seltevex.sluzby.core.model.dao.BaseSuggestData;
import cz.seltevex.sluzby.core.model.dao.Category;
import cz.seltevex.sluzby.core.model.dao.CategorySuggestions;
import cz.seltevex.sluzby.core.model.dao.Locality;
import cz.seltevex.sluzby.core.model.dao.LocalitySuggestions;
import cz.seltevex.sluzby.core.utils.Strings;
import cz.seltevex.sluzby.core.ws.RestResponse;
import cz.seltevex.sluzby.core.ws.SluzbyRestClientAsynch;

public class SuggestionDataService extends IntentService {


    public SuggestionDataService() {
        super("SuggestionDataService");
    }


    @Override
    protected void onHandleIntent(Intent intent) {

        SluzbyRestClientAsynch sluzbyRestClient = new SluzbyRestClientAsynch();

        // An invalid locality response is only logged, so categories are still refreshed
        // afterwards.
        saveLocality(sluzbyRestClient);
        saveCategory(sluzbyRestClient);
    }

    private void saveLocality(SluzbyRestClientAsynch sluzbyRestClient) {

        final RestResponse<LocalitySuggestions> response = sluzbyRestClient.getLocalities();
        // On an invalid response the exception's stack trace is printed and the stored localities
        // stay as they are.
        if( !response.isValid() ) {
            response.getException().printStackTrace();
        }
        else {
            // A 304, a null result or an empty list all leave the existing rows in place, so an
            // empty answer never wipes the table.
            if( response.getStatusCode() != HttpStatus.SC_NOT_MODIFIED && response.getResult() != null && response.getResult().suggestions != null && response.getResult().suggestions.size() != 0 ) {
                // The delete and the saves share one transaction, so a failure part way through
                // does not leave an emptied or half-filled table committed.
                FlowManager.getDatabase(AppDatabase.class)
                           .executeTransaction(new ITransaction() {

                                                   @Override
                                                   public void execute(DatabaseWrapper databaseWrapper) {

                                                       // Every row is removed first so localities no longer
                                                       // sent by the server disappear locally.
                                                       new Delete().from(Locality.class).execute();

                                                       for(Locality locality : response.getResult().suggestions) {
                                                           // The REGION_SUGGEST tag marks these rows as
                                                           // locality suggestions.
                                                           locality.setSuggestDataType(BaseSuggestData.SuggestDataType.REGION_SUGGEST);
                                                           // A search form of the title from
                                                           // Strings.prepareForSearch is stored beside the
                                                           // displayed title.
                                                           locality.setTitleForSearch(Strings.prepareForSearch(locality.getTitle()));
                                                           FlowManager.getModelAdapter(Locality.class).save(locality);
                                                       }


                                                   }
                                               }
                                              );
            }
        }
    }

    private void saveCategory(SluzbyRestClientAsynch sluzbyRestClient) {

        final RestResponse<CategorySuggestions> response = sluzbyRestClient.getCategory();
        // As with localities, an invalid response is only logged and the stored categories are
        // kept.
        if( !response.isValid() ) {

            response.getException()
                    .printStackTrace();
        }
        else {
            // The same guard as for localities: only a fresh, non-empty list replaces the stored
            // categories.
            if( response.getStatusCode() != HttpStatus.SC_NOT_MODIFIED && response.getResult() != null && response.getResult().suggestions != null && response.getResult()
                                                                                                                                        .suggestions
                                                                                                                                        .size() != 0 ) {
                FlowManager.getDatabase(AppDatabase.class)
                           .executeTransaction(new ITransaction() {

                                                   @Override
                                                   public void execute(DatabaseWrapper databaseWrapper) {

                                                       // Every category row is deleted inside the
                                                       // transaction before the new list is saved.
                                                       new Delete().from(Category.class).execute();

                                                       for(Category category : response.getResult().suggestions) {
                                                           // The SERVICE_SUGGEST tag marks these rows as
                                                           // category suggestions; it is set before initForDb
                                                           // and the save.
                                                           category.setSuggestDataType(BaseSuggestData.SuggestDataType.SERVICE_SUGGEST);
                                                           category.initForDb();
                                                           FlowManager.getModelAdapter(Category.class).save(category);
                                                       }

                                                   }
                                               });
            }
        }
    }

}
