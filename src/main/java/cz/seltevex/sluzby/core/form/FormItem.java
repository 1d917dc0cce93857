/*
 * Base class for every form field. It holds the name, required flag, default value, autofill key,
 * visibility rule, visibility type and label, which are marked @Expose so Gson can include them
 * when it is set to serialize only exposed fields. Subclasses supply the value, the view,
 * validation and error display.
 */
package cz.seltevex.sluzby.core.form;

import android.view.View;

import com.google.gson.annotations.Expose;

import java.util.Map;

public abstract class FormItem<T> {

    @Expose
    protected boolean isRequired;
    @Expose
    protected String name;
    @Expose
    protected Object defaultValue;
    @Expose
    protected String autofillItemKey;
    @Expose
    protected Object visibility;
    @Expose
    protected String visibilityType;
    @Expose
    protected String label;

    public boolean isRequired() {
        return isRequired;
    }

    public void setRequired(boolean required) {
        isRequired = required;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Object getDefaultValue() {
        return defaultValue;
    }

    public void setDefaultValue(Object defaultValue) {
        this.defaultValue = defaultValue;
    }

    public String getVisibilityType() {
        return visibilityType;
    }

    public void setVisibilityType(String visibilityType) {
        this.visibilityType = visibilityType;
    }

    public Object getVisibility() {
        return visibility;
    }

    public void setVisibility(Object visibility) {
        this.visibility = visibility;
    }

    /**
     * Acts only when the entry's key equals the other item's name, then shows this item's view if
     * the string forms match: an entry ("type", "2") shows it for value "2", and hides it for "3"
     * or for the Double 2.0, which prints as "2.0".
     */
    public void setViewVisibility(Map.Entry<String, Object> entry, FormItem item) {
        if (entry != null && item != null) {
            if (entry.getKey().equals(item.getName())) {
                String keyParam = entry.getValue().toString();
                String value = item.getValue().toString();
                if (keyParam.equals(value)) {
                    getView().setVisibility(View.VISIBLE);
                } else {
                    getView().setVisibility(View.GONE);
                }
            }
        }
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getAutofillItemKey() {
        return autofillItemKey;
    }

    public void setAutofillItemKey(String autofillItemKey) {
        this.autofillItemKey = autofillItemKey;
    }

    public abstract boolean isValid();

    public abstract T getValue();

    public abstract View getView();

    /**
     * Counts any non-null value as changed, whether or not it differs from the default.
     */
    public boolean isChanged() {
        if (getValue() != null)
            return true;
        else
            return false;
    }

    public abstract void setErrorString(String errorString);

}
