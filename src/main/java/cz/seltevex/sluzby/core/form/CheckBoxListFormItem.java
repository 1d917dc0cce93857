/*
 * Multi-select form field over a container of checkbox rows, filled by addChoice and emptied by
 * clearChoices. getValue walks the rows in order and joins the keys of checked ones into a
 * bracketed, single-quoted list string. isValid walks them too, and requires at least one checked
 * switch when the field is visible and required. isValid always passes its result to
 * setErrorString, so a passing check also hides an earlier error.
 */
package cz.seltevex.sluzby.core.form;

import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import cz.seltevex.sluzby.core.R;

/**
 * Group of checkbox rows whose tags hold ChoiceItem objects. The value is the keys of the rows
 * whose switch is checked.
 */
public class CheckBoxListFormItem extends FormItem<String> {
    private View checkBoxListView;
    private LinearLayout checkBoxContainer;

    public CheckBoxListFormItem(View checkBoxListView, boolean isRequired, String name) {
        super();
        this.checkBoxListView = checkBoxListView;
        this.checkBoxContainer = (LinearLayout) checkBoxListView.findViewById(R.id.checkboxLinearLayout);
        this.isRequired = isRequired;
        this.name = name;
    }

    @Override
    public String getValue() {
        int count = this.checkBoxContainer.getChildCount();
        // Each checked key is appended with a leading comma, and the first comma is removed after
        // the loop; e.g. keys a and b give "[,'a','b'" and then "['a','b']", and no checked rows
        // give "[]".
        String retVal = "[";
        for (int i = 0; i < count; i++) {
            View v = this.checkBoxContainer.getChildAt(i);
            // Each row holds its switch and carries its ChoiceItem. Children without a switch are
            // skipped, so the container may also hold other views.
            CompoundButton checkBox = (CompoundButton) v.findViewById(R.id.checkBoxSwitch);
            if (checkBox != null) {
                if (checkBox.isChecked()) {
                    retVal += ",'" + ((ChoiceItem) v.getTag()).k + "'";
                }
            }
        }
        retVal = retVal.replaceFirst(",", "") + "]";
        return retVal;
    }

    @Override
    public boolean isValid() {
        boolean isValid = false;
        String errorString = null;
        if (this.checkBoxListView.getVisibility() == View.VISIBLE) {
            if (this.isRequired == true) {
                int count = this.checkBoxContainer.getChildCount();
                for (int i = 0; i < count; i++) {
                    View v = this.checkBoxContainer.getChildAt(i);
                    CompoundButton cb = (CompoundButton) v.findViewById(R.id.checkBoxSwitch);
                    if (cb != null) {
                        if (cb.isChecked()) {
                            isValid = true;
                            // One checked switch is enough, so the scan stops there.
                            break;
                        }
                    }
                }
                if (isValid == false) {
                    errorString = this.checkBoxListView.getContext().getString(R.string.form_error_required);
                }
            } else {
                isValid = true;
            }
        } else {
            isValid = true;
        }
        setErrorString(errorString);
        return isValid;
    }

    @Override
    public View getView() {
        return this.checkBoxListView;
    }

    /**
     * A row that contains R.id.checkBoxSwitch must carry a ChoiceItem as its tag, since getValue
     * casts the tag to read its key.
     */
    public void addChoice(View choiceView) {
        this.checkBoxContainer.addView(choiceView);
    }

    public void clearChoices() {
        this.checkBoxContainer.removeAllViews();
    }

    @Override
    public void setErrorString(String error) {
        TextView errorTextView = (TextView) this.checkBoxListView.findViewById(R.id.errorTextView);
        errorTextView.setText(error);
        // Null or empty text hides the error line; any other text shows it.
        errorTextView.setVisibility(TextUtils.isEmpty(error) ? View.GONE : View.VISIBLE);
    }
}
