/*
 * Holds a rich-text form field whose value is set from outside through setValue, not read from a
 * view; the row only shows the error text. The constructor tags the row with the field name so the
 * row can be found by that tag.
 */
package cz.seltevex.sluzby.core.form;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.google.gson.annotations.Expose;

import cz.seltevex.sluzby.core.R;

public class WysiwygFormItem extends FormItem<String> {

    private View row;
    private String service;

    @Expose
    private String value;

    public WysiwygFormItem(View row, boolean isRequired, String name, String service) {
        this.row = row;
        this.isRequired = isRequired;
        this.name = name;
        this.service = service;
        row.setTag(name);
    }

    public View getRow() {
        return row;
    }

    @Override
    public String getValue() {
        return value;
    }

    @Override
    public boolean isValid() {
        boolean isValid = true;
        // A hidden or optional row always passes. A required visible row fails until setValue has
        // given it non-empty text.
        if (row.getVisibility() == View.VISIBLE && isRequired) {
            isValid = !TextUtils.isEmpty(getValue());
        }
        if (isValid) {
            setErrorString(null);
        } else {
            setErrorString(row.getContext().getString(R.string.form_error_required));
        }
        return isValid;
    }

    @Override
    public View getView() {
        return row;
    }

    @Override
    public void setErrorString(String errorString) {
        // The row must contain a TextView with id errorTextView; a null or empty message hides it.
        TextView errorTextView = (TextView) row.findViewById(R.id.errorTextView);
        errorTextView.setText(errorString);
        errorTextView.setVisibility(TextUtils.isEmpty(errorString) ? View.GONE : View.VISIBLE);
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getService() {
        return service;
    }

    public void setService(String service) {
        this.service = service;
    }
}
