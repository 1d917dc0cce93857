/*
 * A titled group of choices inside GroupedChoiceGroups; each choice carries a submitted key and a
 * shown label.
 */
package cz.seltevex.sluzby.core.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.ArrayList;

public class GroupedChoiceItemGroup implements Serializable {

	@Expose
	public String title;
	@Expose
	public ArrayList<GroupedChoiceItem> choices;

	/**
	 * The group's header text.
	 */
	@Override
	public String toString() {
		return title;
	}
}
