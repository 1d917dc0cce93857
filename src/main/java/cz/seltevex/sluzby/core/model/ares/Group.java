/*
 * One titled group of business-register rows, an element of AresData.groups.
 */
package cz.seltevex.sluzby.core.model.ares;

import com.google.gson.annotations.Expose;

import java.util.List;

public class Group {

	@Expose
	public String title;
	@Expose
	public List<Item> items;
}
