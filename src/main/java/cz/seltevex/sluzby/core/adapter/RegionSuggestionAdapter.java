/*
 * Extends the suggestion list used for picking a region. When the query is empty, swapCursor puts
 * fixed rows ahead of the supplied cursor: an "anywhere" row, and a "nearby" row when PrefManager
 * holds a GPS value. bindView then styles each row by its suggestDataType column. It uses
 * containsNearbySearch to find where the history header goes, and nearbySearch to switch the
 * nearby row to a two-line layout. setQuery from the base class must be called before the cursor
 * is swapped, because getExtendedCursor reads query to decide whether to add the fixed rows.
 */
package cz.seltevex.sluzby.core.adapter;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.MergeCursor;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import cz.seltevex.sluzby.core.PrefManager;
import cz.seltevex.sluzby.core.R;
import cz.seltevex.sluzby.core.model.dao.BaseSuggestData;
import cz.seltevex.sluzby.core.model.dao.Locality;

public class RegionSuggestionAdapter extends SuggestionAdapter {

    /**
     * True only when the last extended cursor included the nearby row, which moves the first
     * history row from position 1 to position 2.
     */
    private boolean containsNearbySearch;
    private Locality nearbySearch;

    public RegionSuggestionAdapter(Context context, Cursor c) {
        super(context, c);
    }

    /**
     * A null locality or one with an empty value is ignored, so a stored locality stays until it
     * is replaced. The refresh rebinds the rows, so the nearby row shows the locality title
     * beneath its main text.
     */
    public void setNearbySeach(Locality nearbySearch) {
        if (nearbySearch == null || TextUtils.isEmpty(nearbySearch.getValue())) {
            return;
        }
        this.nearbySearch = nearbySearch;
        notifyDataSetChanged();
    }

    public Locality getNearbySearch() {
        return nearbySearch;
    }

    @Override
    public Cursor swapCursor(Cursor newCursor) {
        // The base changeCursor hands its cursor here too, so the fixed rows are added once
        // whichever entry point the caller uses.
        return super.swapCursor(getExtendedCursor(newCursor));
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        SuggestionAdapter.ViewHolder holder = (SuggestionAdapter.ViewHolder) view.getTag();

        String title = cursor.getString(cursor.getColumnIndex("title"));
        BaseSuggestData.SuggestDataType type = BaseSuggestData.SuggestDataType.valueOf(cursor.getString(cursor.getColumnIndex("suggestDataType")));

        // Rows are recycled, so all three parts are reset before the type decides which of them
        // show.
        holder.twoLineLinearLayout.setVisibility(View.GONE);
        holder.sectionTitleTextView.setVisibility(View.GONE);
        holder.singlelineTextView.setVisibility(View.VISIBLE);
        holder.singlelineTextView.setText(highlight(query, title));

        if (type == BaseSuggestData.SuggestDataType.REGION_HISTORY) {

            // the history section header sits on the first history row, after the fixed rows
            boolean showSection = containsNearbySearch && cursor.getPosition() == 2 || !containsNearbySearch && cursor.getPosition() == 1;
            holder.sectionTitleTextView.setVisibility(showSection ? View.VISIBLE : View.GONE);
            holder.sectionTitleTextView.setText(R.string.search_history);
            holder.singlelineTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_search_history, 0, 0, 0);
            holder.singlelineTextView.setTextColor(context.getResources().getColor(R.color.primary_text_dark));
        } else if (type == BaseSuggestData.SuggestDataType.REGION_ANYWHERE) {
            holder.singlelineTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_explore, 0, 0, 0);
            holder.singlelineTextView.setTextColor(context.getResources().getColor(R.color.my_location));
        } else if (type == BaseSuggestData.SuggestDataType.REGION_NEARBY) {
            // Without a stored locality, the nearby row stays single-line with the location icon.
            if (nearbySearch == null) {
                holder.singlelineTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_my_location, 0, 0, 0);
                holder.singlelineTextView.setTextColor(context.getResources().getColor(R.color.my_location));
            } else {
                holder.singlelineTextView.setVisibility(View.GONE);
                holder.twoLineLinearLayout.setVisibility(View.VISIBLE);
                holder.mainTextView.setTextColor(context.getResources().getColor(R.color.my_location));
                holder.mainTextView.setText(highlight(query, title));
                holder.subtextTextView.setText(nearbySearch.getTitle());
                holder.imageView.setImageResource(R.drawable.ic_my_location);
            }
        } else {
            holder.singlelineTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_form_search, 0, 0, 0);
            holder.singlelineTextView.setTextColor(context.getResources().getColor(R.color.primary_text_dark));
        }
    }

    private Cursor getExtendedCursor(Cursor cursor) {
        if (!TextUtils.isEmpty(query)) {
            return cursor;
        }
        // These column names are the ones bindView reads.
        MatrixCursor matrixCursor = new MatrixCursor(new String[]{"_id", "title", "suggestDataType"});

        // This is reset on every rebuild, so a GPS value removed since the last call no longer
        // shifts the history header.
        containsNearbySearch = false;
        matrixCursor.addRow(new String[]{"-1", "Kdekoliv", BaseSuggestData.SuggestDataType.REGION_ANYWHERE.toString()}); //TODO string resource ?

        if (!TextUtils.isEmpty(PrefManager.getGPS())) {
            matrixCursor.addRow(new String[]{"-2", "Moje poloha", BaseSuggestData.SuggestDataType.REGION_NEARBY.toString()});//TODO string resource ?
            containsNearbySearch = true;
        }
        // Example: with a stored GPS value, the merged rows are anywhere at 0, nearby at 1 and the
        // supplied rows from 2 on. Without a GPS value, the supplied rows start at 1.
        Cursor[] cursors = {matrixCursor, cursor};
        return new MergeCursor(cursors);
    }

}
