/*
 * Shows a grid of images loaded from a secured endpoint whose url is read from the host activity's
 * intent under URL_EXTRA_KEY, switching between a loading view, the grid and an empty view.
 * refreshGallery runs when the activity is created and again when the add-picture form returns
 * RESULT_OK. Its callback stores the result in imageSet, which the inner adapter reads directly.
 * The floating button opens FormActivity with the set's addUrl. Each tile's delete button calls
 * that item's deleteUrl and removes the item from imageSet after the server accepts.
 */
package cz.seltevex.sluzby.core.form;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.annotations.Expose;
import com.squareup.picasso.Picasso;

import cz.seltevex.sluzby.core.R;
import cz.seltevex.sluzby.core.model.ImageSet;
import cz.seltevex.sluzby.core.utils.ErrorDialogBuilder;
import cz.seltevex.sluzby.core.ws.RestCallback;
import cz.seltevex.sluzby.core.ws.RestResponse;
import cz.seltevex.sluzby.core.ws.SluzbyRestClient;

import java.util.Objects;

public class ImageSetFragment extends Fragment implements View.OnClickListener
{
	public static final String URL_EXTRA_KEY = "URL_EXTRA_KEY";

	View emptyView;
	ImageAdapter imageAdapter;

	FloatingActionButton floatingActionButton;
	GridView          gridView;
	FrameLayout       loadingView;

	@Expose
	String     url;
	/**
	 * Null until the first valid response. addImage checks it, while the adapter exists only once
	 * a set with a non-null items list has arrived.
	 */
	@Expose
	ImageSet   imageSet;

	/**
	 * The argument bundle stays empty: the gallery url comes from the activity's intent, not from
	 * the fragment's arguments.
	 */
	public static ImageSetFragment newInstance()
	{
		ImageSetFragment fragment = new ImageSetFragment();
		Bundle args = new Bundle();
		fragment.setArguments(args);
		return fragment;
	}

	public ImageSetFragment()
	{
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View rootView = inflater.inflate(R.layout.fragment_image_set, container, false);

		gridView = rootView.findViewById(R.id.gridview);
		loadingView = rootView.findViewById(R.id.loadingView);
		emptyView = rootView.findViewById(android.R.id.empty);
		floatingActionButton = rootView.findViewById(R.id.fab);
		floatingActionButton.setOnClickListener(this);
		return rootView;
	}

	private void showLoading(boolean show)
	{
		gridView.setVisibility(show ? View.GONE : View.VISIBLE);
		loadingView.setVisibility(show ? View.VISIBLE : View.GONE);
		// The empty view is always hidden here; onCompleted shows it again, after this call, only
		// when the set has no items list.
		emptyView.setVisibility(View.GONE);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		// Runs here rather than in onCreate because refreshGallery reads the activity's intent and
		// needs the views set up in onCreateView.
		refreshGallery();
	}

	private void refreshGallery()
	{
		showLoading(true);
		url = getActivity().getIntent().getStringExtra(URL_EXTRA_KEY);
		new SluzbyRestClient().getSecuredAsync(url, new RestCallback<ImageSet>()
		{
			@Override public void onStarting()
			{
				showLoading(true);
			}

			@Override public void onCompleted(RestResponse<ImageSet> response)
			{
				showLoading(false);
				if (response.isValid()) {
					imageSet = response.getResult();
					// A null set or a null items list shows the empty view; an empty list still
					// builds an adapter, giving an empty grid with the empty view hidden.
					if (imageSet != null && imageSet.items != null) {
						initGridView();
					} else {
						emptyView.setVisibility(View.VISIBLE);
					}

				} else {
					// On failure any adapter from an earlier load stays in place, since
					// showLoading(false) has already made the grid visible.
					ErrorDialogBuilder.createAndShow(response.getException(), getActivity());
				}

			}
		}, ImageSet.class, null);
	}

	@Override public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful return from the add form triggers a reload, which replaces imageSet
		// and the adapter.
		if (requestCode == FormActivity.FORM_ELEMENT_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
			refreshGallery();
		}
	}

	private void initGridView()
	{
		// A fresh adapter is built on every load; it holds no list of its own and reads imageSet
		// each time.
		imageAdapter = new ImageAdapter(getActivity().getApplicationContext());
		gridView.setAdapter(imageAdapter);
	}

	public class ImageAdapter extends BaseAdapter
	{
		private LayoutInflater mInflater;

		public ImageAdapter(Context c)
		{
			mInflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount()
		{
			// Reads the fragment's current imageSet, so deleteImage's removal plus
			// notifyDataSetChanged shrinks the grid.
			return imageSet.items.size();
		}

		public Object getItem(int i)
		{
			// Returns the position itself, not the ImageSet.Item; code that needs the item must
			// index imageSet.items.
			return i;
		}

		public long getItemId(int i)
		{
			return i;
		}


		@Override
		public View getView(final int position, View view, ViewGroup viewGroup)
		{
			final ImageSet.Item item = imageSet.items.get(position);

			ViewHolder holder;
			if (view == null) {
				view = mInflater.inflate(R.layout.gallery_image, null);
				holder = new ViewHolder();
				holder.imageView = (ImageView) view.findViewById(R.id.imageView);
				holder.deleteButton = (ImageButton) view.findViewById(R.id.deleteButton);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}
			// Set on every bind, because a recycled view may come from another position and its
			// old listener would delete that other item.
			holder.deleteButton.setOnClickListener(new View.OnClickListener()
			{
				@Override public void onClick(View view)
				{
					deleteImage(item.deleteUrl, item);
				}
			});
			Picasso.with(getActivity().getApplicationContext()).load(item.url).into(holder.imageView);
			return view;
		}


		class ViewHolder
		{
			ImageButton deleteButton;
			ImageView imageView;
		}
	}

	@Override public void onClick(View view)
	{
		if (view == floatingActionButton) {
			addImage();
		}

	}

	private void addImage()
	{
		// Until a set has loaded there is no addUrl, so the tap does nothing.
		if (imageSet == null) {
			return;
		}
		Intent intent = new Intent(getActivity(), FormActivity.class);
		// The extra keys are literal strings, so any change to them must match what FormActivity
		// reads.
		intent.putExtra("FORM_DEFINION_URL_EXTRA", imageSet.addUrl);
		intent.putExtra("FORM_IS_ADD_PICTURE_EXTRA", true);
		intent.putExtra("MUST_BE_SECURED", true);

		startActivityForResult(intent, FormActivity.FORM_ELEMENT_REQUEST_CODE);
	}

	private void deleteImage(String url, final ImageSet.Item item)
	{
		// Only response.isValid() is used; the response body is never read.
		new SluzbyRestClient().deleteSecuredAsync(url, new RestCallback<Objects>()
		{
			@Override public void onStarting()
			{

			}

			@Override public void onCompleted(RestResponse<Objects> response)
			{
				if (response.isValid()) {
					// The item itself is removed locally, and only after the server confirms; the
					// list is not fetched again. A set loaded since then is left as the server sent it.
					imageSet.items.remove(item);
					imageAdapter.notifyDataSetChanged();
				} else {
					ErrorDialogBuilder.createAndShow(response.getException(), getActivity());
				}
			}
		}, Objects.class, null);
	}
}
