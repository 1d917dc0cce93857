/*
 * Shows a list of ratings: each item is cast to Rating and bound into a recycled item_rating row
 * whose holder caches its four views. Each row gets the text, the author name, the formatted date
 * and a star image that StarRatingIndicator picks from the rating percentage. Every row reports
 * itself disabled, so the list is for display only.
 */
package cz.seltevex.sluzby.core.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cz.seltevex.sluzby.core.R;
import cz.seltevex.sluzby.core.model.Rating;
import cz.seltevex.sluzby.core.utils.StarRatingIndicator;

import java.text.SimpleDateFormat;

public class RatingListAdapter extends ArrayAdapter<Object> {

    private LayoutInflater mLayoutInflater;
    /**
     * The pattern prints day and month without zero padding and a four-digit year, separated by ".
     * ".
     */
    private SimpleDateFormat dfNiceDate = new SimpleDateFormat("d. M. yyyy");

    public RatingListAdapter(Context context, Object[] objects) {
        super(context, R.layout.item_rating, objects);
        mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = mLayoutInflater.inflate(R.layout.item_rating, parent, false);
            holder = new ViewHolder();

            holder.tvText = (TextView) convertView.findViewById(R.id.tvText);
            holder.sriStars = (ImageView) convertView.findViewById(R.id.sriStars);
            holder.tvDate = (TextView) convertView.findViewById(R.id.tvDate);
            holder.tvName = (TextView) convertView.findViewById(R.id.tvName);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Items are stored as Object, so anything other than a Rating at this position fails the
        // cast.
        Rating rating = (Rating) getItem(position);
        holder.tvText.setText(rating.text);
        holder.sriStars.setImageResource(StarRatingIndicator.getRatingResId(rating.percentage));
        holder.tvName.setText(rating.authorName);
        holder.tvDate.setText(dfNiceDate.format(rating.getDate()));
        return convertView;
    }

    /**
     * Returning false here, together with isEnabled, lets the ListView treat every row as neither
     * clickable nor selectable.
     */
    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        return false;
    }

    class ViewHolder {
        TextView tvText;
        ImageView sriStars;
        TextView tvDate;
        TextView tvName;
    }
}
