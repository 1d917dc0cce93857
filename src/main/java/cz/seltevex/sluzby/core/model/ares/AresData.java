package cz.seltevex.sluzby.core.model.ares;

import com.google.gson.annotations.Expose;

import java.util.List;

/**
 * A firm's business-register data, in titled groups.
 */
public class AresData {

	@Expose
	public List<Group> groups;
}
