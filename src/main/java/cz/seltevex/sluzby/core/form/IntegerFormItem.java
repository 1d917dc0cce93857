/*
 * Integer text field: the TextInputLayout found inside the given FrameLayout supplies the text,
 * getValue parses it into a JsonPrimitive, and validation errors are shown on that
 * TextInputLayout.
 */
package cz.seltevex.sluzby.core.form;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.JsonPrimitive;

import cz.seltevex.sluzby.core.R;

public class IntegerFormItem extends FormItem<JsonPrimitive>
{
	protected FrameLayout frameLayout;
	protected TextInputLayout textInputLayout;

	public IntegerFormItem(FrameLayout frameLayout, boolean isRequired, String name)
	{
		this.frameLayout = frameLayout;
		// The layout must contain R.id.textInputLayout; otherwise this is null and every later
		// call fails with NullPointerException.
		this.textInputLayout = (TextInputLayout) frameLayout.findViewById(R.id.textInputLayout);
		this.isRequired = isRequired;
		this.name = name;
	}

	@Override public JsonPrimitive getValue()
	{
		JsonPrimitive result = null;

		try {
			String value = textInputLayout.getEditText().getText().toString();
			if (!TextUtils.isEmpty(value)) {
				// "42" gives 42, while "4.2", "abc" or a number beyond int range such as
				// "3000000000" throws NumberFormatException, which is caught below and leaves the
				// result null.
				Integer integer = Integer.valueOf(value);
				result = new JsonPrimitive(integer);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return result;
	}


	@Override public boolean isValid()
	{
		boolean valid = true;

		// Only a visible field is checked: it needs a number, unless it is optional and empty;
		// otherwise the error text is left as it was.
		boolean empty = TextUtils.isEmpty(textInputLayout.getEditText().getText());
		if (frameLayout.getVisibility() == View.VISIBLE) {
			valid = getValue() != null || (!isRequired && empty);

			if (valid) {
				setErrorString(null);
			} else {
				// A required, empty field gives form_error_required; text that does not parse,
				// e.g. "abc", gives error_unprocessable_entity.
				setErrorString(textInputLayout.getContext().getString(empty ? R.string.form_error_required : R.string.error_unprocessable_entity));
			}
		}

		return valid;
	}


	@Override public View getView()
	{
		return frameLayout;
	}


	public EditText getEditText()
	{
		return this.textInputLayout.getEditText();
	}


	@Override public void setErrorString(String error)
	{
		textInputLayout.setError(error);
	}
}
