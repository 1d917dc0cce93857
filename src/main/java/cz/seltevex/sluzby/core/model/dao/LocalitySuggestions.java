package cz.seltevex.sluzby.core.model.dao;

import com.google.gson.annotations.Expose;

import java.util.List;

/**
 * All localities, as the server sends them for the local suggestion table.
 */
public class LocalitySuggestions {

	@Expose
	public List<Locality> suggestions;
}
