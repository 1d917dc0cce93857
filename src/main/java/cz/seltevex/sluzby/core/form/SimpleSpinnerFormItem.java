/*
 * Spinner-backed form field with no error display; validation only reports its result.
 */
package cz.seltevex.sluzby.core.form;

import android.text.TextUtils;
import android.view.View;
import android.widget.Spinner;

import cz.seltevex.sluzby.core.R;

public class SimpleSpinnerFormItem extends FormItem<String>
{
	private Spinner spinner;

	public SimpleSpinnerFormItem(Spinner spinner, boolean isRequired, String name)
	{
		this.spinner = spinner;
		this.isRequired = isRequired;
		this.name = name;
	}

	@Override public String getValue()
	{
		Object selectedItem = spinner.getSelectedItem();
		// String entries yield their 1-based position, e.g. the third entry gives "3"; any other
		// item yields its String.valueOf text.
		if (selectedItem instanceof String) {
			return String.valueOf(spinner.getSelectedItemPosition() + 1);
		} else {
			return String.valueOf(selectedItem);
		}
	}

	@Override public boolean isValid()
	{
		// A hidden or optional spinner always passes.
		boolean valid = (spinner.getVisibility() != View.VISIBLE || !isRequired || !TextUtils.isEmpty(getValue()));

		if (valid) {
			setErrorString(null);
		} else {
			setErrorString(spinner.getContext().getString(R.string.form_error_required));
		}

		return valid;
	}


	@Override public View getView()
	{
		return spinner;
	}


	@Override public void setErrorString(String error)
	{

	}
}
