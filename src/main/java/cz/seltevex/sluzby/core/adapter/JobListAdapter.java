/*
 * Renders job listings, each row showing title, description, advertiser, a combined category and
 * locality line, and an active or inactive status. getView reuses recycled rows through a
 * ViewHolder kept in the view tag and refills every field on each bind, so no value from a
 * recycled row remains.
 */
package cz.seltevex.sluzby.core.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import cz.seltevex.sluzby.core.R;
import cz.seltevex.sluzby.core.model.Job;

import java.util.List;

public class JobListAdapter extends ArrayAdapter<Job> {

    private LayoutInflater mInflater;
    private Context mContext;

    public JobListAdapter(Context context, List<Job> jobList) {
        super(context, android.R.layout.simple_list_item_1, jobList);
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Keeps the application context; the status colours are read through getContext() instead.
        mContext = context.getApplicationContext();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View view = convertView;
        ViewHolder holder;

        if (convertView == null) {
            view = mInflater.inflate(R.layout.item_job_list, parent, false);
            holder = new ViewHolder();
            holder.titleTextView = (TextView) view.findViewById(R.id.titleTextView);
            holder.categoryTextView = (TextView) view.findViewById(R.id.categoryTextView);
            holder.bodyTextView = (TextView) view.findViewById(R.id.bodyTextView);
            holder.advertiserTextView = (TextView) view.findViewById(R.id.advertiserTextView);
            holder.statusTextView = (TextView) view.findViewById(R.id.statusTextView);

            view.setTag(holder);
        }

        holder = (ViewHolder) view.getTag();
        Job job = getItem(position);

        holder.titleTextView.setText(job.title);
        holder.bodyTextView.setText(job.description);
        holder.advertiserTextView.setText(job.advertiserName);

        StringBuilder builder = new StringBuilder();
        // Localities are optional: a null or empty list is treated as absent, while categoryNames
        // must be non-null because it is looped unconditionally.
        boolean hasLocalities = job.localityNames != null && job.localityNames.size() > 0;
        for (int i = 0; i < job.categoryNames.size(); i++) {
            builder.append(job.categoryNames.get(i));
            // The separator after the last category is added only when localities follow. Example:
            // categories [A, B] with localities [Praha] give "A, B, Praha", and without localities
            // just "A, B".
            if (i < job.categoryNames.size() - 1 || hasLocalities) {
                builder.append(", ");
            }
        }
        if (hasLocalities) {
            for (int i = 0; i < job.localityNames.size(); i++) {
                builder.append(job.localityNames.get(i));
                if (i < job.localityNames.size() - 1) builder.append(", ");
            }
        }

        holder.categoryTextView.setText(builder.toString());

        // Both branches set text and colour, so a recycled row never keeps the other state's
        // colour.
        if (job.isActive) {
            holder.statusTextView.setText(R.string.job_is_active);
            holder.statusTextView.setTextColor(getContext().getResources().getColor(R.color.status_active));
        } else {
            holder.statusTextView.setText(R.string.job_is_not_active);
            holder.statusTextView.setTextColor(getContext().getResources().getColor(R.color.status_inactive));
        }

        return view;
    }

    class ViewHolder {
        TextView titleTextView;
        TextView categoryTextView;
        TextView bodyTextView;
        TextView advertiserTextView;
        TextView statusTextView;
    }
}
