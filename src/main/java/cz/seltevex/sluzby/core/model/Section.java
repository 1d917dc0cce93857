package cz.seltevex.sluzby.core.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * A heading in the search results. position is the index of its first firm within the page.
 */
public class Section implements Serializable {

	@Expose
	public int position;
	@Expose
	public String title;
	@Expose
	public String icon;
	@Expose
	public int itemsCount;
}
