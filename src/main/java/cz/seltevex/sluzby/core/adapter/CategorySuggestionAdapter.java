/*
 * Feeds search suggestions to a suggestion list, placing a "search for this text" row ahead of the
 * category and history rows when full-text search is on. swapCursor wraps each incoming cursor
 * through getExtendedCursor, which merges a one-row MatrixCursor in front. bindView reads each
 * row's suggestDataType and lays out the row as the full-text offer, a history entry or a category
 * match, and picks where section headings appear. The full-text flag changes both the extra row
 * and where the category heading goes.
 */
package cz.seltevex.sluzby.core.adapter;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.MergeCursor;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import cz.seltevex.sluzby.core.R;
import cz.seltevex.sluzby.core.model.dao.BaseSuggestData;
import cz.seltevex.sluzby.core.utils.ErrorDialogBuilder;

public class CategorySuggestionAdapter extends SuggestionAdapter {

    /**
     * Read on every swapCursor and bindView, so changing it takes effect on the next cursor swap.
     */
    private boolean isFulltextSearch = true;

    public CategorySuggestionAdapter(Context context, Cursor cursor) {
        super(context, cursor);
    }

    @Override
    public Cursor swapCursor(Cursor newCursor) {
        // The base changeCursor hands its cursor here too, so the extra row is added once
        // whichever path sets it.
        return super.swapCursor(getExtendedCursor(newCursor, query));
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        super.bindView(view, context, cursor);
        ViewHolder holder = (ViewHolder) view.getTag();

        String title = cursor.getString(cursor.getColumnIndex("title"));
        String alternativesDb = "";
        // The alternativesDb column is optional; when a cursor lacks it the value stays an empty
        // string.
        if (cursor.getColumnIndex("alternativesDb") != -1) {
            alternativesDb = cursor.getString(cursor.getColumnIndex("alternativesDb"));
        }
        BaseSuggestData.SuggestDataType type;
        try {
            type = BaseSuggestData.SuggestDataType.valueOf(cursor.getString(cursor.getColumnIndex("suggestDataType")));
        } catch (IllegalArgumentException ex) {
            Log.d("Ex: ", ex.toString());
            ErrorDialogBuilder.createAndShow(ex, context);
            return;
        }

        switch (type) {
            case FULLTEXT_SUGGEST:
                holder.sectionTitleTextView.setVisibility(View.VISIBLE);
                holder.twoLineLinearLayout.setVisibility(View.VISIBLE);
                holder.singlelineTextView.setVisibility(View.GONE);
                holder.singlelineTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_form_search, 0, 0, 0);
                holder.mainTextView.setText(getOriginalSearchText());
                holder.subtextTextView.setText(R.string.search_over_the_country);
                // Example: a query of "12345678" parses as a number and gets the firm-IC heading,
                // while a word gets the firm-name heading.
                if (isNumeric(query)) {
                    holder.sectionTitleTextView.setText(context.getString(R.string.search_in_firm_ic));
                } else {
                    holder.sectionTitleTextView.setText(context.getString(R.string.search_in_firm_names));
                }
                break;
            case FULLTEXT_HISTORY:
            case SERVICE_HISTORY:
                // History rows show the history heading only on the first cursor row.
                int visibility = cursor.getPosition() == 0 ? View.VISIBLE : View.GONE;
                holder.sectionTitleTextView.setVisibility(visibility);
                holder.sectionTitleTextView.setText(R.string.search_history);
                holder.twoLineLinearLayout.setVisibility(View.VISIBLE);
                holder.singlelineTextView.setVisibility(View.GONE);
                holder.mainTextView.setText(title);
                if (!TextUtils.isEmpty(alternativesDb)) holder.subtextTextView.setText(alternativesDb);
                else holder.subtextTextView.setText(R.string.search_firm_history_subtitle);
                break;
            default:
                // Category rows show their heading at position 1 because position 0 holds the
                // prepended full-text row; without that row no category heading is shown.
                visibility = cursor.getPosition() == 1 && isFulltextSearch ? View.VISIBLE : View.GONE;
                holder.sectionTitleTextView.setVisibility(visibility);
                holder.sectionTitleTextView.setText(R.string.category_title);
                holder.twoLineLinearLayout.setVisibility(View.VISIBLE);
                holder.singlelineTextView.setVisibility(View.GONE);
                holder.mainTextView.setText(highlight(query, title));
                holder.subtextTextView.setText(highlight(query, alternativesDb));
                break;
        }
    }

    /**
     * Accepts anything Double.parseDouble accepts, so "1e3" and " 42 " also count as numeric.
     */
    public static boolean isNumeric(String str) {
        try {
            Double.parseDouble(str);
        } catch (NumberFormatException nfe) {
            return false;
        }
        return true;
    }

    private Cursor getExtendedCursor(Cursor cursor, String query) {
        // The extra row is added only when there is query text and full-text search is enabled;
        // otherwise the cursor passes through unchanged.
        if (!TextUtils.isEmpty(query) && isFulltextSearch) {
            // prepend a single row offering a fulltext search for the query
            MatrixCursor fulltextCursor = new MatrixCursor(new String[]{"_id", "title",
                    "suggestDataType"});
            // Uses _id -3 and the literal title "query"; bindView takes the shown text from
            // getOriginalSearchText, not from this title.
            fulltextCursor.addRow(new String[]{"-3", "query", "FULLTEXT_SUGGEST"});
            cursor = new MergeCursor(new Cursor[]{fulltextCursor, cursor});
        }
        return cursor;
    }

    public void setFulltextSearch(boolean isFulltextSearch) {
        this.isFulltextSearch = isFulltextSearch;
    }

}
