/*
 * Grouped-choice field with two linked values. value starts as the preset key text and, once a
 * choice is selected, holds that choice's v label; key holds the choice's k as an int and is what
 * getValue returns. Groups arrive inline from the definition or are fetched from groupsUrl. Each
 * time setGroups receives them, the first choice whose k equals value becomes selected, which sets
 * both fields and writes the label onto the row. Validation looks at value only.
 */
package cz.seltevex.sluzby.core.form;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.google.gson.annotations.Expose;

import cz.seltevex.sluzby.core.R;
import cz.seltevex.sluzby.core.model.GroupedChoiceGroups;
import cz.seltevex.sluzby.core.model.GroupedChoiceItem;
import cz.seltevex.sluzby.core.model.GroupedChoiceItemGroup;
import cz.seltevex.sluzby.core.ws.RestCallback;
import cz.seltevex.sluzby.core.ws.RestResponse;
import cz.seltevex.sluzby.core.ws.SluzbyRestClient;

import java.util.ArrayList;

public class SmartGroupedChoiceFormItem extends FormItem<Integer>
{
	@Expose	private String value;
	@Expose private Integer key;
	@Expose private String groupsUrl;
	@Expose GroupedChoiceGroups groups;
	private View view;

	public SmartGroupedChoiceFormItem(View view, FormDefinition.FormItem item)
	{
		this.view = view;
		this.isRequired = item.isRequired;
		this.name = item.name;
		this.groupsUrl = item.groupsUrl;

		if (item.value instanceof String) {
			this.value = (String) item.value;
		}
		// A Double such as 42.0 becomes "42" so it can match a choice key; %.0f rounds, so 42.6
		// would give "43". Other non-null values, Strings included, end up as their toString text.
		if (item.value instanceof Double) {
			this.value = String.format("%.0f", (Double) item.value);
		} else if (item.value != null) {
			this.value = item.value.toString();
		}

		// Inline groups take priority over the url. With neither, no groups are set and nothing is
		// selected until setSelectedItem is called.
		if (item.groups != null) {
			setGroups(item.groups);
		} else if (! TextUtils.isEmpty(groupsUrl)) {
			loadData();
		}
	}

	/**
	 * Null until a choice has been selected, even when a preset value exists but matched nothing.
	 */
	@Override public Integer getValue()
	{
		return key;
	}

	public void setValue(String value)
	{
		this.value = value;
	}

	public void setKey(int k)
	{
		key = k;
	}


	@Override public View getView()
	{
		return view;
	}


	@Override public boolean isValid()
	{
		boolean valid = (view.getVisibility() != View.VISIBLE || !isRequired || ! TextUtils.isEmpty(value));
		if (valid) {
			setErrorString(null);
		} else {
			setErrorString(view.getContext().getString(R.string.form_error_required));
		}

		return valid;
	}


	@Override public void setErrorString(String error)
	{
		TextView errTV = (TextView) view.findViewById(R.id.errorTextView);
		errTV.setText(error);
		errTV.setVisibility(TextUtils.isEmpty(error) ? View.GONE : View.VISIBLE);
	}

	public String getGroupsUrl()
	{
		return groupsUrl;
	}

	public void setSelectedItem(GroupedChoiceItem groupedChoiceItem)
	{
		setValue(groupedChoiceItem.v);
		// k must be numeric text: "7" gives 7, while "a7" throws NumberFormatException after value
		// has already been changed.
		setKey(Integer.parseInt(groupedChoiceItem.k));
		((TextView)getView().findViewById(R.id.valueTextView)).setText(groupedChoiceItem.v);
	}


	public void setGroups(ArrayList<GroupedChoiceItemGroup> groups)
	{
		GroupedChoiceGroups groupedChoiceGroups = new GroupedChoiceGroups();
		groupedChoiceGroups.groups=groups;
		setGroups(groupedChoiceGroups);
	}

	public void setGroups(final GroupedChoiceGroups groupedChoiceGroups)
	{
		if (groupedChoiceGroups != null) {
			this.groups = groupedChoiceGroups;
			if (value != null) {
				outerFor:
				for (GroupedChoiceItemGroup groupedChoiceItemGroup : groupedChoiceGroups.groups) {
					for (GroupedChoiceItem groupedChoiceItem : groupedChoiceItemGroup.choices) {
						if (groupedChoiceItem.k.equals(value)) {
							setSelectedItem(groupedChoiceItem);
							break outerFor;
						}
					}
				}
			}
		}
	}

	protected void loadData()
	{
		new SluzbyRestClient().fetchGroupsFromUrl(groupsUrl, new RestCallback<GroupedChoiceGroups>()
		{
			@Override public void onStarting()
			{
			}

			@Override public void onCompleted(RestResponse<GroupedChoiceGroups> response)
			{
				if (response.isValid()) {
					groups = response.getResult();
					setGroups(groups);
				} else {
					// A failed fetch shows the exception message in the row's error text view, and
					// no groups are set.
					setErrorString(response.getException().getLocalizedMessage());
				}
			}
		});
	}

}
