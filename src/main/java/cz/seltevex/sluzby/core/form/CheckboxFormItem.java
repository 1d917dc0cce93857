/*
 * Single on/off form field backed by a SwitchCompat, whose checked state is its value.
 */
package cz.seltevex.sluzby.core.form;

import android.view.View;

import androidx.appcompat.widget.SwitchCompat;

import cz.seltevex.sluzby.core.R;

public class CheckboxFormItem extends FormItem<Boolean> {
    private View checkBoxView;
    private SwitchCompat checkBox;

    public CheckboxFormItem(View checkBoxView, boolean isRequired, String name) {
        super();
        this.checkBoxView = checkBoxView;
        this.setCheckBox((SwitchCompat) checkBoxView.findViewById(R.id.checkBoxSwitch));
        // Form.onCheckedChanged reads this tag to find which item changed; a switch without it is
        // ignored there.
        this.getCheckBox().setTag(this);
        this.isRequired = isRequired;
        this.name = name;
    }

    @Override
    public Boolean getValue() {
        // Never null, so Form.getValuesForPost always posts it, false included.
        return this.getCheckBox().isChecked();
    }

    @Override
    public boolean isValid() {
        return true;
    }

    @Override
    public View getView() {
        return this.checkBoxView;
    }

    @Override
    public void setErrorString(String error) {
        // Shown through the switch's own TextView error indicator.
        this.getCheckBox().setError(error);
    }

    public SwitchCompat getCheckBox() {
        return checkBox;
    }

    public void setCheckBox(SwitchCompat checkBox) {
        this.checkBox = checkBox;
    }

}
