package cz.seltevex.sluzby.core.model.ares;

import com.google.gson.annotations.Expose;

/**
 * One row: type "value" shows value alone, "name_value" shows name and value.
 */
public class Item {

	@Expose
	public String type;
	@Expose
	public String name;
	@Expose
	public String value;
}
