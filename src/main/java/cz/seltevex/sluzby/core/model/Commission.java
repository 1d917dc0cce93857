/*
 * Gson fills the exposed job list and its paging cursor from one list answer.
 */
package cz.seltevex.sluzby.core.model;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;

/**
 * One page of jobs.
 */
public class Commission {

	@Expose
	public ArrayList<Job> commissions;
	@Expose
	public Cursor cursor;
}
