/*
 * Holds Gson-exposed version counters for categories and regions; both are zero when not set.
 */
package cz.seltevex.sluzby.core.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class Version implements Serializable {

	@Expose
	public int categories = 0;
	@Expose
	public int regions = 0;

	public Version() {
	}

	public Version(int categories, int regions) {
		this.categories = categories;
		this.regions = regions;
	}
}
