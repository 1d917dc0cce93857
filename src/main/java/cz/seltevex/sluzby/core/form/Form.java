/*
 * Collection of named form items, kept in the order they were added, plus the submit, back and
 * step settings of one form. isValid and getFormItemsWithError run each item's check,
 * getValuesForPost gathers non-empty values keyed by item name, and isFormChanged reports whether
 * any item changed. setFormListener wires checkbox and radio items to a FormListener so value
 * changes are reported as they happen.
 */
package cz.seltevex.sluzby.core.form;

import android.text.TextUtils;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cz.seltevex.sluzby.core.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Form implements CompoundButton.OnCheckedChangeListener {

	/**
	 * Mapa poloziek formulara podla nazvu
	 */
	private LinkedHashMap<String, FormItem> items;
	
	/**
	 * URL kam sa pri navratu z formulara posiela 
	 */
	private String submitUrl;

	private String submitTitle;
	private String backUrl;

	private Button submitButton;
	private TextView submitView;
	private String title;
	private String submitMethod;

	private List<String> checksumSequnce;
	
	/**
	 * Udava, ci su data zabezpecene proti uprave
	 */
	private boolean isSecured;

    private boolean hasNextStep;

    private boolean hasPreviousStep;


    public Form(String submitUrl) {
		this.submitUrl = submitUrl;
		// Insertion order is kept, so validation and the error-label list follow the form's order.
		this.items = new LinkedHashMap<String, FormItem>();
	}

	public Form() {
		this(null);
	}

	public void setSubmitUrl(String submitUrl) {
		this.submitUrl = submitUrl;
	}

	/**
	 * Nastavuje listener pre sledovanie hodnot formulara
	 */
	private WeakReference<FormListener> formListener;
	public void setFormListener(FormListener formListener){
		// Held weakly, so the form does not keep the listener alive. Only items already in the map
		// get wired, so call this after all items are added.
		this.formListener = new WeakReference<>(formListener);
		
		for(FormItem item : this.items.values()) {
			// CheckboxFormItem tags its switch with itself, which onCheckedChanged uses to find
			// the item.
			if(item instanceof CheckboxFormItem){
				((CheckboxFormItem) item).getCheckBox().setOnCheckedChangeListener(this);
			} else if (item instanceof RadioListFormItem){
				// A radio item's row holds the group whose checked button changes.
				RadioGroup radioGroup = (RadioGroup) item.getView().findViewById(R.id.radioGroup);
				// The listener is read when the change happens, not when it is wired.
				radioGroup.setOnCheckedChangeListener((group, checkedId) -> this.formListener.get().onFormItemValueChanged(this, item));
			}
		}
	}

	public LinkedHashMap<String, FormItem> getItems() {
		return items;
	}
	
	public Button getSubmitButton() {
		return submitButton;
	}
	
	public void setSubmitButton(Button submitButton) {
		this.submitButton = submitButton;		
	}
	
	/**
	 * Kontroluje ci su vsetky polozky formulara onvalidovane
	 */
	public boolean isValid(){
		boolean isValid = true;
		for (FormItem formItem : this.items.values()) {
			// No early exit: every item runs its check, so each one updates its own error display.
			if(formItem.isValid() == false) {
				isValid = false;
			}
		}
		return isValid;
	}

	public List<String> getFormItemsWithError() {
		List<String> retVal = new ArrayList<>();
		for (FormItem formItem : this.items.values()) {
			if(formItem.isValid() == false) {
				// Calls isValid again, which also refreshes each item's error display.
				retVal.add(formItem.getLabel());
			}
		}
		return retVal;
	}

	public Map<String, Object> getValuesForPost() {
		// A HashMap, so the posted keys don't keep the form's order.
		Map<String, Object> data = new HashMap<String, Object>();
		for (FormItem entry : items.values()) {
			Object value = entry.getValue();

			// Null values and empty strings are left out; e.g. an undated DateFormItem's "" is
			// dropped, while an unchecked CheckboxFormItem's false and an empty checkbox list's
			// "[]" are posted.
			if (value != null && (!(value instanceof String) || !TextUtils.isEmpty((String) value))) {
				data.put(entry.getName(), value);
			}
		}
		return data;
	}

	public boolean isFormChanged() {
		boolean isChanged = false;

		for(FormItem item : this.items.values()){
			if(item.isChanged()){
				isChanged = true;
				break;
			}
		}

		return isChanged;
	}

	public String getSubmitUrl() {
		return submitUrl;
	}

	public List<String> getChecksumSequnce() {
		return checksumSequnce;
	}

	public void setChecksumSequnce(List<String> checksumSequnce) {
		this.checksumSequnce = checksumSequnce;
	}

	public void setChecksumSequnce(String[] checksumSequnce) {
		// Arrays.asList gives a fixed-size list backed by the given array, so later writes to that
		// array show up here.
		this.checksumSequnce = Arrays.asList(checksumSequnce);
	}

	public boolean isSecured() {
		return isSecured;
	}

	public void setSecured(boolean isSecured) {
		this.isSecured = isSecured;
	}

	public FormItem getItem(String itemName) {
		return this.items.get(itemName);
	}

	public String getSubmitTitle() {
		return submitTitle;
	}

	public void setSubmitTitle(String submitTitle) {
		this.submitTitle = submitTitle;
	}


	public interface FormListener
	{
		void onFormItemValueChanged(Form form, FormItem formItem);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		FormItem item = (FormItem) buttonView.getTag();
		// Buttons without a FormItem tag are ignored.
		if(item != null){
			this.formListener.get().onFormItemValueChanged(this,item);
		}
	}


    public boolean hasNextStep() {
        return this.hasNextStep;
    }

    public void setHasNextStep(boolean hasNextStep) {
        this.hasNextStep = hasNextStep;
    }

    public boolean hasPreviousStep() {
        return hasPreviousStep;
    }

    public void setHasPreviousStep(boolean hasPreviousStep) {
        this.hasPreviousStep = hasPreviousStep;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

	public String getSubmitMethod() {
		return submitMethod;
	}

	public void setSubmitMethod(String submitMethod) {
		this.submitMethod = submitMethod;
	}

	public String getBackUrl() {
		return backUrl;
	}

	public void setBackUrl(String backUrl) {
		this.backUrl = backUrl;
	}
}
