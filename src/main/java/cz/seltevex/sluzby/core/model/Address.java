/*
 * Holds a Gson-exposed postal address with an optional GPS point, and toString formats it as a
 * street line followed by postcode, city and city part.
 */
package cz.seltevex.sluzby.core.model;

import android.text.TextUtils;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class Address implements Serializable {

	@Expose
	public String name;
	@Expose
	public String street;
	@Expose
	public String city;
	@Expose
	public String cityPart;
	@Expose
	public Gps gps;
	@Expose
	public String postcode;

	@Override
	public String toString() {
		// For example, street "Main 1", postcode "11000", city "Praha" and no city part give "Main
		// 1\n11000, Praha " with a trailing space. The city is appended even when it is empty or
		// null.
		StringBuilder str = new StringBuilder();
		if (!TextUtils.isEmpty(street)) {
			str.append(street);
			str.append("\n");
		}
		if (!TextUtils.isEmpty(postcode)) {
			str.append(postcode);
			str.append(", ");
		}
		str.append(city);
		str.append(' ');
		if (!TextUtils.isEmpty(cityPart)) {
			str.append(cityPart);
			str.append(' ');
		}

		return str.toString();
	}
}
