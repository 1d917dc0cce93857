/*
 * Shows a dialog listing choice groups, taken either from a serialized GroupedChoiceGroups
 * argument or fetched from a URL. Tapping a group header expands its choices inline beneath it,
 * one group at a time, and tapping the header again collapses it. Tapping a choice passes the
 * item, label and groups to the target fragment's onActivityResult and dismisses the dialog.
 * selectedGroup and activeItems map positions in the flat list to headers or choices.
 */
package cz.seltevex.sluzby.core.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import cz.seltevex.sluzby.core.R;
import cz.seltevex.sluzby.core.form.FormFragment;
import cz.seltevex.sluzby.core.model.GroupedChoiceGroups;
import cz.seltevex.sluzby.core.model.GroupedChoiceItem;
import cz.seltevex.sluzby.core.model.GroupedChoiceItemGroup;
import cz.seltevex.sluzby.core.utils.ErrorDialogBuilder;
import cz.seltevex.sluzby.core.ws.RestCallback;
import cz.seltevex.sluzby.core.ws.RestResponse;
import cz.seltevex.sluzby.core.ws.SluzbyRestClient;

import java.util.ArrayList;

public class SmartGroupedChoiceDialogFragment extends DialogFragment {

	public static final String URL = "url";

	public static final String LABEL = "label";

	public static final String GROUPS = "groups";

	private String url;

	private String label;

	private GroupedChoiceGroups groups;

	/**
	 * The group headers, replaced by groups.groups once the groups are available.
	 */
	private ArrayList<GroupedChoiceItemGroup> items = new ArrayList<GroupedChoiceItemGroup>();

	/**
	 * The choices of the expanded group. They are kept after a collapse, but getCount ignores them
	 * while selectedGroup is -1.
	 */
	private ArrayList<GroupedChoiceItem> activeItems = new ArrayList<>();

	private ListView listView;

	private FrameLayout loadingView;

	private GroupedChoiceListAdapter adapter;

	/**
	 * The expanded header object, compared by identity in getView.
	 */
	private Object activeItem;

	/**
	 * List position of the expanded header, or -1 when no group is open. Headers above it are not
	 * shifted, so it is also the header's index in items.
	 */
	private int selectedGroup = -1;

	public static SmartGroupedChoiceDialogFragment newInstance(String url, String label) {
		SmartGroupedChoiceDialogFragment f = new SmartGroupedChoiceDialogFragment();
		Bundle b = new Bundle();
		b.putSerializable(URL, url);
		b.putSerializable(LABEL, label);
		f.setArguments(b);

		return f;
	}

	public static SmartGroupedChoiceDialogFragment newInstance(GroupedChoiceGroups groups, String label) {
		SmartGroupedChoiceDialogFragment f = new SmartGroupedChoiceDialogFragment();
		Bundle b = new Bundle();
		// Uses its own literal key, which onCreate reads back when no URL is given.
		b.putSerializable("SMART_GROUPED_CHOICE_GROUP", groups);
		b.putSerializable(LABEL, label);
		f.setArguments(b);

		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// A URL argument selects fetch mode. Otherwise the groups argument must be present,
		// because it is dereferenced directly.
		if (getArguments().getString(URL) != null) { // from url
			url = getArguments().getString(URL);
		} else { // from groups object
			groups = (GroupedChoiceGroups) getArguments().getSerializable("SMART_GROUPED_CHOICE_GROUP");
			items = groups.groups;
		}

		label = getArguments().getString(LABEL);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		LayoutInflater inflater = getActivity().getLayoutInflater();

		View view = inflater.inflate(R.layout.fragment_dialog_categories, null);

		listView = (ListView) view.findViewById(R.id.listView);

		loadingView = (FrameLayout) view.findViewById(R.id.loadingView);

		// Without groups, the list stays empty behind the loading view until the fetch completes.
		if (groups == null) {
			getGroupsFromUrl();
			loadingView.setVisibility(View.VISIBLE);
		} else {
			setAdapter();
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setView(view);

		return builder.create();
	}

	private void getGroupsFromUrl() {
		new SluzbyRestClient().fetchGroupsFromUrl(url, new RestCallback() {

			@Override
			public void onStarting() {
			}

			@Override
			public void onCompleted(RestResponse response) {
				// The loading view is hidden whether or not the fetch succeeded. On success the
				// adapter is built, and on failure an error dialog is shown.
				loadingView.setVisibility(View.GONE);
				if (response.isValid()) {
					groups = (GroupedChoiceGroups) response.getResult();
					setAdapter();
				} else {
					ErrorDialogBuilder.createAndShow(response.getException(), getActivity());
				}
			}
		});

	}

	private void setAdapter() {
		items = groups.groups;
		adapter = new GroupedChoiceListAdapter();
		listView.setAdapter(adapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (getCurrentItem(position) instanceof GroupedChoiceItem) {
					// Choice index equals position - selectedGroup - 1. With header 2 expanded,
					// position 3 gives choice 0.
					GroupedChoiceItem item = activeItems.get(position - selectedGroup - 1);

					Intent intent = new Intent();
					intent.putExtra("SMART_GROUPED_CHOICE_SELECTED_ITEM", item);
					intent.putExtra("SMART_GROUPED_CHOICE_LABEL", label);
					intent.putExtra("SMART_GROUPED_CHOICE_GROUP", groups);
					// The caller must set a target fragment, because the result is delivered to it
					// directly.
					getTargetFragment().onActivityResult(FormFragment.SMART_GROUPED_CHOICE_REQUEST_CODE, Activity.RESULT_OK, intent);

					dismiss();

				} else {
					toggleList(position);
				}
			}
		});
	}

	private class GroupedChoiceListAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// Headers only, or headers plus the expanded group's choices.
			int count = 0;

			if (selectedGroup == -1) { // no group expanded
				count = items.size();
			} else {
				count = items.size() + activeItems.size();
			}

			return count;
		}

		@Override
		public Object getItem(int position) {
			return getCurrentItem(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Object item = getCurrentItem(position);

			View v;

			if (convertView == null) {
				LayoutInflater inflater = LayoutInflater.from(getActivity());
				v = inflater.inflate(R.layout.category_list_item, parent, false);
			} else {
				v = convertView;
			}

			TextView textView = (TextView) v.findViewById(R.id.textView);

			boolean setBold = false;
			boolean active = false;
			int color = R.color.text_primary;
			int resIcon = 0;
			int padding = 0;

			// Only the expanded header matches, so it is accent-colored, bold and shows the
			// collapse icon.
			if (item == activeItem) { //active item
				active = true;
				setBold = true;
				color = R.color.accent;
				resIcon = R.drawable.ic_expand_less;
			}

			// Choices are indented 32dp and bold. Headers are indented 24dp and show the expand
			// icon unless they are open.
			if (item instanceof GroupedChoiceItem ) {
				padding = 32;
				setBold = true;
			} else {
				padding = 24;
				if (!active) {
					resIcon = R.drawable.ic_expand_more;
				}
			}

			textView.setPadding(pxFromDp(padding), 0, pxFromDp(20), 0);
			textView.setTypeface(null, setBold ? Typeface.BOLD : Typeface.NORMAL);
			textView.setTextColor(getResources().getColor(color));
			textView.setText(item.toString());
			textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, resIcon, 0);

			return v;
		}
	}

	/**
	 * With 5 groups and header 1 open with 3 choices, positions 0 and 1 are headers, positions 2
	 * to 4 are choices 0 to 2, and position 5 maps to items[2] (5 - 3).
	 */
	private Object getCurrentItem(int position) {
		if (selectedGroup == -1 || position <= selectedGroup) {
			return items.get(position);
		} else if (position > (selectedGroup + activeItems.size())) {
			return items.get(position - activeItems.size());
		} else {
			return activeItems.get(position - selectedGroup - 1);
		}
	}

	/**
	 * toggles list of group and its items
	 *
	 * @param position position of group (header) in array
	 */
	private void toggleList(Integer position) {
		//close opened group
		if (selectedGroup == position) {
			// Tapping the open header collapses it.
			selectedGroup = -1;
			activeItem = null;

		} else {
			// A header above the open group, or any header when none is open, has a position equal
			// to its index.
			if (selectedGroup == -1 || position < selectedGroup) {
				selectedGroup = position;

			} else if (position > (selectedGroup + activeItems.size())) {
				// A header below the open choices is shifted by their count. With header 1 open
				// and 3 choices, position 5 opens group 2.
				selectedGroup = position - activeItems.size();

			}

			activeItem = items.get(selectedGroup);
			activeItems = items.get(selectedGroup).choices;
		}

		// Redraws the list with the new counts and mapping.
		adapter.notifyDataSetChanged();
	}

	/**
	 * Rounds to the nearest pixel. At density 1.5, 32dp gives 48 + 0.5, which truncates to 48.
	 */
	private int pxFromDp(final int dp) {
		return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
	}
}
