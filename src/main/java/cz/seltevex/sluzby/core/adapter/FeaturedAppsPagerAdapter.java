/*
 * Supplies ViewPager pages that each show an image of a ChoiceItem loaded with Picasso. The page
 * view itself is the key object returned from instantiateItem, which is why isViewFromObject
 * compares by identity and destroyItem removes that same view. One shared click listener serves
 * all pages and tells them apart by the ChoiceItem stored in each page's tag.
 */
package cz.seltevex.sluzby.core.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import com.squareup.picasso.Picasso;

import cz.seltevex.sluzby.core.R;
import cz.seltevex.sluzby.core.form.ChoiceItem;

import java.util.List;

public class FeaturedAppsPagerAdapter extends PagerAdapter {

    private LayoutInflater layoutInflater;
    private View.OnClickListener onClickListener;

    private Context context;
    private List<ChoiceItem> items;

    public FeaturedAppsPagerAdapter(Context context, List<ChoiceItem> items, View.OnClickListener onClickListener) {
        this.items = items;
        this.context = context;
        this.onClickListener = onClickListener;
        layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        ChoiceItem item = items.get(position);
        FrameLayout itemView = (FrameLayout) layoutInflater.inflate(R.layout.gallery_image_item_single, container, false);
        // The click listener gets the page view, so it reads the tapped item back with getTag().
        itemView.setTag(item);
        itemView.setOnClickListener(onClickListener);

        ImageView imageView = (ImageView) itemView.findViewById(R.id.imageView);
        // Picasso loads the image from item.v asynchronously into the ImageView.
        Picasso.with(context).load(item.v).into(imageView);

        // Inserted at index 0; the pager finds pages through isViewFromObject, not by child order.
        container.addView(itemView, 0);
        return itemView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((FrameLayout) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
