/*
 * Shows search results as item_result_list rows whose views are cached in a ViewHolder tag. A row
 * may start with a section header taken from the result's section. It then shows the name, the
 * description, an IČ line when aresId is set, a star image only when sluzbyId is non-zero, the
 * simple address and the category names joined by commas. Every optional part is set or hidden on
 * each bind, because convertView may still hold another result.
 */
package cz.seltevex.sluzby.core.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cz.seltevex.sluzby.core.R;
import cz.seltevex.sluzby.core.model.SearchResult;
import cz.seltevex.sluzby.core.utils.StarRatingIndicator;
import cz.seltevex.sluzby.core.utils.UIM;

import java.util.List;

public class SearchResultAdapter extends ArrayAdapter<SearchResult> {

    protected LayoutInflater mInflater;
    protected Context mContext;

    public SearchResultAdapter(Context context, List<SearchResult> objects) {
        super(context, android.R.layout.simple_list_item_1, objects);
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mContext = context.getApplicationContext();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_result_list, null);
            holder = new ViewHolder();
            holder.tvName = (TextView) convertView.findViewById(R.id.tvName);
            holder.tvText = (TextView) convertView.findViewById(R.id.tvText);
            holder.addressTextView = (TextView) convertView.findViewById(R.id.addressTextView);
            holder.ratingImageView = (ImageView) convertView.findViewById(R.id.ratingImageView);
            holder.proffessionValueTextView = (TextView) convertView.findViewById(R.id.proffessionValueTextView);
            holder.icTextView = (TextView) convertView.findViewById(R.id.icTextView);
            holder.sectionTitle = (TextView) convertView.findViewById(R.id.sectionTitle);
            holder.sectionDetail = (TextView) convertView.findViewById(R.id.sectionDetail);
            holder.sectionContainer = (LinearLayout) convertView.findViewById(R.id.sectionContainer);
            convertView.setTag(holder);
        }
        // The holder is read back from the tag in both cases, so a freshly built holder and a
        // recycled one go through the same path.
        holder = (ViewHolder) convertView.getTag();
        SearchResult searchResult = getItem(position);

        if (searchResult.section != null) {
            holder.sectionContainer.setVisibility(View.VISIBLE);
            holder.sectionTitle.setText(searchResult.section.title);
            // The "recommended" icon replaces the item count with a check drawable on the right.
            // Any other icon, or a null icon, shows the count text instead.
            if (searchResult.section.icon != null && searchResult.section.icon.equals("recommended")) {
                holder.sectionDetail.setText("");
                holder.sectionDetail.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_sluzby_check, 0);
            } else {
                holder.sectionDetail.setText(String.valueOf(searchResult.section.itemsCount) + " záznamů");
                // Clears a check drawable left over from a recycled recommended header.
                holder.sectionDetail.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            }
        } else {
            holder.sectionContainer.setVisibility(View.GONE);
        }
        UIM.hideOnEmptyTextView(holder.tvName, searchResult.name);
        UIM.hideOnEmptyTextView(holder.tvText, searchResult.description);
        // Results without aresId hide the IČ line; otherwise the line is rebuilt with its prefix
        // on every bind.
        if (TextUtils.isEmpty(searchResult.aresId)) {
            holder.icTextView.setVisibility(View.GONE);
        } else {
            holder.icTextView.setText("IČ: " + searchResult.aresId);
            holder.icTextView.setVisibility(View.VISIBLE);
        }
        // A zero sluzbyId hides the stars with INVISIBLE rather than GONE, so the row keeps the
        // space they take.
        if (searchResult.sluzbyId == 0) {
            holder.ratingImageView.setVisibility(View.INVISIBLE);
        } else {
            holder.ratingImageView.setVisibility(View.VISIBLE);
            holder.ratingImageView.setImageResource(StarRatingIndicator.getRatingResId(searchResult.ratingPercentage));
        }
        holder.addressTextView.setText(searchResult.simpleAddress);

        // A separator goes only between names: ["A", "B", "C"] gives "A, B, C", a single name
        // comes out unchanged, and an empty array gives "".
        String categories = "";
        for (int i = 0; i < searchResult.categoryNames.length; i++) {
            categories += searchResult.categoryNames[i];
            if (i < searchResult.categoryNames.length - 1) {
                categories += ", ";
            }
        }
        UIM.hideOnEmptyTextView(holder.proffessionValueTextView, categories);
        return convertView;
    }

    /**
     * Caches the row's child views so that findViewById runs only when a row is first inflated.
     */
    class ViewHolder {
        LinearLayout sectionContainer;
        TextView sectionDetail;
        TextView sectionTitle;
        TextView tvName;
        TextView tvText;
        ImageView ratingImageView;
        TextView addressTextView;
        TextView proffessionValueTextView;
        TextView icTextView;

    }
}
