/*
 * Shows the choices as swipeable pages in a ViewPager, starting at the preselected item, with a
 * position indicator below. The pager adapter receives this fragment as its click listener. A
 * click on a page whose view carries a ChoiceItem tag returns that item's key and value through
 * the base class. onCreateView must run before onActivityCreated, so that mPager exists when the
 * adapter is set.
 */
package cz.seltevex.sluzby.core.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.viewpagerindicator.LinePageIndicator;

import cz.seltevex.sluzby.core.R;
import cz.seltevex.sluzby.core.adapter.FeaturedAppsPagerAdapter;
import cz.seltevex.sluzby.core.form.ChoiceItem;

public class ImageListFormSingleItemFragment extends ImageListFormItemFragment implements View.OnClickListener {
    private ViewPager mPager;

    private TextView textIndicator;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,ViewGroup container,Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_image_list_form_single_item, container, false);
        mPager = (ViewPager)root.findViewById(R.id.pager);
        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState){
        super.onActivityCreated(savedInstanceState);

        FeaturedAppsPagerAdapter pagerAdapter = new FeaturedAppsPagerAdapter(getActivity(),choiceItems,this);
        mPager.setAdapter(pagerAdapter);
        // selectedItemIndex is already resolved by the base class in the super call above.
        mPager.setCurrentItem(selectedItemIndex);

        LinePageIndicator indicator = (LinePageIndicator)getView().findViewById(R.id.indicator);
        // Below 10 items the line indicator is bound to the pager. From 10 up it is hidden and
        // replaced by a text counter; for example, the fourth of 12 items formats 4 and 12 into
        // image_list_item_counter.
        if (choiceItems.size() < 10) {
            indicator.setViewPager(mPager);
        } else {
            indicator.setVisibility(View.GONE);
            textIndicator = (TextView) getView().findViewById(R.id.textIndicator);
            textIndicator.setVisibility(View.VISIBLE);
            textIndicator.setText(getString(R.string.image_list_item_counter, selectedItemIndex + 1, choiceItems.size()));
            mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int i, float v, int i2) { }

                @Override
                public void onPageSelected(int i) {
                    // The page index is zero-based, so one is added to show a 1-based position.
                    textIndicator.setText(getString(R.string.image_list_item_counter, i + 1, choiceItems.size()));
                }

                @Override
                public void onPageScrollStateChanged(int i) { }
            });
        }

    }

    @Override
    public void onClick(View v) {
        ChoiceItem clickedItem = (ChoiceItem)v.getTag();
        // Views without a ChoiceItem tag are ignored.
        if (clickedItem != null) {
            chooseSelected(clickedItem.k,clickedItem.v);
        }
    }

}
