package cz.seltevex.sluzby.core.model.dao;

import com.google.gson.annotations.Expose;

import java.util.List;

/**
 * All categories, as the server sends them for the local suggestion table.
 */
public class CategorySuggestions {

	@Expose
	public List<Category> suggestions;
}
