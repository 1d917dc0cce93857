/*
 * Numeric text field that turns its text into a JSON number. getValue parses the edit text as a
 * Float on every call and yields null for empty or unparsable text. isValid decides from that
 * null, and errors are shown on the TextInputLayout.
 */
package cz.seltevex.sluzby.core.form;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.JsonPrimitive;

import cz.seltevex.sluzby.core.R;

public class FloatFormItem extends FormItem<JsonPrimitive> {

    protected TextInputLayout textInputLayout;
    protected FrameLayout frameLayout;

    public FloatFormItem(FrameLayout textFrameLayout, boolean isRequired, String name) {
        super();
        this.frameLayout = textFrameLayout;
        // The layout must contain R.id.textInputLayout with an edit text, since every read goes
        // through its getEditText.
        this.textInputLayout = (TextInputLayout) textFrameLayout.findViewById(R.id.textInputLayout);
        this.isRequired = isRequired;
        this.name = name;
    }

    @Override
    public JsonPrimitive getValue() {
        JsonPrimitive result;
        try {
            // E.g. "2.5" gives 2.5, while "" or "2,5" throw and end as null, which
            // Form.getValuesForPost then leaves out.
            Float f = Float.valueOf(this.textInputLayout.getEditText().getText().toString());
            result = new JsonPrimitive(f);
        } catch (Exception e) {
            e.printStackTrace();
            result = null;
        }
        return result;
    }

    @Override
    public boolean isValid() {
        boolean isValid = true;
        String errorString = null;
        // Only a visible field is checked: it needs a number, unless it is optional and empty.
        // Otherwise it passes, and any earlier error is left as it is.
        boolean isEmpty = TextUtils.isEmpty(this.textInputLayout.getEditText().getText());
        if (this.frameLayout.getVisibility() == View.VISIBLE) {
            isValid = this.getValue() != null || (this.isRequired == false && isEmpty);
            if (isValid == false) {
                // An empty field gets the required message and any other unparsable text the
                // unprocessable-entity message; e.g. a required empty field shows the first and
                // "abc" the second.
                errorString = this.textInputLayout.getContext().getString(isEmpty ? R.string.form_error_required : R.string.error_unprocessable_entity);
                setErrorString(errorString);
            } else {
                setErrorString(null);
            }
        }
        return isValid;
    }

    @Override
    public View getView() {
        return this.frameLayout;
    }


    public EditText getEditText() {
        return this.textInputLayout.getEditText();
    }


    @Override
    public void setErrorString(String error) {
        this.textInputLayout.setError(error);
    }
}
