package cz.seltevex.sluzby.core.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * One choice of a group: k is the submitted key (a number), v the label.
 */
public class GroupedChoiceItem implements Serializable {

	@Expose
	public String k;
	@Expose
	public String v;

	@Override
	public String toString() {
		return v;
	}
}
