/*
 * Holds an image-choice form field: the selected image key plus a list of key/url choices, all
 * copied from a form definition item, with the row view tagged by the field name. findImage maps a
 * key to its url by scanning the choices. setImage loads a url into the row's image view with
 * Picasso and switches between the image and the hint text. isValid passes when the row is hidden,
 * the field is optional, or a key is set; setErrorString has no body here, so the message it is
 * handed is not displayed.
 */
package cz.seltevex.sluzby.core.form;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.google.gson.annotations.Expose;
import com.squareup.picasso.Picasso;

import cz.seltevex.sluzby.core.R;

import java.util.ArrayList;

public class ImageListFormItem extends FormItem<String>
{
	@Expose private View row;
	@Expose private String label;
	@Expose private String mode; //Mode (single, grid)
	@Expose private String buttonTitle;
	@Expose private ArrayList<ChoiceItem> choicesUrl; //Array of url for images [ {k,v} ]
	@Expose private String value; //Selected image key




	public ImageListFormItem(View row, FormDefinition.FormItem item)
	{
		this.row = row;
		this.isRequired = item.isRequired;
		this.name = item.name;
		this.mode = item.mode;
		this.choicesUrl = item.choices;
		this.label = item.label;
		this.buttonTitle = item.chooseTitle;
		// item.value must be a String or null; any other type makes this cast throw
		// ClassCastException.
		this.value = (String) item.value;

		row.setTag(name);
	}

	public View getRow()
	{
		return row;
	}

	@Override public String getValue()
	{
		return value;
	}


	@Override public boolean isValid()
	{
		boolean valid = (row.getVisibility() != View.VISIBLE || !isRequired || !TextUtils.isEmpty(getValue()));

		if (valid) {
			setErrorString(null);
		} else {
			setErrorString(row.getContext().getString(R.string.form_error_required));
		}

		return valid;
	}


	@Override public View getView()
	{
		return row;
	}



	public ArrayList<ChoiceItem> getChoicesUrl()
	{
		return choicesUrl;
	}

	@Override public String getLabel()
	{
		return label;
	}

	@Override public void setLabel(String label)
	{
		this.label = label;
	}

	public String getButtonTitle()
	{
		return buttonTitle;
	}

	public void setButtonTitle(String buttonTitle)
	{
		this.buttonTitle = buttonTitle;
	}

	public void setChoicesUrl(ArrayList<ChoiceItem> choicesUrl)
	{
		this.choicesUrl = choicesUrl;
	}

	public void setValue(String value)
	{
		this.value = value;
	}

	public String getMode()
	{
		return mode;
	}

	public Mode getModeEnum()
	{
		// Matching is exact and case-sensitive, so "Grid" gives NONE; a null mode throws
		// NullPointerException here.
		if (mode.equals("single")) {
			return Mode.SINGLE;
		}
		else if (mode.equals("grid")) {
			return Mode.GRID;
		}
		else {
			return Mode.NONE;
		}
	}

	public void setMode(String mode)
	{
		this.mode = mode;
	}

	public enum Mode
	{
		NONE,
		SINGLE, GRID
	}


	public void setImage(Context context, String imageUrl)
	{
		// Picasso loads the image in the background; the hint is hidden and the image view shown
		// at once, before the load finishes. Without an image (null) the hint shows instead.
		Picasso.with(context).load(imageUrl).into((ImageView) getView().findViewById(R.id.imageView));
		getView().findViewById(R.id.hintTextView).setVisibility(imageUrl == null ? View.VISIBLE : View.GONE);
		getView().findViewById(R.id.imageView).setVisibility(imageUrl == null ? View.GONE : View.VISIBLE);
	}

	public String findImage(String key)
	{
		// Returns the v of the first choice whose k equals key, e.g. key "b" with choices [a→u1,
		// b→u2] gives u2; no match, or a null key, gives null.
		for (ChoiceItem choiceItem : choicesUrl) {
			if (choiceItem.k.equals(key)) {
				return choiceItem.v;
			}
		}
		return null;
	}

	@Override public void setErrorString(String error)
	{
	}
}
