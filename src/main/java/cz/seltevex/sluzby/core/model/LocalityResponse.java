package cz.seltevex.sluzby.core.model;

import com.google.gson.annotations.Expose;

/**
 * The locality nearest to a GPS position.
 */
public class LocalityResponse {

	@Expose
	public String name;
	@Expose
	public String title;
	@Expose
	public String uid;
}
