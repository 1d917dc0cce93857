/*
 * Lists favourite firms by name, each row with a remove button whose click goes to a
 * FavoriteFirmsListener. getView reuses recycled rows through a ViewHolder kept in the view tag.
 * It stores the row position in the button's tag, so the listener can tell which firm was removed
 * from the clicked view alone.
 */
package cz.seltevex.sluzby.core.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import cz.seltevex.sluzby.core.R;
import cz.seltevex.sluzby.core.model.SimpleFirm;

import java.util.List;

public class FavoriteFirmsAdapter extends ArrayAdapter<SimpleFirm> {

    private FavoriteFirmsListener favoriteFirmsListener;

    protected LayoutInflater mInflater;
    protected Context mContext;

    public FavoriteFirmsAdapter(Context context, List<SimpleFirm> items, FavoriteFirmsListener listener) {
        super(context, android.R.layout.simple_list_item_1, items);
        this.favoriteFirmsListener = listener;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Keeps the application context rather than the passed one, so the adapter does not hold a
        // reference to an activity.
        mContext = context.getApplicationContext();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View view = convertView;
        ViewHolder holder;

        if (convertView == null) {
            view = mInflater.inflate(R.layout.favorite_firms_item, parent, false);
            holder = new ViewHolder();
            holder.nameTextView = (TextView) view.findViewById(R.id.nameTextView);
            holder.removeButton = (ImageButton) view.findViewById(R.id.removeButton);
            holder.progressBar = (ProgressBar) view.findViewById(R.id.progressBar);

            view.setTag(holder);
        }

        final SimpleFirm item = getItem(position);
        holder = (ViewHolder) view.getTag();
        // The listener is reattached on every bind, and a recycled button therefore keeps only the
        // current one.
        holder.removeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                favoriteFirmsListener.onRemoveClick(v);
            }
        });
        // The position is stored as an Integer tag; the listener reads it from v.getTag() to find
        // the row, and it must be refreshed on each bind because rows are recycled.
        holder.removeButton.setTag(position);
        holder.nameTextView.setText(item.name);

        return view;
    }

    class ViewHolder {
        TextView nameTextView;
        ProgressBar progressBar;
        ImageButton removeButton;
    }

    public interface FavoriteFirmsListener {
        public void onRemoveClick(View v);
    }
}
