/*
 * Form field with no view that carries a fixed value; it always validates, never reports a change
 * and ignores error text.
 */
package cz.seltevex.sluzby.core.form;

import android.view.View;

import com.google.gson.annotations.Expose;

public class HiddenFormItem extends FormItem<Object> {

    @Expose
    Object defValue;

    public HiddenFormItem(Object value, String name) {
        // Whole-number Doubles become Integers, so 5.0 is sent as 5, while 5.5 stays a Double.
        if (value instanceof Double && ((Double) value).intValue() == (Double) value)
            defValue = ((Double) value).intValue();
        else
            defValue = value;
        this.name = name;
    }

    @Override
    public boolean isValid() {
        return true;
    }

    @Override
    public Object getValue() {
        return defValue;
    }

    @Override
    public View getView() {
        return null;
    }

    @Override
    public boolean isChanged() {
        return false;
    }

    @Override
    public void setErrorString(String error) {
    }
}
