/*
 * Pages through a list of search results, building each page as a SearchResultDetailFragment for
 * the result at that position. It also listens to the ViewPager and passes the position and page
 * count to mListener when one is set.
 */
package cz.seltevex.sluzby.core.adapter;

import android.util.Log;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import cz.seltevex.sluzby.core.fragments.SearchResultDetailFragment;
import cz.seltevex.sluzby.core.model.SearchResult;

import java.util.ArrayList;

public class SearchDetailViewPagerAdapter extends FragmentPagerAdapter implements ViewPager.OnPageChangeListener {

	public interface OnPageChangedListener {
		public void onPageChanged(int position, int count);
	}

	protected ArrayList<SearchResult> mData;
	protected OnPageChangedListener mListener;

	public SearchDetailViewPagerAdapter(FragmentManager fragmentManager, ArrayList<SearchResult> data) {
		super(fragmentManager);
		mData = data;

	}

	@Override
	public Fragment getItem(int position) {
		return SearchResultDetailFragment.newInstance(mData.get(position), false, false);
	}

	/**
	 * Called on every scroll step, so the listener hears about position changes while the user
	 * drags, not only when a page settles.
	 */
	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		if(mListener != null) {
			mListener.onPageChanged(position, getCount());
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {


	}

	@Override
	public void onPageSelected(int position) {

		Log.d("page", "pos:" + position);
		if(mListener != null) {
			mListener.onPageChanged(position, getCount());
		}
	}

	@Override
	public int getCount() {

		return mData.size();
	}

	/**
	 * Replaces the list wholesale and tells the pager that the count may have changed.
	 */
	public void setData(ArrayList<SearchResult> data) {
		mData = data;
		notifyDataSetChanged();
	}

}
