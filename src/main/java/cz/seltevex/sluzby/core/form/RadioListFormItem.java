/*
 * Radio-group field whose buttons are built elsewhere, each tagged with a ChoiceItem. setChoices
 * replaces the group's buttons and checks the one at selectedIndex. getValue returns the k of the
 * first checked button's tag, or "" when none is checked, which is the value the required check
 * rejects. Errors appear in the row's error text view.
 */
package cz.seltevex.sluzby.core.form;

import android.text.TextUtils;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cz.seltevex.sluzby.core.R;

import java.util.List;

/**
 * Value is the k attribute of the checked choice
 */
public class RadioListFormItem extends FormItem<String>
{
	private View view;

	public RadioListFormItem(View view, boolean isRequired, String name)
	{
		this.view = view;
		this.isRequired = isRequired;
		this.name = name;
	}

	@Override public String getValue()
	{
		RadioGroup radioGroup = (RadioGroup)view.findViewById(R.id.radioGroup);
		int count = radioGroup.getChildCount();
		for (int i=0;i<count;i++) {
			View child = radioGroup.getChildAt(i);
			if (child instanceof RadioButton && ((RadioButton)child).isChecked()) {
				RadioButton radioButton = (RadioButton) child;
				// A button without a ChoiceItem tag fails here: a null tag throws
				// NullPointerException, and another tag type throws ClassCastException.
				ChoiceItem tag = (ChoiceItem) radioButton.getTag();
				return tag.k;
			}
		}
		return "";
	}


	@Override public boolean isValid()
	{
		boolean valid = (view.getVisibility() != View.VISIBLE || !isRequired || ! TextUtils.isEmpty(getValue()) );
		if (valid) {
			setErrorString(null);
		} else {
			setErrorString(view.getContext().getString(R.string.form_error_required));
		}

		return valid;
	}


	@Override public View getView()
	{
		return view;
	}


	public void setChoices(List<RadioButton> choices, int selectedIndex)
	{
		RadioGroup radioGroup =  (RadioGroup) view.findViewById(R.id.radioGroup);
		// Clearing first lets this run more than once without piling up buttons.
		radioGroup.removeAllViews();

		Integer selectedId = null;
		for(int i = 0;i<choices.size();i++) {
			RadioButton child = choices.get(i);
			radioGroup.addView(child);
			// A selectedIndex outside 0..size-1, such as -1, leaves no button checked.
			if (i == selectedIndex) {
				selectedId = child.getId();
			}
		}

		if (selectedId != null) {
			radioGroup.check(selectedId);
		}
	}


	@Override public void setErrorString(String error)
	{
		TextView errTV = (TextView) view.findViewById(R.id.errorTextView);
		errTV.setText(error);
		errTV.setVisibility(TextUtils.isEmpty(error) ? View.GONE : View.VISIBLE);
	}
}
