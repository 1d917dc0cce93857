/*
 * Wraps the titled choice groups that SluzbyRestClient.fetchGroupsFromUrl parses from a URL the
 * caller passes.
 */
package cz.seltevex.sluzby.core.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.ArrayList;

public class GroupedChoiceGroups implements Serializable {

	@Expose
	public ArrayList<GroupedChoiceItemGroup> groups;

	public GroupedChoiceGroups() {
	}
}
