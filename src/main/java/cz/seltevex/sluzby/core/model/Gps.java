/*
 * A position as latitude and longitude, read by Gson and Java-serializable.
 */
package cz.seltevex.sluzby.core.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class Gps implements Serializable {

	@Expose
	public double lat;
	@Expose
	public double lon;
}
