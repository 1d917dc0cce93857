/*
 * Shows the choice items inherited from ImageListFormItemFragment as a grid of images and records
 * the tapped one as the selection. onCreateView finds the grid, and onActivityCreated attaches an
 * ImageAdapter and a click listener. Each click stores the item in selectedItem, redraws the grid
 * and passes the item's k and v to chooseSelected. The adapter shows the check mark only on the
 * cell whose item is selectedItem.
 */
package cz.seltevex.sluzby.core.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.squareup.picasso.Picasso;

import cz.seltevex.sluzby.core.R;
import cz.seltevex.sluzby.core.form.ChoiceItem;

/**
 * Fragment control form row item with grid image chooser control
 */
public class FormImageGridFragment extends ImageListFormItemFragment {

    private GridView gridView;

    /**
     * Compared by reference in getView, so it must be the same object held in choiceItems for its
     * check mark to show.
     */
    private ChoiceItem selectedItem;

    public FormImageGridFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_image_grid, container, false);

        gridView = (GridView) rootView.findViewById(R.id.gridView);

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        gridView.setAdapter(new ImageAdapter(getActivity().getApplicationContext()));
        gridView.setOnItemClickListener(new GridView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Redrawing after the assignment moves the check mark from the previous cell to
                // this one.
                selectedItem = choiceItems.get(position);
                ((ImageAdapter) gridView.getAdapter()).notifyDataSetChanged();
                chooseSelected(selectedItem.k, selectedItem.v);
            }
        });
    }

    public class ImageAdapter extends BaseAdapter {
        private LayoutInflater layoutInflater;

        public ImageAdapter(Context context) {
            layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return choiceItems.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself rather than the choice item; code that needs the item
            // reads choiceItems directly.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;

            // Recycled cells reuse the holder stored in their tag, so findViewById runs only when
            // a cell is first inflated.
            if (convertView == null) {
                convertView = layoutInflater.inflate(R.layout.gallery_image, parent, false);

                holder = new ViewHolder();
                holder.checkedView = convertView.findViewById(R.id.checkedView);
                holder.imageView = (ImageView) convertView.findViewById(R.id.imageView);
                holder.actionLinearLayout = (LinearLayout) convertView.findViewById(R.id.actionLinearLayout);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            ChoiceItem galleryImage = choiceItems.get(position);
            String url = galleryImage.v;

            // The layout's action area is always hidden here, and the image is loaded from the
            // item's v value with Picasso.
            holder.checkedView.setVisibility(galleryImage == selectedItem ? View.VISIBLE : View.GONE);
            holder.actionLinearLayout.setVisibility(View.GONE);
            Picasso.with(getActivity().getApplicationContext()).load(url).into(holder.imageView);

            return convertView;
        }

        class ViewHolder {
            ImageView imageView;
            LinearLayout actionLinearLayout;
            View checkedView;
        }
    }
}
