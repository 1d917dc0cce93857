/*
 * Form row holding a geographic position as a LatLngSerializable. The constructor parses an
 * initial "lat,lon" string. setLatLngSerializable stores a position and writes it to the row's
 * value text view at four decimal places. getValue gives the position back as "lat,lon" in full
 * precision, or "" when none is set. isValid requires a non-empty value for visible required rows
 * and shows the error in the row's error text view.
 */
package cz.seltevex.sluzby.core.form;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.google.gson.annotations.Expose;

import cz.seltevex.sluzby.core.R;
import cz.seltevex.sluzby.core.model.LatLngSerializable;

public class MapFormItem extends FormItem<String>
{
	private View row;
	@Expose private String value;
	@Expose private LatLngSerializable latLngSerializable;

	public MapFormItem(View row, boolean isRequired, String name, String initValue)
	{
		this.row = row;
		this.isRequired = isRequired;
		this.name = name;
		row.setTag( name );

		// Without a value (null is allowed) no position is set, and getValue gives "".
		if (TextUtils.isEmpty(initValue)) {
			return;
		}

		// "50.08,14.42" gives 50.08 and 14.42. Text without a comma throws
		// ArrayIndexOutOfBoundsException, a non-number throws NumberFormatException, and parts
		// after the second are ignored.
		String[]         split            = initValue.split(",");
		double           latitude         = Double.parseDouble(split[0]);
		double           longitude        = Double.parseDouble(split[1]);

		setLatLngSerializable(new LatLngSerializable(latitude, longitude));
	}

	public View getRow()
	{
		return row;
	}

	@Override public String getValue()
	{
		if (latLngSerializable == null) {
			return "";
		} else {
			// Full double precision, so a stored position of 50.08 and 14.42 comes back as
			// "50.08,14.42".
			return latLngSerializable.getLatitude() + "," + latLngSerializable.getLongitude();
		}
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


	@Override public void setErrorString(String error)
	{
		TextView errTV = (TextView) row.findViewById(R.id.errorTextView);
		errTV.setText(error);
		errTV.setVisibility(TextUtils.isEmpty(error) ? View.GONE : View.VISIBLE);
	}

	public LatLngSerializable getLatLngSerializable()
	{
		return latLngSerializable;
	}

	public void setLatLngSerializable(LatLngSerializable latLngSerializable)
	{
		this.latLngSerializable = latLngSerializable;
		TextView valueTextView = (TextView) row.findViewById(R.id.valueTextView);
		// toString dereferences the position, so passing null throws NullPointerException here.
		valueTextView.setText(toString());
	}

	@Override public String toString()
	{
		// Uses four decimals in the default locale, e.g. "50.0800; 14.4200", or a decimal comma in
		// locales that use one; throws NullPointerException when no position is set.
		return String.format("%.4f; %.4f", latLngSerializable.getLatitude(),latLngSerializable.getLongitude());
	}
}
