/*
 * Lists the most recent saved searches and reruns one when it is tapped. onActivityCreated
 * installs a SearchHistoryAdapter with no cursor and starts loader 0. The CursorLoader queries
 * SearchHistory.CONTENT_URI, and the loader callbacks swap the resulting cursor into the adapter
 * or clear it on reset. A tap rebuilds the category, locality and search type from the row, clears
 * cached search results, starts SearchResultActivity and saves the search to history again.
 */
package cz.seltevex.sluzby.core.fragments;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.cursoradapter.widget.CursorAdapter;
import androidx.fragment.app.ListFragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import cz.seltevex.sluzby.core.R;
import cz.seltevex.sluzby.core.activities.SearchResultActivity;
import cz.seltevex.sluzby.core.model.dao.BaseSuggestData;
import cz.seltevex.sluzby.core.model.dao.Category;
import cz.seltevex.sluzby.core.model.dao.Locality;
import cz.seltevex.sluzby.core.model.dao.SearchHistory;
import cz.seltevex.sluzby.core.ws.SearchResultClient;

import java.util.Calendar;
import java.util.Locale;

public class HistoryFragment extends ListFragment implements LoaderManager.LoaderCallbacks<Cursor> {

    private SearchHistoryAdapter adapter;

    public static HistoryFragment newInstance() {
        return new HistoryFragment();
    }

    public HistoryFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        getActivity().setTitle(R.string.search_history);
        return inflater.inflate(R.layout.fragment_history, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Starts without a cursor; rows appear once onLoadFinished swaps in the loaded one.
        adapter = new SearchHistoryAdapter(getActivity(), null);
        setListAdapter(adapter);

        getLoaderManager().initLoader(0, null, this);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle bundle) {
        // The limit is appended to the sort order, so at most 20 rows are returned, newest first.
        return new CursorLoader(getActivity(), SearchHistory.CONTENT_URI, null, null, null, "timestamp DESC LIMIT 20");
    }

    @Override
    public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor data) {
        adapter.swapCursor(data);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> cursorLoader) {
        // Drops the adapter's reference before the loader releases its cursor.
        adapter.swapCursor(null);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // Display SearchResultActivity with selected criteria
        Cursor cursor = (Cursor) adapter.getItem(position);
        String categoryValue = cursor.getString(cursor.getColumnIndex("category_value"));
        String localityValue = cursor.getString(cursor.getColumnIndex("locality_value"));
        String typeName = cursor.getString(cursor.getColumnIndex("type"));
        // valueOf throws IllegalArgumentException if the stored type name matches no
        // SuggestDataType constant.
        BaseSuggestData.SuggestDataType type = BaseSuggestData.SuggestDataType.valueOf(typeName);

        Category category = null;
        // A null category_value with a title marks a free-text search, so the category is rebuilt
        // from its stored title alone. With neither, the search was for a locality only.
        if ((categoryValue != null)) {
            category = (Category) BaseSuggestData.select(categoryValue, SearchSuggestFragment.Type.WHAT);
        } else if (!cursor.isNull(cursor.getColumnIndex("category_title"))) {
            String title = cursor.getString(cursor.getColumnIndex("category_title"));
            category = new Category(title);
        }

        // Unlike the category, the locality has no title fallback. It is looked up by its stored
        // value and added to the intent only when the lookup returns non-null.
        Locality locality = (Locality) BaseSuggestData.select(localityValue, SearchSuggestFragment.Type.WHERE);

        Intent intent = new Intent(getActivity(), SearchResultActivity.class);
        intent.putExtra("category", category);
        intent.putExtra("where_type", type);
        // A category without a value marks a free-text search, so its title is also sent as the
        // query, with the or flag set.
        if (category != null && category.getValue() == null) {
            intent.putExtra("or", true);
            intent.putExtra("what", category.getTitle());
        }

        if (locality != null) {
            intent.putExtra("locality", locality);
        }

        // Cached results from the previous search are cleared before the new search screen starts.
        SearchResultClient.getInstance().deleteSearchResults();
        startActivity(intent);

        // Store the search in history again
        SearchHistory.saveHistory(category, locality);
    }

    private class SearchHistoryAdapter extends CursorAdapter {

        private LayoutInflater inflater;

        public SearchHistoryAdapter(Context context, Cursor c) {
            // The third argument turns on auto-requery, so the adapter also refreshes its cursor
            // when the content changes.
            super(context, c, true);
            inflater = LayoutInflater.from(context);
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup viewGroup) {
            View view = inflater.inflate(R.layout.item_search_history, viewGroup, false);
            ViewHolder viewHolder = new ViewHolder();
            // The holder names differ from the view ids: tvWhat gets the combined search text and
            // tvWhere gets the date.
            viewHolder.contentTextView = (TextView) view.findViewById(R.id.tvWhat);
            viewHolder.dateTextView = (TextView) view.findViewById(R.id.tvWhere);
            view.setTag(viewHolder);
            return view;
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            ViewHolder viewHolder = (ViewHolder) view.getTag();
            String categoryTitle = cursor.getString(cursor.getColumnIndex("category_title"));
            Locality where = (Locality) BaseSuggestData.select(cursor.getString(cursor.getColumnIndex("locality_value")), SearchSuggestFragment.Type.WHERE);
            String localityAndCategory = categoryTitle;
            // The locality title is appended unless the lookup returned null or the locality is
            // REGION_ANYWHERE. For example, category "Plumber" with locality "Brno" shows "Plumber
            // Brno", and a row with no category shows just "Brno".
            if (where != null && !where.equals("") && where.getSuggestDataType() != BaseSuggestData.SuggestDataType.REGION_ANYWHERE){
                if (categoryTitle == null) {
                    localityAndCategory = where.getTitle();
                } else {
                    localityAndCategory = categoryTitle + " " + where.getTitle();
                }
            }

            Calendar calendar = Calendar.getInstance(Locale.getDefault());
            // The timestamp column holds epoch milliseconds as text and is parsed to long; a
            // non-numeric value throws NumberFormatException.
            calendar.setTimeInMillis(Long.parseLong(cursor.getString(cursor.getColumnIndex("timestamp"))));
            // Day and month without leading zeros and a four-digit year, then 24-hour time after
            // extra spaces.
            String searchDate = DateFormat.format("d. M. yyyy    HH:mm", calendar).toString();
            viewHolder.contentTextView.setText(localityAndCategory);
            viewHolder.dateTextView.setText(searchDate);
        }

        class ViewHolder {
            public TextView contentTextView;
            public TextView dateTextView;
        }
    }
}
