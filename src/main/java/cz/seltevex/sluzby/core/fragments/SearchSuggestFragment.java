/*
 * Shows a suggestion list under a query field and hands the picked entry back to the calling
 * activity. The intent's type extra chooses WHAT, which lists categories and service history, or
 * WHERE, which lists localities and region history. Each text change updates activeSearchFilter
 * and restarts a single loader, and the loader's cursor is swapped into the adapter. A tap either
 * writes the title, type, resolved object and alternatives into the activity's own intent and
 * finishes with RESULT_OK, or, for fulltext rows, records the keyword and opens the search result
 * screen. onActivityCreated must run first, because it creates the adapter and reads the extras
 * that both loaders depend on.
 */
package cz.seltevex.sluzby.core.fragments;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import androidx.fragment.app.ListFragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.sql.language.SQLite;

import cz.seltevex.sluzby.core.PrefManager;
import cz.seltevex.sluzby.core.R;
import cz.seltevex.sluzby.core.activities.SearchResultActivity;
import cz.seltevex.sluzby.core.adapter.CategorySuggestionAdapter;
import cz.seltevex.sluzby.core.adapter.RegionSuggestionAdapter;
import cz.seltevex.sluzby.core.adapter.SuggestionAdapter;
import cz.seltevex.sluzby.core.model.dao.BaseSuggestData;
import cz.seltevex.sluzby.core.model.dao.Category;
import cz.seltevex.sluzby.core.model.dao.Locality;
import cz.seltevex.sluzby.core.model.dao.RegionHistory;
import cz.seltevex.sluzby.core.model.dao.SearchHistory;
import cz.seltevex.sluzby.core.model.dao.ServiceHistory;
import cz.seltevex.sluzby.core.model.dao.ServiceHistory_Table;
import cz.seltevex.sluzby.core.utils.Strings;
import cz.seltevex.sluzby.core.ws.SearchResultClient;

import java.util.List;

/**
 * Fragment slouzici pro zobrazeni naseptavace
 */
public class SearchSuggestFragment extends ListFragment implements LoaderManager.LoaderCallbacks<Cursor> {

	/**
	 * Intent extra holding a Type value, read back with getSerializableExtra.
	 */
	public static final String SUGGEST_TYPE_KEY = "SUGGEST_TYPE_KEY";

	/**
	 * Intent extra naming the suggestion mode, compared against SUGGEST_FORM_CATEGORY and
	 * SUGGEST_JOBS. It must be present, because equals is called on it without a null check.
	 */
	public static final String SUGGEST_WHAT_TYPE = "SUGGEST_WHAT_TYPE";

	public static final String SUGGEST_FORM_CATEGORY = "SUGGEST_FORM_CATEGORY";

	public static final String SUGGEST_JOBS = "SUGGEST_JOBS";

	/**
	 * Intent extra with the category type strings that fill the IN clause. It is read only in
	 * form-category mode.
	 */
	public static final String SUGGEST_CATEGORY_TYPES = "SUGGEST_CATEGORY_TYPES";

	/**
	 * Keys 60 to 66 are the result extras written into the activity's intent before it finishes
	 * with RESULT_OK.
	 */
	public static final String SUGGEST_RETURN_TYPE_KEY = "SUGGEST_RETURN_TYPE_KEY";

	public static final String SUGGEST_RETURN_TEXT_KEY = "SUGGEST_RETURN_TEXT_KEY";

	public static final String SUGGEST_RETURN_TEXT_ALTERNATIVES_KEY = "SUGGEST_RETURN_TEXT_ALTERNATIVES_KEY";
	
	public static final String SUGGEST_RETURN_OBJECT_KEY = "SUGGEST_RETURN_OBJECT_KEY";

	public static final String SUGGEST_FOR_SEARCH = "SUGGEST_FOR_SEARCH";
	

	/**
	 * WHAT queries Category and ServiceHistory; WHERE queries Locality and RegionHistory.
	 */
	public enum Type {
		WHAT, WHERE
	}

	private SuggestionAdapter suggestionAdapter;

	private EditText queryEditText;

	/**
	 * Private member to hold the original search text
	 */
	protected String activeSearchFilter = "";

	private Type type;

	private String suggestWhatType;

	private Locality nearbyLocality;

	/**
	 * Every query reuses this one loader id, so restartLoader replaces the previous query instead
	 * of adding another one.
	 */
	public static int LOADER_ID = 456512;

	/**
	 * Set only in form-category mode, which is also the only mode that calls getArgs and
	 * getPlaceholder, the two methods that read it.
	 */
	private List<String> categoryTypes;

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup parent, final Bundle savedInstanceState) {

		View result = inflater.inflate(R.layout.fragment_search_suggest, null);
		this.queryEditText = (EditText) result.findViewById(R.id.queryEditText);
		return result;
	}

	@Override
	public void onActivityCreated(final Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		type = (Type) getActivity().getIntent().getSerializableExtra(SUGGEST_TYPE_KEY);
		suggestWhatType = getActivity().getIntent().getStringExtra(SUGGEST_WHAT_TYPE);

		// The types must be read before the loader restart below, because the form-category query
		// sizes its IN clause from this list.
		if (suggestWhatType.equals(SUGGEST_FORM_CATEGORY)) {
			categoryTypes = getActivity().getIntent().getStringArrayListExtra(SUGGEST_CATEGORY_TYPES);
		}

		if (type == Type.WHAT) {
			this.suggestionAdapter = new CategorySuggestionAdapter(getActivity(), null);
			// With fulltext off, Enter picks the first row through onListItemClick instead of
			// starting a fulltext search.
			if (suggestWhatType.equals(SUGGEST_FORM_CATEGORY) || suggestWhatType.equals(SUGGEST_JOBS)) {
				((CategorySuggestionAdapter) this.suggestionAdapter).setFulltextSearch(false);
			}
			// Jobs mode gets the job hint and any other mode gets the generic hint; form-category
			// mode then overrides it just below.
			this.queryEditText.setHint(getString(suggestWhatType.equals(SUGGEST_JOBS) ? R.string.filter_job_category_hint
					: R.string.what_hint));
			if (suggestWhatType.equals(SUGGEST_FORM_CATEGORY)) {
				this.queryEditText.setHint(getString(R.string.category_suggest_hint));
			}
		} else {
			// The adapter gets the saved locality for its nearby row. A tap on id -2 reads it back
			// through getNearbySearch.
			this.suggestionAdapter = new RegionSuggestionAdapter(getActivity(), null);
			((RegionSuggestionAdapter) suggestionAdapter).setNearbySeach(PrefManager.getLocality());
			this.queryEditText.setHint(getString(suggestWhatType.equals(SUGGEST_JOBS) ? R.string.filter_job_locality_hint
					: R.string.where_hint));
		}

		queryEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			// Called on every edit. search restarts the loader only when the filter actually
			// changed.
			@Override
			public void afterTextChanged(Editable s) {
				// filter
				search(s.toString());
			}
		});

		// Enter runs a fulltext search for the first suggestion row, or picks it where fulltext is
		// off. Returning true consumes the key. Without a row it falls through, so the EditText
		// handles the key itself.
		if (type == Type.WHAT) {
			queryEditText.setOnKeyListener(new View.OnKeyListener() {

				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					if (event.getAction() == KeyEvent.ACTION_DOWN) {
						switch (keyCode) {
						case KeyEvent.KEYCODE_ENTER:
							Cursor c = (Cursor) suggestionAdapter.getItem(0);
							if (c != null && c.getCount() > 0) {
								if (suggestWhatType.equals(SUGGEST_FORM_CATEGORY) || suggestWhatType.equals(SUGGEST_JOBS)) {
									// Reuses the click path with row 0, passing a null view and
									// the adapter's id for that row.
									onListItemClick(getListView(), null, 0, suggestionAdapter.getItemId(0));
									return true;
								}
								// The row type is stored as an enum name in the suggestDataType
								// column, and valueOf throws if the string is not a constant.
								BaseSuggestData.SuggestDataType suggestDataType = BaseSuggestData.SuggestDataType.valueOf(c.getString(c
										.getColumnIndex("suggestDataType")));

								searchFulltext(c, suggestDataType);
								return true;
							}
							break;
						}
					}
					return false;
				}
			});
		}

		// Runs once with the initial empty filter, so history is shown before anything is typed.
		getLoaderManager().restartLoader(LOADER_ID, null, this);
		setListAdapter(this.suggestionAdapter);

	}

	/**
	 * Search with filter from search edittext
	 * @param filter filter to search with
	 * @return always true
	 */
	private boolean search(String filter) {

		// Mapping an empty string to null lets "" and null count as the same empty filter.
		if (TextUtils.isEmpty(filter))
			filter = null;
		if (this.activeSearchFilter == null && filter == null) {
			/* both the previous and the new filter are empty, nothing to reload */
			return true;
		}
		/* no change */
		if (this.activeSearchFilter != null && this.activeSearchFilter.equals(filter)) {
			return true;
		}
		// The stored filter is the prepared form used in the LIKE arguments, while the adapter
		// receives the raw text.
		activeSearchFilter = Strings.prepareForSearch(filter);

		suggestionAdapter.setQuery(filter);
		getLoaderManager().restartLoader(LOADER_ID, null, this);
		return true;
	}

	/**
	 * The id chooses the path: -3 or a FULLTEXT_HISTORY row starts a fulltext search, and -1
	 * returns only the type and title. Any other id, including -2 for the nearby row, is resolved
	 * to a full object and returned.
	 */
	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {

		Cursor cursor = (Cursor) suggestionAdapter.getItem(position);

		BaseSuggestData.SuggestDataType suggestDataType = BaseSuggestData.SuggestDataType.valueOf(cursor.getString(cursor
				.getColumnIndex("suggestDataType")));
        // FULLTEXT_HISTORY can be "Search keyword" - search for keyword
        if (id == -3L || suggestDataType == BaseSuggestData.SuggestDataType.FULLTEXT_HISTORY) {
        	searchFulltext(cursor, suggestDataType);
		} else if (id == -1L) {
			// returns only the type and title to the caller
			getActivity().getIntent().putExtra(SUGGEST_RETURN_TYPE_KEY, suggestDataType);
			getActivity().getIntent().putExtra(SUGGEST_RETURN_TEXT_KEY, cursor.getString(cursor.getColumnIndex("title")));
	
			getActivity().setResult(Activity.RESULT_OK, getActivity().getIntent());
			getActivity().finish();
		} else {
			// -2 is the "nearby" item
			String selectedValue = id == -2L ? ((RegionSuggestionAdapter) suggestionAdapter).getNearbySearch()
					.getValue() : cursor.getString(cursor.getColumnIndex("value"));
			// The row's value is looked up for the current type, and the resolved object's title
			// and type replace the cursor's values.
			BaseSuggestData baseSuggestData = BaseSuggestData.select(selectedValue, type);
			String title = baseSuggestData.getTitle();
			suggestDataType = baseSuggestData.getSuggestDataType();
			getActivity().getIntent().putExtra(SUGGEST_RETURN_TEXT_KEY, title);
			getActivity().getIntent().putExtra(SUGGEST_RETURN_TYPE_KEY, suggestDataType);
			getActivity().getIntent().putExtra(SUGGEST_RETURN_OBJECT_KEY, baseSuggestData);
			
			// check if has alternatives
			final int alternativesIndex = cursor.getColumnIndex("alternativesDb");

			// getColumnIndex returns -1 when a column is absent, so alternatives are added only
			// for cursors that carry alternativesDb.
			if (alternativesIndex != -1) {
				// has alternatives
				String alternatives = cursor.getString(alternativesIndex);
				getActivity().getIntent().putExtra(SUGGEST_RETURN_TEXT_ALTERNATIVES_KEY, alternatives);
			}

			// Returns the activity's own launch intent, now carrying the added extras, as the
			// result.
			getActivity().setResult(Activity.RESULT_OK, getActivity().getIntent());
			getActivity().finish();
		}
	}


	/**
	 * The keyword is the adapter's original text, or the row title for a history row.
	 */
	private void searchFulltext(Cursor cursor, BaseSuggestData.SuggestDataType suggestDataType) {
		String keyword = this.suggestionAdapter.getOriginalSearchText();
		if (suggestDataType == BaseSuggestData.SuggestDataType.FULLTEXT_HISTORY) {
			keyword = cursor.getString(cursor.getColumnIndex("title"));
		}
		// store the fulltext keyword in the service history
        ServiceHistory serviceHistory = SQLite.select().from(ServiceHistory.class).where(ServiceHistory_Table.suggestDataType.eq(BaseSuggestData.SuggestDataType.FULLTEXT_HISTORY.name()))
                .and(ServiceHistory_Table.title.eq(keyword)).querySingle();

        // An existing FULLTEXT_HISTORY row with the same title is reused, so a repeated keyword
        // refreshes its timestamp instead of adding a duplicate.
        if (serviceHistory == null) {
            serviceHistory = new ServiceHistory();
        }

        serviceHistory.timestamp = System.currentTimeMillis();
        serviceHistory.setTitle(keyword);
        serviceHistory.setSuggestDataType(BaseSuggestData.SuggestDataType.FULLTEXT_HISTORY);
        FlowManager.getModelAdapter(ServiceHistory.class).save(serviceHistory);

        // Previous results are cleared before the result screen opens. Unlike the pick paths, this
        // fragment's activity is not finished here.
        SearchResultClient.getInstance().deleteSearchResults();

        Intent intent = new Intent(getActivity(), SearchResultActivity.class);
        intent.putExtra("what", keyword);
        // The result screen receives the keyword as "what" and the flag "or" set to true.
        intent.putExtra("or", true);
        startActivity(intent);

        // Saved with the row's original type, which may differ from the FULLTEXT_HISTORY type used
        // in the ServiceHistory row above.
        SearchHistory.saveHistory(keyword, suggestDataType);
	}


	/**
	 * Runs on each restartLoader and reads the current activeSearchFilter, so the new query
	 * reflects the latest text.
	 */
	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {

        CursorLoader loader;
        if (type == Type.WHAT) {
            loader = getWhatCursorLoader();
        } else {
            loader = getWhereCursorLoader();
        }
		
		return loader;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		// The adapter takes the new cursor from the loader.
		if (this.suggestionAdapter != null) {
			this.suggestionAdapter.swapCursor(data);
		}

	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		if (this.suggestionAdapter != null) {
			// Drops the cursor when the loader is reset, so the adapter no longer holds it.
			this.suggestionAdapter.swapCursor(null);
		}
	}

	protected CursorLoader getWhatCursorLoader() {
	    CursorLoader loader;

        // Form-category mode always queries Category. Other modes query Category only when the
        // filter has at least 3 characters, and with 0 to 2 characters they show up to 20 newest
        // history rows.
        if (suggestWhatType.equals(SUGGEST_FORM_CATEGORY)) {
            if (activeSearchFilter == null) {
                // getSelection and getArgs call equals on the filter, so a null filter is turned
                // into "".
                activeSearchFilter = "";
            }
            loader = new CursorLoader(getActivity(), Category.CONTENT_URI, null, getSelection(), getArgs(), null);
        } else if (!TextUtils.isEmpty(activeSearchFilter) && activeSearchFilter.length() >= 3) {
            // with at least 3 characters, matches in category alternatives are listed after matches in names
            String[] projection = {
                    "1 as priority",
                    "Category.*"
            };
            // The UNION adds rows whose alternatives match but whose name does not, with priority
            // 2. Sorting by priority lists name matches first. For filter "abc", all three
            // arguments are "%abc%".
            String where = "nameForSearch LIKE ? " +
                    "UNION SELECT 2 as priority, * FROM Category where alternativesForSearch LIKE ? " +
                            "AND nameForSearch NOT IN (SELECT nameForSearch FROM Category where nameForSearch LIKE ?)";
            // The query has three placeholders, so it needs three arguments in order.
            String[] selectionArgs = {"%" + activeSearchFilter + "%", "%" + activeSearchFilter + "%", "%" + activeSearchFilter + "%"};
            loader = new CursorLoader(getActivity(), Category.CONTENT_URI, projection, where, selectionArgs, "priority");
        } else {
            Uri serviceHistoryUri = ServiceHistory.CONTENT_URI;

            if (suggestWhatType.equals(SUGGEST_JOBS)) {
                String where = "suggestDataType = ? OR suggestDataType = ?";
                String[] selectionArgs = {BaseSuggestData.SuggestDataType.SERVICE_HISTORY.name(), BaseSuggestData.SuggestDataType.SERVICE_SUGGEST.name()};
                // The sort string carries the LIMIT, giving at most 20 rows with the newest first.
                // Jobs mode keeps only SERVICE_HISTORY and SERVICE_SUGGEST rows.
                loader = new CursorLoader(getActivity(), serviceHistoryUri, null, where, selectionArgs,
                        "Timestamp DESC LIMIT 20");
            } else {
                loader = new CursorLoader(getActivity(), serviceHistoryUri, null, null, null,
                        "Timestamp DESC LIMIT 20");
            }
        }
        return loader;
    }

	private CursorLoader getWhereCursorLoader() {
		CursorLoader loader;
		// An empty filter shows the 20 most recent regions.
		if (TextUtils.isEmpty(activeSearchFilter)) {
			// history
			loader = new CursorLoader(getActivity(), RegionHistory.CONTENT_URI, null, null, null, "Timestamp DESC LIMIT 20");

		} else {
			// search

			String selection = "nameForSearch LIKE ?";
			// This is a prefix match: filter "pra" becomes "pra%", matching only names that start
			// with it.
			String[] selectionArgs = { activeSearchFilter + "%" };
			loader = new CursorLoader(getActivity(), Locality.CONTENT_URI, null, selection, selectionArgs, null);
		}
		return loader;
	}

	/**
	 * The number of placeholders here must equal the length of getArgs. With filter "" and types
	 * [a, b], the selection is "nameForSearch LIKE ? AND type IN (?,?)".
	 */
	private String getSelection() {
		String withoutFilter = "nameForSearch LIKE ? AND type IN (" + getPlaceholder() + ")";

		if (activeSearchFilter.equals("")) {
			return withoutFilter;
		} else {
			// With a filter, the name must start with it, while the alternatives only need to
			// contain it.
			return "(nameForSearch LIKE ? OR alternativesForSearch LIKE ?) AND type IN (" + getPlaceholder() + ")";
		}
	}

	private String[] getArgs() {

		// additionalArg counts the LIKE arguments, and the type values follow them. For filter
		// "ab" and types [a, b], the arguments are ["ab%", "%ab%", a, b]; for "", they are ["%",
		// a, b].
		int additionalArg = activeSearchFilter.equals("") ? 1 : 2;
		String[] args = new String[additionalArg + categoryTypes.size()];
		args[0] = activeSearchFilter + "%";

		if (!activeSearchFilter.equals("")) {
			args[1] = "%" + activeSearchFilter + "%";
		}

		for (int i = additionalArg; i < (categoryTypes.size() + additionalArg); i++) {
			args[i] = categoryTypes.get(i - additionalArg);
		}

		return args;
	}

	/**
	 * One "?" plus ",?" for each further type, so 3 types give "?,?,?".
	 */
	private String getPlaceholder() {
		StringBuilder sb = new StringBuilder("?");

		if (categoryTypes.size() > 1) {
			for (int i = 1; i < categoryTypes.size(); i++) {
				sb.append(",?");
			}
		}

		return sb.toString();
	}


}
