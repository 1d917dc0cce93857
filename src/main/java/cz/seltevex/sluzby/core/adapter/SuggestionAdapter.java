/*
 * Base cursor adapter for search suggestions. newView inflates item_suggestion and caches its
 * views in a ViewHolder tag. bindView picks a history or category icon from the suggestDataType
 * column, and highlight bolds matches of the current query in a row's title. setQuery keeps both
 * the raw text and its prepareForSearch form; subclasses read the normalized query field when
 * highlighting.
 */
package cz.seltevex.sluzby.core.adapter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cursoradapter.widget.CursorAdapter;

import cz.seltevex.sluzby.core.R;
import cz.seltevex.sluzby.core.model.dao.BaseSuggestData;
import cz.seltevex.sluzby.core.utils.Strings;

public class SuggestionAdapter extends CursorAdapter {

    protected String query;
    protected String originalSearchText;
    protected Context context;
    protected LayoutInflater layoutInflater;

    public SuggestionAdapter(Context context, Cursor c) {
        super(context, c, true);
        this.context = context;
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Both forms are stored: the raw text for getOriginalSearchText, and the normalized one that
     * highlight compares against normalized titles.
     */
    public void setQuery(String query) {
        this.originalSearchText = query;
        this.query = Strings.prepareForSearch(query);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View v = layoutInflater.inflate(R.layout.item_suggestion, parent, false);
        ViewHolder holder = new ViewHolder();
        holder.singlelineTextView = (TextView) v.findViewById(R.id.singleLineTextView);
        holder.twoLineLinearLayout = (LinearLayout) v.findViewById(R.id.twoLineLinearLayout);
        holder.mainTextView = (TextView) v.findViewById(R.id.mainTextView);
        holder.subtextTextView = (TextView) v.findViewById(R.id.subtextTextView);
        holder.sectionTitleTextView = (TextView) v.findViewById(R.id.sectionTitleTextView);
        holder.imageView = (ImageView) v.findViewById(R.id.imageView);
        // RegionSuggestionAdapter reads this holder back in its own bindView.
        v.setTag(holder);
        return v;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        ViewHolder holder = (ViewHolder) view.getTag();

        // valueOf throws if the column holds anything other than an exact constant name.
        BaseSuggestData.SuggestDataType type = BaseSuggestData.SuggestDataType.valueOf(cursor.getString(cursor.getColumnIndex("suggestDataType")));

        if (type == BaseSuggestData.SuggestDataType.REGION_HISTORY || type == BaseSuggestData.SuggestDataType.SERVICE_HISTORY) {
            holder.singlelineTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_search_history, 0, 0, 0);
        } else {
            holder.singlelineTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_search_category, 0, 0, 0);
        }

    }

    // bolds every match of the normalized search text inside the original text
    public CharSequence highlight(String search, String originalText) {
        // An empty search has to stop here. With an empty string, indexOf would match at every
        // step and the start would never advance.
        if (TextUtils.isEmpty(search)) {
            return originalText;
        }
        // search is expected to be normalized already, as query is. Positions found in the
        // normalized text are applied to originalText, which assumes that normalization keeps
        // character positions.
        String normalizedText = Strings.prepareForSearch(originalText);
        int start = normalizedText.indexOf(search);
        if (start < 0) {
            return originalText;
        } else {
            final Spannable highlighted = new SpannableString(originalText);
            while (start >= 0) {
                // The clamps keep spans inside originalText if the normalized text came out
                // longer.
                int spanStart = Math.min(start, originalText.length());
                int spanEnd = Math.min(start + search.length(), originalText.length());
                highlighted.setSpan(new StyleSpan(Typeface.BOLD), spanStart, spanEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                // Searching resumes after the end of the match, so overlapping hits are skipped.
                // For example, normalized text "aaaa" with search "aa" gives spans [0,2) and
                // [2,4), and the match at 1 is skipped.
                start = normalizedText.indexOf(search, start + search.length());
            }
            return highlighted;
        }
    }

    public String getQuery() {
        return query;
    }

    public String getOriginalSearchText() {
        return originalSearchText;
    }

    static class ViewHolder {
        TextView singlelineTextView;
        LinearLayout twoLineLinearLayout;
        TextView mainTextView;
        TextView subtextTextView;
        TextView sectionTitleTextView;
        ImageView imageView;
    }
}
